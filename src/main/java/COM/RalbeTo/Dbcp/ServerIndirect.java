/*
 * Keeps one JVM-wide connection slot and an enable flag, both guarded by the class lock.
 * resetConnection only clears the slot if it still holds the given connection, so closing an older
 * connection cannot clear a newer one.
 */
package COM.RalbeTo.Dbcp;

/**
 * Holds the first open connection of this JVM.
 */
public class ServerIndirect {

    protected static DbcpConnection connection = null;
    protected static boolean enable = true;

    public static synchronized boolean checkConnection() {
        return connection != null;
    }

    public static synchronized void setConnection(DbcpConnection c) {
        connection = c;
    }

    public static synchronized void resetConnection(DbcpConnection c) {
        if (connection == c) { connection = null; }
    }

    /**
     * @return the previous setting
     */
    public static synchronized boolean setEnable(boolean on) {
        boolean old = enable;
        enable = on;
        return old;
    }
}
