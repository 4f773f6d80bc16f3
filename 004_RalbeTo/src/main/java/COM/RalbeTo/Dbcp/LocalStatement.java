package COM.RalbeTo.Dbcp;

/**
 * A statement the server makes without SQL, whose rows it makes itself; connect is the
 * connection it serves, if set.
 */
public abstract class LocalStatement implements ServerStatement {

    public ServerConnect connect = null;

    public ServerConnect getConnect() {
        return connect;
    }
}
