package COM.RalbeTo.Dbcp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The driver's java.sql.Statement: each statement runs at once (DbcpStatement.executeEx) and a
 * query leaves its JdbcResultSet.
 */
public class JdbcStatement extends DbcpStatement implements Statement {

    public JdbcStatement(DbcpConnection connect) {
        super(connect);
    }

    protected static SQLException notSupported() {
        return new JdbcException(DbcpException.exception(6));
    }

    public void addBatch(String sql) throws SQLException { throw notSupported(); }

    public void cancel() throws SQLException { throw notSupported(); }

    public void clearBatch() throws SQLException { throw notSupported(); }

    public void clearWarnings() throws SQLException {
        try { connect.chkClosed(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void close() throws SQLException {
        try { closeEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void closeOnCompletion() throws SQLException { throw notSupported(); }

    public boolean execute(String sql, int[] x1) throws SQLException { throw notSupported(); }

    public boolean execute(String sql, String[] x1) throws SQLException { throw notSupported(); }

    public boolean execute(String sql, int x1) throws SQLException { throw notSupported(); }

    public boolean execute(String sql) throws SQLException {
        try { return executeEx(sql); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public int[] executeBatch() throws SQLException { throw notSupported(); }

    public ResultSet executeQuery(String sql) throws SQLException {
        try {
            if (!executeEx(sql)) { throw DbcpException.exception(29, "Not a query: " + sql); }
        } catch (DbcpException e) { throw new JdbcException(e); }
        return (ResultSet) resultSet;
    }

    public int executeUpdate(String sql, int[] x1) throws SQLException { throw notSupported(); }

    public int executeUpdate(String sql, String[] x1) throws SQLException { throw notSupported(); }

    public int executeUpdate(String sql, int x1) throws SQLException { throw notSupported(); }

    public int executeUpdate(String sql) throws SQLException {
        try {
            if (executeEx(sql)) { throw DbcpException.exception(29, "A query: " + sql); }
        } catch (DbcpException e) { throw new JdbcException(e); }
        return count;
    }

    public Connection getConnection() throws SQLException { return (Connection) connect; }

    public int getFetchDirection() throws SQLException { throw notSupported(); }

    public int getFetchSize() throws SQLException { throw notSupported(); }

    public ResultSet getGeneratedKeys() throws SQLException { throw notSupported(); }

    public int getMaxFieldSize() throws SQLException { throw notSupported(); }

    public int getMaxRows() throws SQLException { throw notSupported(); }

    public boolean getMoreResults() throws SQLException {
        try { close(resultSet); } catch (DbcpException e) { throw new JdbcException(e); }
        count = -1;
        return false;
    }

    public boolean getMoreResults(int column) throws SQLException {
        try { close(resultSet); } catch (DbcpException e) { throw new JdbcException(e); }
        count = -1;
        return false;
    }

    public int getQueryTimeout() throws SQLException { throw notSupported(); }

    public ResultSet getResultSet() throws SQLException { return (ResultSet) resultSet; }

    public int getResultSetConcurrency() throws SQLException { return ResultSet.CONCUR_READ_ONLY; }

    public int getResultSetHoldability() throws SQLException { throw notSupported(); }

    public int getResultSetType() throws SQLException { return ResultSet.TYPE_FORWARD_ONLY; }

    public int getUpdateCount() throws SQLException { return resultSet != null ? -1 : count; }

    public SQLWarning getWarnings() throws SQLException { return null; }

    public boolean isCloseOnCompletion() throws SQLException { throw notSupported(); }

    public boolean isClosed() throws SQLException { return closed; }

    public boolean isPoolable() throws SQLException { throw notSupported(); }

    public boolean isWrapperFor(Class iface) throws SQLException { return iface.isInstance(this); }

    public void setCursorName(String sql) throws SQLException { throw notSupported(); }

    public void setEscapeProcessing(boolean x0) throws SQLException { throw notSupported(); }

    public void setFetchDirection(int x) throws SQLException { throw notSupported(); }

    public void setFetchSize(int x) throws SQLException { throw notSupported(); }

    public void setMaxFieldSize(int x) throws SQLException { throw notSupported(); }

    public void setMaxRows(int x) throws SQLException { throw notSupported(); }

    public void setPoolable(boolean x0) throws SQLException { throw notSupported(); }

    public void setQueryTimeout(int x) throws SQLException { throw notSupported(); }

    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this)) { return this; }
        throw notSupported();
    }

}
