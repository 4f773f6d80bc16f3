package COM.RalbeTo.Dbcp;

/**
 * A prepared statement at the server.
 */
public interface ServerStatement {

    ServerValue[] fetch() throws ServerException;

    ServerConnect getConnect();

    int getId();

    ServerValue newValue(byte type, byte subType, byte mark, Object obj);
}
