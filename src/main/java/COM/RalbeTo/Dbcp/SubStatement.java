package COM.RalbeTo.Dbcp;

/**
 * A filter over another statement: it runs, describes and closes as that statement does, and
 * passes on its rows until a subclass changes them.
 */
class SubStatement extends LocalStatement {

    protected ServerStatement statement;
    protected MetaTypes metaTypes;

    public SubStatement(ServerStatement statement, MetaTypes metaTypes) {
        this.statement = statement;
        this.metaTypes = metaTypes;
        connect = statement.getConnect();
    }

    public ServerValue[] fetch() throws ServerException {
        return statement.fetch();
    }

    public int getId() {
        return statement.getId();
    }

    public ServerValue newValue(byte type, byte subType, byte mark, Object obj) {
        return statement.newValue(type, subType, mark, obj);
    }

    public int execute() throws ServerException {
        return statement.execute();
    }

    public Object[] describe() {
        return statement.describe();
    }

    public void close() throws ServerException {
        statement.close();
    }
}
