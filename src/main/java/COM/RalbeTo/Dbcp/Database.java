package COM.RalbeTo.Dbcp;

/**
 * What a database class running in the engine reaches its session by: getSession() gives the
 * JavaInterface of the session whose statement calls it; its connection runs in the caller's
 * transaction.
 */
public class Database {
    protected static ThreadLocal session = new ThreadLocal();

    public static JavaInterface getSession() {
        return (JavaInterface) session.get();
    }

    /**
     * @return the session of the call around this one
     */
    public static JavaInterface enter(JavaInterface s) {
        JavaInterface old = getSession();
        session.set(s);
        return old;
    }
}
