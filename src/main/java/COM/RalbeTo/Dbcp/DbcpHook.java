package COM.RalbeTo.Dbcp;

/**
 * Closes a connection left open when the JVM exits.
 */
public interface DbcpHook {

    void set(DbcpConnection conn);

    void reset();
}
