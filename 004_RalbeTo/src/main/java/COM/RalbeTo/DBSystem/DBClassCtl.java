package COM.RalbeTo.DBSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Java class control: the sandbox of packages and classes that database classes may use.
 */
public class DBClassCtl implements ClassCtl {

    /**
     * The sandbox every database starts from; the "sandbox" option adds to it.
     */
    public static final String DEFAULT_SANDBOX =
        "java.lang(Boolean,Byte,Character,Double,Float,Integer,Long,Math,Number,Object,Short,String,"
        + "StringBuffer),java.math,java.sql,java.text,java.util";

    public Hashtable parseSandboxString(Hashtable directory, String sandbox) {
        Hashtable parsed = new Hashtable();
        if (directory == null)
            directory = parseSandboxString(parsed, DEFAULT_SANDBOX);
        for (Enumeration e = directory.keys(); e.hasMoreElements(); ) {
            Object name = e.nextElement();
            parsed.put(name, ((Hashtable) directory.get(name)).clone());
        }
        for (int start = 0, end; sandbox != null && start < sandbox.length(); start = end + 1) {
            int open = sandbox.indexOf('(', start);
            end = sandbox.indexOf(',', start);
            if (end < 0)
                end = sandbox.length();
            if (open < 0 || end < open) {
                parsed.put(sandbox.substring(start, end).trim(), new Hashtable());
                continue;
            }
            String name = sandbox.substring(start, open).trim();
            if ((end = sandbox.indexOf(')', open)) < 0)
                end = sandbox.length();
            Hashtable classes = (Hashtable) parsed.get(name);
            boolean all = classes != null && classes.isEmpty();
            if (classes == null)
                parsed.put(name, classes = new Hashtable());
            String[] list = sandbox.substring(open + 1, end).split(",");
            for (int i = 0; !all && i < list.length; i++)
                if (list[i].trim().length() > 0)
                    classes.put(list[i].trim(), list[i].trim());
            end++;
        }
        return parsed;
    }

    public byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        return bytes.toByteArray();
    }

    public Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    // Classes stored in the database (the domains table) are not loaded yet.
    protected IllegalStateException noClasses(String name) {
        return new IllegalStateException("database classes not available: " + name);
    }

    public boolean checkClass(String name) { throw noClasses(name); }

    public Class getDBClass(String name) { throw noClasses(name); }

    public byte[] loadClassBytes(String name) { throw noClasses(name); }

    public byte[] findDBClass(ValueStack stack) throws DBException {
        throw new DBException(DBException.DBNOTIMPLEMENTED, "database classes not available");
    }

    public byte[] findDBClassDomain(ValueStack stack) throws DBException {
        throw new DBException(DBException.DBNOTIMPLEMENTED, "database classes not available");
    }

    public void initializeDBClass(COM.RalbeTo.Dbcp.CtlInterface ctl) { throw noClasses("COM.RalbeTo.Dbcp.Database"); }

    /**
     * No database classes, so no functions.
     */
    public String getFunctions() { return ""; }
}
