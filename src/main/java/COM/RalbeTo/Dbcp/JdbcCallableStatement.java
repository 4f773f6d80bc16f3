package COM.RalbeTo.Dbcp;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The driver's java.sql.PreparedStatement and CallableStatement: the statement is prepared at the
 * server once (DbcpStatement.prepare) and runs with the parameters bound by the ...Ex methods.
 */
public class JdbcCallableStatement extends DbcpCallableStatement implements CallableStatement {

    protected boolean wasNull = false;

    public JdbcCallableStatement(DbcpConnection connect) { super(connect); }

    protected static SQLException notSupported() {
        return new JdbcException(DbcpException.exception(6));
    }

    protected void set(int index, Object obj, int sqlType) throws SQLException {
        try { setObjectEx(index, obj, sqlType, 0); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    /**
     * An out parameter's value as a java.sql.Types type, or null for NULL.
     */
    protected Object out(int index, int type, int scale) throws SQLException {
        try {
            Object o = convertEx(index, type, scale);
            wasNull = (o == null);
            return o;
        } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public Object getObject(String x0) throws SQLException { throw notSupported(); }
    public Object getObject(String x0, Class x1) throws SQLException { throw notSupported(); }
    public Object getObject(String x0, java.util.Map x1) throws SQLException { throw notSupported(); }
    public Object getObject(int x0) throws SQLException { return (Object) out(x0, Types.OTHER, 0); }
    public Object getObject(int x0, Class x1) throws SQLException { throw notSupported(); }
    public Object getObject(int x0, java.util.Map x1) throws SQLException { throw notSupported(); }
    public Object unwrap(Class x0) throws SQLException { if (x0.isInstance(this)) { return this; } throw notSupported(); }
    public String getNString(String x0) throws SQLException { throw notSupported(); }
    public String getNString(int x0) throws SQLException { throw notSupported(); }
    public String getString(String x0) throws SQLException { throw notSupported(); }
    public String getString(int x0) throws SQLException { return (String) out(x0, Types.VARCHAR, 0); }
    public boolean execute() throws SQLException { try { return executeEx(); } catch (DbcpException e) { throw new JdbcException(e); } }
    public boolean execute(String x0) throws SQLException { throw notSupported(); }
    public boolean execute(String x0, String[] x1) throws SQLException { throw notSupported(); }
    public boolean execute(String x0, int x1) throws SQLException { throw notSupported(); }
    public boolean execute(String x0, int[] x1) throws SQLException { throw notSupported(); }
    public boolean getBoolean(String x0) throws SQLException { throw notSupported(); }
    public boolean getBoolean(int x0) throws SQLException { Object o = out(x0, Types.BOOLEAN, 0); return o != null && ((Boolean) o).booleanValue(); }
    public boolean getMoreResults() throws SQLException { try { close(resultSet); } catch (DbcpException e) { throw new JdbcException(e); } count = -1; return false; }
    public boolean getMoreResults(int x0) throws SQLException { throw notSupported(); }
    public boolean isCloseOnCompletion() throws SQLException { throw notSupported(); }
    public boolean isClosed() throws SQLException { return closed; }
    public boolean isPoolable() throws SQLException { throw notSupported(); }
    public boolean isWrapperFor(Class x0) throws SQLException { return x0.isInstance(this); }
    public boolean wasNull() throws SQLException { return wasNull; }
    public byte getByte(String x0) throws SQLException { throw notSupported(); }
    public byte getByte(int x0) throws SQLException { Object o = out(x0, Types.TINYINT, 0); return o == null ? 0 : ((Number) o).byteValue(); }
    public byte[] getBytes(String x0) throws SQLException { throw notSupported(); }
    public byte[] getBytes(int x0) throws SQLException { return (byte[]) out(x0, Types.VARBINARY, 0); }
    public double getDouble(String x0) throws SQLException { throw notSupported(); }
    public double getDouble(int x0) throws SQLException { Object o = out(x0, Types.DOUBLE, 0); return o == null ? 0 : ((Number) o).doubleValue(); }
    public float getFloat(String x0) throws SQLException { throw notSupported(); }
    public float getFloat(int x0) throws SQLException { Object o = out(x0, Types.REAL, 0); return o == null ? 0 : ((Number) o).floatValue(); }
    public int executeUpdate() throws SQLException { try { if (executeEx()) { throw DbcpException.exception(29, "A query"); } } catch (DbcpException e) { throw new JdbcException(e); } return count; }
    public int executeUpdate(String x0) throws SQLException { throw notSupported(); }
    public int executeUpdate(String x0, String[] x1) throws SQLException { throw notSupported(); }
    public int executeUpdate(String x0, int x1) throws SQLException { throw notSupported(); }
    public int executeUpdate(String x0, int[] x1) throws SQLException { throw notSupported(); }
    public int getFetchDirection() throws SQLException { throw notSupported(); }
    public int getFetchSize() throws SQLException { throw notSupported(); }
    public int getInt(String x0) throws SQLException { throw notSupported(); }
    public int getInt(int x0) throws SQLException { Object o = out(x0, Types.INTEGER, 0); return o == null ? 0 : ((Number) o).intValue(); }
    public int getMaxFieldSize() throws SQLException { throw notSupported(); }
    public int getMaxRows() throws SQLException { throw notSupported(); }
    public int getQueryTimeout() throws SQLException { throw notSupported(); }
    public int getResultSetConcurrency() throws SQLException { return java.sql.ResultSet.CONCUR_READ_ONLY; }
    public int getResultSetHoldability() throws SQLException { throw notSupported(); }
    public int getResultSetType() throws SQLException { return java.sql.ResultSet.TYPE_FORWARD_ONLY; }
    public int getUpdateCount() throws SQLException { return resultSet != null ? -1 : count; }
    public int[] executeBatch() throws SQLException { throw notSupported(); }
    public java.io.Reader getCharacterStream(String x0) throws SQLException { throw notSupported(); }
    public java.io.Reader getCharacterStream(int x0) throws SQLException { throw notSupported(); }
    public java.io.Reader getNCharacterStream(String x0) throws SQLException { throw notSupported(); }
    public java.io.Reader getNCharacterStream(int x0) throws SQLException { throw notSupported(); }
    public java.math.BigDecimal getBigDecimal(String x0) throws SQLException { throw notSupported(); }
    public java.math.BigDecimal getBigDecimal(int x0) throws SQLException { return (java.math.BigDecimal) out(x0, Types.DECIMAL, 0); }
    public java.math.BigDecimal getBigDecimal(int x0, int x1) throws SQLException { return (java.math.BigDecimal) out(x0, Types.DECIMAL, x1); }
    public java.net.URL getURL(String x0) throws SQLException { throw notSupported(); }
    public java.net.URL getURL(int x0) throws SQLException { throw notSupported(); }
    public java.sql.Array getArray(String x0) throws SQLException { throw notSupported(); }
    public java.sql.Array getArray(int x0) throws SQLException { throw notSupported(); }
    public java.sql.Blob getBlob(String x0) throws SQLException { throw notSupported(); }
    public java.sql.Blob getBlob(int x0) throws SQLException { return (java.sql.Blob) out(x0, Types.BLOB, 0); }
    public java.sql.Clob getClob(String x0) throws SQLException { throw notSupported(); }
    public java.sql.Clob getClob(int x0) throws SQLException { return (java.sql.Clob) out(x0, Types.CLOB, 0); }
    public java.sql.Connection getConnection() throws SQLException { return (java.sql.Connection) connect; }
    public java.sql.Date getDate(String x0) throws SQLException { throw notSupported(); }
    public java.sql.Date getDate(String x0, java.util.Calendar x1) throws SQLException { throw notSupported(); }
    public java.sql.Date getDate(int x0) throws SQLException { return (java.sql.Date) out(x0, Types.DATE, 0); }
    public java.sql.Date getDate(int x0, java.util.Calendar x1) throws SQLException { throw notSupported(); }
    public java.sql.NClob getNClob(String x0) throws SQLException { throw notSupported(); }
    public java.sql.NClob getNClob(int x0) throws SQLException { throw notSupported(); }
    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException { throw notSupported(); }
    public java.sql.Ref getRef(String x0) throws SQLException { throw notSupported(); }
    public java.sql.Ref getRef(int x0) throws SQLException { throw notSupported(); }
    public java.sql.ResultSet executeQuery() throws SQLException { try { if (!executeEx()) { throw DbcpException.exception(29, "Not a query"); } } catch (DbcpException e) { throw new JdbcException(e); } return (java.sql.ResultSet) resultSet; }
    public java.sql.ResultSet executeQuery(String x0) throws SQLException { throw notSupported(); }
    public java.sql.ResultSet getGeneratedKeys() throws SQLException { throw notSupported(); }
    public java.sql.ResultSet getResultSet() throws SQLException { return (java.sql.ResultSet) resultSet; }
    public java.sql.ResultSetMetaData getMetaData() throws SQLException { throw notSupported(); }
    public java.sql.RowId getRowId(String x0) throws SQLException { throw notSupported(); }
    public java.sql.RowId getRowId(int x0) throws SQLException { throw notSupported(); }
    public java.sql.SQLWarning getWarnings() throws SQLException { return null; }
    public java.sql.SQLXML getSQLXML(String x0) throws SQLException { throw notSupported(); }
    public java.sql.SQLXML getSQLXML(int x0) throws SQLException { throw notSupported(); }
    public java.sql.Time getTime(String x0) throws SQLException { throw notSupported(); }
    public java.sql.Time getTime(String x0, java.util.Calendar x1) throws SQLException { throw notSupported(); }
    public java.sql.Time getTime(int x0) throws SQLException { return (java.sql.Time) out(x0, Types.TIME, 0); }
    public java.sql.Time getTime(int x0, java.util.Calendar x1) throws SQLException { throw notSupported(); }
    public java.sql.Timestamp getTimestamp(String x0) throws SQLException { throw notSupported(); }
    public java.sql.Timestamp getTimestamp(String x0, java.util.Calendar x1) throws SQLException { throw notSupported(); }
    public java.sql.Timestamp getTimestamp(int x0) throws SQLException { return (java.sql.Timestamp) out(x0, Types.TIMESTAMP, 0); }
    public java.sql.Timestamp getTimestamp(int x0, java.util.Calendar x1) throws SQLException { throw notSupported(); }
    public long getLong(String x0) throws SQLException { throw notSupported(); }
    public long getLong(int x0) throws SQLException { Object o = out(x0, Types.BIGINT, 0); return o == null ? 0 : ((Number) o).longValue(); }
    public short getShort(String x0) throws SQLException { throw notSupported(); }
    public short getShort(int x0) throws SQLException { Object o = out(x0, Types.SMALLINT, 0); return o == null ? 0 : ((Number) o).shortValue(); }
    public void addBatch() throws SQLException { throw notSupported(); }
    public void addBatch(String x0) throws SQLException { throw notSupported(); }
    public void cancel() throws SQLException { throw notSupported(); }
    public void clearBatch() throws SQLException { throw notSupported(); }
    public void clearParameters() throws SQLException { try { clearParametersEx(); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void clearWarnings() throws SQLException { try { connect.chkClosed(); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void close() throws SQLException { try { closeEx(); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void closeOnCompletion() throws SQLException { throw notSupported(); }
    public void registerOutParameter(String x0, int x1) throws SQLException { throw notSupported(); }
    public void registerOutParameter(String x0, int x1, String x2) throws SQLException { throw notSupported(); }
    public void registerOutParameter(String x0, int x1, int x2) throws SQLException { throw notSupported(); }
    public void registerOutParameter(int x0, int x1) throws SQLException { try { registerOutParameterEx(x0, x1, 0); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void registerOutParameter(int x0, int x1, String x2) throws SQLException { try { registerOutParameterEx(x0, x1, x2); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void registerOutParameter(int x0, int x1, int x2) throws SQLException { try { registerOutParameterEx(x0, x1, x2); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void setArray(int x0, java.sql.Array x1) throws SQLException { throw notSupported(); }
    public void setAsciiStream(String x0, java.io.InputStream x1) throws SQLException { throw notSupported(); }
    public void setAsciiStream(String x0, java.io.InputStream x1, int x2) throws SQLException { throw notSupported(); }
    public void setAsciiStream(String x0, java.io.InputStream x1, long x2) throws SQLException { throw notSupported(); }
    public void setAsciiStream(int x0, java.io.InputStream x1) throws SQLException { throw notSupported(); }
    public void setAsciiStream(int x0, java.io.InputStream x1, int x2) throws SQLException { throw notSupported(); }
    public void setAsciiStream(int x0, java.io.InputStream x1, long x2) throws SQLException { throw notSupported(); }
    public void setBigDecimal(String x0, java.math.BigDecimal x1) throws SQLException { throw notSupported(); }
    public void setBigDecimal(int x0, java.math.BigDecimal x1) throws SQLException { set(x0, x1, Types.DECIMAL); }
    public void setBinaryStream(String x0, java.io.InputStream x1) throws SQLException { throw notSupported(); }
    public void setBinaryStream(String x0, java.io.InputStream x1, int x2) throws SQLException { throw notSupported(); }
    public void setBinaryStream(String x0, java.io.InputStream x1, long x2) throws SQLException { throw notSupported(); }
    public void setBinaryStream(int x0, java.io.InputStream x1) throws SQLException { throw notSupported(); }
    public void setBinaryStream(int x0, java.io.InputStream x1, int x2) throws SQLException { throw notSupported(); }
    public void setBinaryStream(int x0, java.io.InputStream x1, long x2) throws SQLException { throw notSupported(); }
    public void setBlob(String x0, java.io.InputStream x1) throws SQLException { throw notSupported(); }
    public void setBlob(String x0, java.io.InputStream x1, long x2) throws SQLException { throw notSupported(); }
    public void setBlob(String x0, java.sql.Blob x1) throws SQLException { throw notSupported(); }
    public void setBlob(int x0, java.io.InputStream x1) throws SQLException { throw notSupported(); }
    public void setBlob(int x0, java.io.InputStream x1, long x2) throws SQLException { throw notSupported(); }
    public void setBlob(int x0, java.sql.Blob x1) throws SQLException { set(x0, x1, Types.BLOB); }
    public void setBoolean(String x0, boolean x1) throws SQLException { throw notSupported(); }
    public void setBoolean(int x0, boolean x1) throws SQLException { set(x0, new Boolean(x1), Types.BIT); }
    public void setByte(String x0, byte x1) throws SQLException { throw notSupported(); }
    public void setByte(int x0, byte x1) throws SQLException { set(x0, new Byte(x1), Types.TINYINT); }
    public void setBytes(String x0, byte[] x1) throws SQLException { throw notSupported(); }
    public void setBytes(int x0, byte[] x1) throws SQLException { set(x0, x1, Types.VARBINARY); }
    public void setCharacterStream(String x0, java.io.Reader x1) throws SQLException { throw notSupported(); }
    public void setCharacterStream(String x0, java.io.Reader x1, int x2) throws SQLException { throw notSupported(); }
    public void setCharacterStream(String x0, java.io.Reader x1, long x2) throws SQLException { throw notSupported(); }
    public void setCharacterStream(int x0, java.io.Reader x1) throws SQLException { throw notSupported(); }
    public void setCharacterStream(int x0, java.io.Reader x1, int x2) throws SQLException { throw notSupported(); }
    public void setCharacterStream(int x0, java.io.Reader x1, long x2) throws SQLException { throw notSupported(); }
    public void setClob(String x0, java.io.Reader x1) throws SQLException { throw notSupported(); }
    public void setClob(String x0, java.io.Reader x1, long x2) throws SQLException { throw notSupported(); }
    public void setClob(String x0, java.sql.Clob x1) throws SQLException { throw notSupported(); }
    public void setClob(int x0, java.io.Reader x1) throws SQLException { throw notSupported(); }
    public void setClob(int x0, java.io.Reader x1, long x2) throws SQLException { throw notSupported(); }
    public void setClob(int x0, java.sql.Clob x1) throws SQLException { set(x0, x1, Types.CLOB); }
    public void setCursorName(String x0) throws SQLException { throw notSupported(); }
    public void setDate(String x0, java.sql.Date x1) throws SQLException { throw notSupported(); }
    public void setDate(String x0, java.sql.Date x1, java.util.Calendar x2) throws SQLException { throw notSupported(); }
    public void setDate(int x0, java.sql.Date x1) throws SQLException { set(x0, x1, Types.DATE); }
    public void setDate(int x0, java.sql.Date x1, java.util.Calendar x2) throws SQLException { try { setObjectEx(x0, x1, Types.DATE, 0, x2); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void setDouble(String x0, double x1) throws SQLException { throw notSupported(); }
    public void setDouble(int x0, double x1) throws SQLException { set(x0, new Double(x1), Types.DOUBLE); }
    public void setEscapeProcessing(boolean x0) throws SQLException { throw notSupported(); }
    public void setFetchDirection(int x0) throws SQLException { throw notSupported(); }
    public void setFetchSize(int x0) throws SQLException { throw notSupported(); }
    public void setFloat(String x0, float x1) throws SQLException { throw notSupported(); }
    public void setFloat(int x0, float x1) throws SQLException { set(x0, new Float(x1), Types.REAL); }
    public void setInt(String x0, int x1) throws SQLException { throw notSupported(); }
    public void setInt(int x0, int x1) throws SQLException { set(x0, new Integer(x1), Types.INTEGER); }
    public void setLong(String x0, long x1) throws SQLException { throw notSupported(); }
    public void setLong(int x0, long x1) throws SQLException { set(x0, new Long(x1), Types.BIGINT); }
    public void setMaxFieldSize(int x0) throws SQLException { throw notSupported(); }
    public void setMaxRows(int x0) throws SQLException { throw notSupported(); }
    public void setNCharacterStream(String x0, java.io.Reader x1) throws SQLException { throw notSupported(); }
    public void setNCharacterStream(String x0, java.io.Reader x1, long x2) throws SQLException { throw notSupported(); }
    public void setNCharacterStream(int x0, java.io.Reader x1) throws SQLException { throw notSupported(); }
    public void setNCharacterStream(int x0, java.io.Reader x1, long x2) throws SQLException { throw notSupported(); }
    public void setNClob(String x0, java.io.Reader x1) throws SQLException { throw notSupported(); }
    public void setNClob(String x0, java.io.Reader x1, long x2) throws SQLException { throw notSupported(); }
    public void setNClob(String x0, java.sql.NClob x1) throws SQLException { throw notSupported(); }
    public void setNClob(int x0, java.io.Reader x1) throws SQLException { throw notSupported(); }
    public void setNClob(int x0, java.io.Reader x1, long x2) throws SQLException { throw notSupported(); }
    public void setNClob(int x0, java.sql.NClob x1) throws SQLException { throw notSupported(); }
    public void setNString(String x0, String x1) throws SQLException { throw notSupported(); }
    public void setNString(int x0, String x1) throws SQLException { throw notSupported(); }
    public void setNull(String x0, int x1) throws SQLException { throw notSupported(); }
    public void setNull(String x0, int x1, String x2) throws SQLException { throw notSupported(); }
    public void setNull(int x0, int x1) throws SQLException { try { setObjectEx(x0, null, x1, 0); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void setNull(int x0, int x1, String x2) throws SQLException { try { setObjectEx(x0, null, x1, 0); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void setObject(String x0, Object x1) throws SQLException { throw notSupported(); }
    public void setObject(String x0, Object x1, int x2) throws SQLException { throw notSupported(); }
    public void setObject(String x0, Object x1, int x2, int x3) throws SQLException { throw notSupported(); }
    public void setObject(int x0, Object x1) throws SQLException { try { setObjectEx(x0, x1); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void setObject(int x0, Object x1, int x2) throws SQLException { try { setObjectEx(x0, x1, x2, 0); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void setObject(int x0, Object x1, int x2, int x3) throws SQLException { try { setObjectEx(x0, x1, x2, x3); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void setPoolable(boolean x0) throws SQLException { throw notSupported(); }
    public void setQueryTimeout(int x0) throws SQLException { throw notSupported(); }
    public void setRef(int x0, java.sql.Ref x1) throws SQLException { throw notSupported(); }
    public void setRowId(String x0, java.sql.RowId x1) throws SQLException { throw notSupported(); }
    public void setRowId(int x0, java.sql.RowId x1) throws SQLException { throw notSupported(); }
    public void setSQLXML(String x0, java.sql.SQLXML x1) throws SQLException { throw notSupported(); }
    public void setSQLXML(int x0, java.sql.SQLXML x1) throws SQLException { throw notSupported(); }
    public void setShort(String x0, short x1) throws SQLException { throw notSupported(); }
    public void setShort(int x0, short x1) throws SQLException { set(x0, new Short(x1), Types.SMALLINT); }
    public void setString(String x0, String x1) throws SQLException { throw notSupported(); }
    public void setString(int x0, String x1) throws SQLException { set(x0, x1, Types.VARCHAR); }
    public void setTime(String x0, java.sql.Time x1) throws SQLException { throw notSupported(); }
    public void setTime(String x0, java.sql.Time x1, java.util.Calendar x2) throws SQLException { throw notSupported(); }
    public void setTime(int x0, java.sql.Time x1) throws SQLException { set(x0, x1, Types.TIME); }
    public void setTime(int x0, java.sql.Time x1, java.util.Calendar x2) throws SQLException { try { setObjectEx(x0, x1, Types.TIME, 0, x2); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void setTimestamp(String x0, java.sql.Timestamp x1) throws SQLException { throw notSupported(); }
    public void setTimestamp(String x0, java.sql.Timestamp x1, java.util.Calendar x2) throws SQLException { throw notSupported(); }
    public void setTimestamp(int x0, java.sql.Timestamp x1) throws SQLException { set(x0, x1, Types.TIMESTAMP); }
    public void setTimestamp(int x0, java.sql.Timestamp x1, java.util.Calendar x2) throws SQLException { try { setObjectEx(x0, x1, Types.TIMESTAMP, 0, x2); } catch (DbcpException e) { throw new JdbcException(e); } }
    public void setURL(String x0, java.net.URL x1) throws SQLException { throw notSupported(); }
    public void setURL(int x0, java.net.URL x1) throws SQLException { throw notSupported(); }
    public void setUnicodeStream(int x0, java.io.InputStream x1, int x2) throws SQLException { throw notSupported(); }
}
