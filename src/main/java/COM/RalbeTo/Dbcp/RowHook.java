package COM.RalbeTo.Dbcp;

/**
 * Sees each row a result set fetches.
 */
public interface RowHook {

    void hookRow(DbcpResultSet resultSet) throws DbcpException;
}
