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

    /**
     * A statement without SQL has no parameters.
     */
    public Object[] describeParams() {
        return new Object[] { new int[0], new int[0], new int[0], new int[0], new int[0], new String[0] };
    }

    public void setParam(int i, byte type, byte subType, byte mark, Object obj) throws ServerException {
        throw new ServerException(new int[] { 8 }, 2, 0, 0, null);
    }
}
