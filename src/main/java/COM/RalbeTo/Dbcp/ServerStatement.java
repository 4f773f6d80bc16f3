package COM.RalbeTo.Dbcp;

/**
 * A prepared statement at the server.
 */
public interface ServerStatement {

    ServerValue[] fetch() throws ServerException;

    ServerConnect getConnect();

    int getId();

    ServerValue newValue(byte type, byte subType, byte mark, Object obj);

    /**
     * Runs the statement: the count of rows it changed, or -1 for a query.
     */
    int execute() throws ServerException;

    /**
     * The columns of a query as DbcpResultSet reads them: types, sub types, flags, lengths and
     * scales (int[]), then type names and names (String[]).
     */
    Object[] describe();

    void close() throws ServerException;

    /**
     * The parameters (?) as DbcpStatement.prepare reads them: types, sub types, flags, lengths and
     * scales (int[]), then type names (String[]).
     */
    Object[] describeParams();

    /**
     * Sets parameter i (from 0) to a value as it came from the client.
     */
    void setParam(int i, byte type, byte subType, byte mark, Object obj) throws ServerException;
}
