/*
 * Serves a fixed in-memory array of rows as a statement: fetch hands out rows one at a time by
 * advancing an index, execute rewinds it and close moves it past the end. Equality and hashing go
 * by the statement id.
 */
package COM.RalbeTo.Dbcp;

class ArrayStatement extends LocalStatement {

    ServerValue[][] resultSet;
    Integer stntId;
    int index = 0;

    public ArrayStatement(ServerValue[][] rs, int stmtId) {
        resultSet = (rs == null ? new ServerValue[0][] : rs);
        stntId = new Integer(stmtId);
    }

    /**
     * The comparison runs on the key, so an Integer equal to the id matches this statement.
     */
    public boolean equals(Object key) {
        return key.equals(stntId);
    }

    public ServerValue[] fetch() throws ServerException {
        return index < resultSet.length ? resultSet[index++] : null;
    }

    public int getId() {
        return stntId.intValue();
    }

    public int hashCode() {
        return stntId.hashCode();
    }

    public ServerValue newValue(byte type, byte subType, byte mark, Object obj)
    { return new LocalValue(type, subType, mark, obj); }

    /**
     * The rows are there already: a query, whose columns the statement serving it describes.
     */
    public int execute() { index = 0; return -1; }

    public Object[] describe() { return null; }

    public void close() { index = resultSet.length; }

}
