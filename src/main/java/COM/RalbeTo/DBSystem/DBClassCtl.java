package COM.RalbeTo.DBSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Java class control of a session: the sandbox of packages and classes that database classes may
 * use, and the classes stored in the domains table (sysdomains), loaded through ForceClassLoader.
 */
public class DBClassCtl implements ClassCtl {

    /**
     * The sandbox every database starts from; the "sandbox" option adds to it.
     */
    public static final String DEFAULT_SANDBOX =
        "java.lang(Boolean,Byte,Character,Double,Float,Integer,Long,Math,Number,Object,Short,String,"
        + "StringBuffer,StringBuilder,Comparable,CharSequence,Throwable,Exception,RuntimeException),"
        + "java.io(Serializable),java.math,java.sql,java.text,java.util,"
        + "COM.RalbeTo.Dbcp(Database,JavaInterface)";

    protected DBSession session;
    /** The classes of the domains table loaded in this session, by Java name. */
    protected Hashtable classes = new Hashtable();
    protected COM.RalbeTo.Dbcp.CtlInterface ctl;

    /**
     * The class control of a session (loaded by name); without one it only parses sandbox
     * strings.
     */
    public DBClassCtl() {
    }

    public DBClassCtl(DBSession session) {
        this.session = session;
    }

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
        return new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            protected Class resolveClass(java.io.ObjectStreamClass d) throws IOException, ClassNotFoundException {
                Class c = session == null ? null : getDBClass(d.getName());
                return c != null ? c : super.resolveClass(d);
            }
        }.readObject();
    }

    /**
     * @return the sandbox of the catalog, made from its "sandbox" option on first use
     */
    protected Hashtable sandbox() {
        Hashtable tab = (Hashtable) session.control.getCatalogObject(Catalog.OBJ_SANDBOX_TAB);
        if (tab == null) {
            tab = parseSandboxString(null, session.control.getCatalogOption("sandbox"));
            session.control.setCatalogObject(Catalog.OBJ_SANDBOX_TAB, tab);
        }
        return tab;
    }

    /**
     * @return whether the sandbox lets database classes use the class
     */
    public boolean checkClass(String name) {
        int dot = name.lastIndexOf('.');
        Hashtable c = (Hashtable) sandbox().get(dot < 0 ? "" : name.substring(0, dot));
        String simple = name.substring(dot + 1);
        return c != null && (c.isEmpty() || c.containsKey(simple.indexOf('$') < 0 ? simple : simple.substring(0, simple.indexOf('$'))));
    }

    /**
     * @return the rows of the domains table (sysdomains) that are classes, each as its column values
     */
    protected Vector rows() throws DBException {
        DBStnt stnt = new DBStntInternal(session);
        DBTableId id = new DBTableId("definition_schema", 99, 0L, 4);
        DBTable t = new DBMetaVariable(id, "", "t12.tab", 2048, 105, 10, 105, new DBMetaObject(id, "", "t12.dat"),
            DBUserCatalog.DOMAINS_COLUMNS, null, session.catMeta).makeTable(stnt, 0);
        stnt.head = t;
        Vector v = new Vector();
        try {
            t.open(1);
            synchronized (t.getResource()) {
                t.reset();
                while (t.fetchNext(false) == 0) {
                    Value[] r = new Value[12];
                    for (int i = 0; i < r.length; i++) {
                        KeyDescr k = DBUserCatalog.DOMAINS_COLUMNS[i];
                        r[i] = DBCatalog.load(t.getValue(k.type, k.disp, k.len), k.type);
                        if (r[i].getMark() == 0)
                            r[i] = new ValueDescr(k.type, r[i].getRaw());
                    }
                    if (r[8].getMark() == 0)
                        v.addElement(r);
                }
                t.reset();
            }
        } finally {
            stnt.remove();
        }
        return v;
    }

    /**
     * @return the row of the class whose column col (8: Java name) or columns 0..2 (col -1, key) match
     */
    protected Value[] find(int col, String[] key) throws DBException {
        Vector v = rows();
        for (int i = 0; i < v.size(); i++) {
            Value[] r = (Value[]) v.elementAt(i);
            boolean ok = true;
            for (int n = 0; n < key.length; n++)
                ok &= col < 0 ? r[n].toString().trim().equalsIgnoreCase(key[n]) : r[col].toString().trim().equals(key[n]);
            if (ok)
                return r;
        }
        return null;
    }

    protected static byte[] code(Value[] r) {
        return r[9].getMark() == 0 ? (byte[]) r[9].getRaw() : new byte[0];
    }

    /**
     * Pops a class's Java name; when it is a database class pushes its catalog, schema and name,
     * class mode and evaluation, domain type and super catalog, schema and name.
     * @return its bytes (empty when they are not stored), or null
     */
    public byte[] findDBClass(ValueStack stack) throws DBException {
        Value[] r = find(8, new String[] {stack.popValue().toString().trim()});
        if (r == null)
            return null;
        int[] c = {0, 1, 2, 10, 11, 3, 5, 6, 7};
        for (int i = 0; i < c.length; i++)
            stack.pushValue(r[c[i]]);
        return code(r);
    }

    /**
     * Pops a class's catalog, schema and name; when found pushes its Java name, class mode and
     * evaluation, domain type and super catalog, schema and name.
     */
    public byte[] findDBClassDomain(ValueStack stack) throws DBException {
        String[] key = new String[3];
        for (int i = 2; i >= 0; i--)
            key[i] = stack.popValue().toString().trim();
        Value[] r = find(-1, key);
        if (r == null)
            return null;
        int[] c = {8, 10, 11, 3, 5, 6, 7};
        for (int i = 0; i < c.length; i++)
            stack.pushValue(r[c[i]]);
        return code(r);
    }

    /**
     * @return a database class (loaded once per session, its own references through this), or null
     */
    public Class getDBClass(String name) {
        Class c = (Class) classes.get(name);
        if (c == null) {
            try {
                Value[] r = find(8, new String[] {name});
                byte[] b = r == null ? null : code(r).length > 0 ? code(r) : loadClassBytes(name);
                if (b == null)
                    return null;
                c = new COM.RalbeTo.DTSystem.ForceClassLoader(this, name, b).loadClass(name);
                classes.put(name, c);
            } catch (Exception e) {
                session.tracel(1, 0, "class " + name + ": " + e);
                return null;
            }
        }
        return c;
    }

    /**
     * @return the class file of a class from the directory of the "database.classes" option, the
     * class paths of "database.lib" or the server's class path, or null
     */
    public byte[] loadClassBytes(String name) {
        String file = name.replace('.', '/') + ".class";
        String dir = session.control.getCatalogOption("database.classes");
        try {
            java.io.InputStream in = dir != null && new java.io.File(dir, file).isFile() ? new java.io.FileInputStream(new java.io.File(dir, file))
                : classPath().getResourceAsStream(file);
            if (in == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the class path of the catalog: the entries of its "database.lib" option (separated
     * by the path separator), kept in the catalog until it unlocks
     */
    protected ClassLoader classPath() throws IOException {
        ClassPath[] cp = (ClassPath[]) session.control.getCatalogObject(Catalog.OBJ_CLASSPATH_TAB);
        if (cp == null) {
            String lib = session.control.getCatalogOption("database.lib");
            String[] e = lib == null ? new String[0] : lib.split(java.io.File.pathSeparator);
            java.net.URL[] u = new java.net.URL[e.length];
            for (int i = 0; i < e.length; i++)
                u[i] = new java.io.File(e[i]).toURI().toURL();
            session.control.setCatalogObject(Catalog.OBJ_CLASSPATH_TAB, cp = new ClassPath[] {new Path(u)});
        }
        return (ClassLoader) cp[0];
    }

    static class Path extends java.net.URLClassLoader implements ClassPath {
        Path(java.net.URL[] u) {
            super(u, DBClassCtl.class.getClassLoader());
        }

        public void close() {
            try {
                super.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Keeps the control of the session, through which database classes reach the server-side
     * JDBC connection (COM.RalbeTo.Dbcp.Database).
     */
    public void initializeDBClass(COM.RalbeTo.Dbcp.CtlInterface ctl) throws Exception {
        this.ctl = ctl;
        Class.forName("COM.RalbeTo.Dbcp.Database");
    }

    /**
     * @return the public static methods of the database classes (Class.method), comma separated
     */
    public String getFunctions() {
        StringBuffer b = new StringBuffer();
        try {
            Vector v = rows();
            for (int i = 0; i < v.size(); i++) {
                Class c = getDBClass(((Value[]) v.elementAt(i))[8].toString().trim());
                java.lang.reflect.Method[] m = c == null ? new java.lang.reflect.Method[0] : c.getDeclaredMethods();
                for (int n = 0; n < m.length; n++) {
                    int f = m[n].getModifiers();
                    if (java.lang.reflect.Modifier.isPublic(f) && java.lang.reflect.Modifier.isStatic(f))
                        b.append(b.length() > 0 ? "," : "").append(((Value[]) v.elementAt(i))[2].toString().trim() + "." + m[n].getName());
                }
            }
        } catch (DBException e) {
            session.tracel(1, 0, "functions: " + e);
        }
        return b.toString();
    }
}
