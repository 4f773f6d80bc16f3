package COM.RalbeTo.DBSystem;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Java class control of a session (implemented by DBClassCtl, loaded by name).
 */
public interface ClassCtl extends COM.RalbeTo.Dbcp.ClassCtl {

    /**
     * Adds the entries of a sandbox string ("package" or "package(Class,...)", comma separated) to
     * a sandbox directory: package name to a Hashtable of its classes, empty for all classes.
     * @param directory the directory to start from, or null for the default sandbox
     * @return a new directory
     */
    public Hashtable parseSandboxString(Hashtable directory, String sandbox);

    public boolean checkClass(String name);

    public Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException;

    public byte[] findDBClass(ValueStack stack) throws DBException;

    public byte[] findDBClassDomain(ValueStack stack) throws DBException;

    public Class getDBClass(String name);

    public byte[] loadClassBytes(String name);

    /**
     * Makes the server-side JDBC class (COM.RalbeTo.Dbcp.Database) of the database classes ready.
     */
    public void initializeDBClass(COM.RalbeTo.Dbcp.CtlInterface ctl) throws Exception;

    /**
     * @return the functions (public static methods) of the database classes, comma separated
     */
    public String getFunctions();
}
