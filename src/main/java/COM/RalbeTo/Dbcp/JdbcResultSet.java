/*
 * Adapts the driver's DbcpResultSet to java.sql.ResultSet. Each supported call goes to the
 * matching ...Ex method of the base class, and any DbcpException is rethrown as a JdbcException,
 * so JDBC callers see the same message, SQLState and code with the original as the cause. Typed
 * getters all go through value(column, Types code, scale) and then cast or unbox the result, while
 * label overloads first resolve the index through findColumn. Scrolling, updates, streams,
 * calendar and map variants and similar calls throw the single "not supported" error built from
 * DbcpException.exception(6).
 */
package COM.RalbeTo.Dbcp;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * The driver's java.sql.ResultSet: a forward-only, read-only cursor over the rows of a
 * DbcpStatement; each getter converts the column through DbcpStatement.convert.
 */
public class JdbcResultSet extends DbcpResultSet implements ResultSet {

    /**
     * The statement and message pass to DbcpResultSet unchanged. This class declares no fields, so
     * all cursor and column state, including the statement field read by isClosed, lives in the
     * base class.
     */
    public JdbcResultSet(DbcpStatement statement, LinkMessage m) {
        super(statement, m);
    }

    /**
     * The exception is returned rather than thrown, so callers write "throw notSupported()" and
     * the compiler sees the method end. Every unsupported operation here and in
     * JdbcResultSetMetaData therefore reports the same error id, 6.
     */
    protected static SQLException notSupported() {
        return new JdbcException(DbcpException.exception(6));
    }

    /**
     * The column's value as a java.sql.Types type (scale -1: the column's), or null for NULL.
     */
    protected Object value(int column, int type, int scale) throws SQLException {
        // Every typed getter funnels through this one conversion point, so a failed conversion
        // always arrives as a JdbcException. The caller's cast assumes convertEx returns the Java
        // class that matches the requested Types code. If it returned some other class, a
        // ClassCastException would escape instead of an SQLException.
        try { return convertEx(column, type, scale); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    /**
     * Only forward movement through next is offered, so absolute, relative, first, last, previous
     * and the before/after positioning calls all fail with error 6.
     */
    public boolean absolute(int row) throws SQLException { throw notSupported(); }

    public void afterLast() throws SQLException { throw notSupported(); }

    public void beforeFirst() throws SQLException { throw notSupported(); }

    public void cancelRowUpdates() throws SQLException { throw notSupported(); }

    /**
     * Warnings are cleared in the base class, yet getWarnings below returns null whether or not
     * this has been called.
     */
    public void clearWarnings() throws SQLException {
        try { clearWarningsEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void close() throws SQLException {
        try { closeEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void deleteRow() throws SQLException { throw notSupported(); }

    /**
     * Label lookup is done only here; every label overload calls this and then the index overload.
     * A failed lookup therefore surfaces as a JdbcException before any conversion is attempted.
     */
    public int findColumn(String columnLabel) throws SQLException {
        try { return findColumnEx(columnLabel); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean first() throws SQLException { throw notSupported(); }

    /**
     * Array, stream, Ref, RowId, SQLXML, URL and national-character column reads are not offered
     * and fail with error 6.
     */
    public Array getArray(String columnLabel) throws SQLException { throw notSupported(); }

    public Array getArray(int column) throws SQLException { throw notSupported(); }

    public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException { throw notSupported(); }

    public java.io.InputStream getAsciiStream(int column) throws SQLException { throw notSupported(); }

    /**
     * The scaled overload exists only for a column index. The label form fails, so a caller
     * needing a fixed scale resolves the index with findColumn and uses getBigDecimal(int, int).
     */
    public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw notSupported(); }

    /**
     * The label form reaches getBigDecimal(int), which passes scale -1, so the column's own scale
     * is used.
     */
    public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }

    /**
     * The caller's scale is passed straight through to the conversion. Only the index overloads
     * use a scale other than 0.
     */
    public java.math.BigDecimal getBigDecimal(int column, int scale) throws SQLException { return (BigDecimal) value(column, Types.DECIMAL, scale); }

    public java.math.BigDecimal getBigDecimal(int column) throws SQLException { return (BigDecimal) value(column, Types.DECIMAL, -1); }

    public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException { throw notSupported(); }

    public java.io.InputStream getBinaryStream(int column) throws SQLException { throw notSupported(); }

    public Blob getBlob(String columnLabel) throws SQLException { return getBlob(findColumn(columnLabel)); }

    /**
     * Large-object getters request BLOB or CLOB with scale 0 and return whatever object the
     * conversion yields, cast to the JDBC interface.
     */
    public Blob getBlob(int column) throws SQLException { return (Blob) value(column, Types.BLOB, 0); }

    public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }

    /**
     * SQL NULL comes back as a null object and is reported as false, as JDBC requires for
     * primitives. Callers tell NULL from false with wasNull. A non-null result must be a Boolean,
     * or the cast fails.
     */
    public boolean getBoolean(int column) throws SQLException {
        Object o = value(column, Types.BOOLEAN, 0);
        return o != null && ((Boolean) o).booleanValue();
    }

    public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }

    /**
     * The value is narrowed through Number.byteValue, which keeps only the low 8 bits. For
     * example, a conversion that returns Integer 300 gives 300 - 256 = 44 rather than an error,
     * and NULL gives 0.
     */
    public byte getByte(int column) throws SQLException {
        Object o = value(column, Types.TINYINT, 0);
        return o == null ? 0 : ((Number) o).byteValue();
    }

    public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }

    /**
     * VARBINARY is requested so the conversion returns a byte array, with null for SQL NULL.
     */
    public byte[] getBytes(int column) throws SQLException { return (byte[]) value(column, Types.VARBINARY, 0); }

    public java.io.Reader getCharacterStream(String columnLabel) throws SQLException { throw notSupported(); }

    public java.io.Reader getCharacterStream(int column) throws SQLException { throw notSupported(); }

    public Clob getClob(String columnLabel) throws SQLException { return getClob(findColumn(columnLabel)); }

    public Clob getClob(int column) throws SQLException { return (Clob) value(column, Types.CLOB, 0); }

    public int getConcurrency() throws SQLException {
        // A base value of 0 is taken to mean "not set" and is reported as CONCUR_READ_ONLY (1007);
        // any other value is returned as is. getConcurrencyEx is called a second time when
        // nonzero, so it must give the same answer on repeated calls.
        try { return getConcurrencyEx() == 0 ? CONCUR_READ_ONLY : getConcurrencyEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public String getCursorName() throws SQLException { throw notSupported(); }

    /**
     * Calendar variants of the date, time and timestamp getters are not offered; only the plain
     * index and label forms convert.
     */
    public Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException { throw notSupported(); }

    public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }

    public Date getDate(int column, java.util.Calendar cal) throws SQLException { throw notSupported(); }

    /**
     * The conversion must return a java.sql.Date for DATE, since the result is cast directly.
     */
    public Date getDate(int column) throws SQLException { return (Date) value(column, Types.DATE, 0); }

    public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }

    /**
     * DOUBLE is requested and unboxed through Number.doubleValue, with 0 for SQL NULL.
     */
    public double getDouble(int column) throws SQLException {
        Object o = value(column, Types.DOUBLE, 0);
        return o == null ? 0 : ((Number) o).doubleValue();
    }

    /**
     * Fetch direction, fetch size, holdability, cursor name and row number are not reported and
     * fail with error 6.
     */
    public int getFetchDirection() throws SQLException { throw notSupported(); }

    public int getFetchSize() throws SQLException { throw notSupported(); }

    public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }

    /**
     * JDBC maps float to REAL, so REAL rather than FLOAT is requested here.
     */
    public float getFloat(int column) throws SQLException {
        Object o = value(column, Types.REAL, 0);
        return o == null ? 0 : ((Number) o).floatValue();
    }

    public int getHoldability() throws SQLException { throw notSupported(); }

    public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }

    /**
     * Narrowing goes through Number.intValue, so a Long of 4294967297 (2^32 + 1) yields 1. SQL
     * NULL yields 0.
     */
    public int getInt(int column) throws SQLException {
        Object o = value(column, Types.INTEGER, 0);
        return o == null ? 0 : ((Number) o).intValue();
    }

    public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }

    /**
     * BIGINT is requested, so a long column is returned without narrowing. SQL NULL gives 0.
     */
    public long getLong(int column) throws SQLException {
        Object o = value(column, Types.BIGINT, 0);
        return o == null ? 0 : ((Number) o).longValue();
    }

    /**
     * Each call builds a new metadata wrapper over this same result set, so no metadata is cached
     * here.
     */
    public ResultSetMetaData getMetaData() throws SQLException { return new JdbcResultSetMetaData(this); }

    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException { throw notSupported(); }

    public java.io.Reader getNCharacterStream(int column) throws SQLException { throw notSupported(); }

    public NClob getNClob(String columnLabel) throws SQLException { throw notSupported(); }

    public NClob getNClob(int column) throws SQLException { throw notSupported(); }

    public String getNString(String columnLabel) throws SQLException { throw notSupported(); }

    public String getNString(int column) throws SQLException { throw notSupported(); }

    /**
     * The type-map and target-class variants of getObject are not offered. Only the plain index
     * and label forms return a value.
     */
    public Object getObject(String columnLabel, Class type) throws SQLException { throw notSupported(); }

    public Object getObject(String columnLabel, java.util.Map map) throws SQLException { throw notSupported(); }

    public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }

    public Object getObject(int column, Class type) throws SQLException { throw notSupported(); }

    public Object getObject(int column, java.util.Map map) throws SQLException { throw notSupported(); }

    /**
     * Types.OTHER is requested, so the object returned is whatever class the conversion picks for
     * the column by default.
     */
    public Object getObject(int column) throws SQLException { return value(column, Types.OTHER, 0); }

    public Ref getRef(String columnLabel) throws SQLException { throw notSupported(); }

    public Ref getRef(int column) throws SQLException { throw notSupported(); }

    public int getRow() throws SQLException { throw notSupported(); }

    public RowId getRowId(String columnLabel) throws SQLException { throw notSupported(); }

    public RowId getRowId(int column) throws SQLException { throw notSupported(); }

    public SQLXML getSQLXML(String columnLabel) throws SQLException { throw notSupported(); }

    public SQLXML getSQLXML(int column) throws SQLException { throw notSupported(); }

    public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }

    /**
     * SMALLINT is requested and narrowed through Number.shortValue, keeping the low 16 bits. For
     * example, 70000 gives 70000 - 65536 = 4464.
     */
    public short getShort(int column) throws SQLException {
        Object o = value(column, Types.SMALLINT, 0);
        return o == null ? 0 : ((Number) o).shortValue();
    }

    /**
     * The base class returns the owning statement, which is cast to java.sql.Statement. This holds
     * only when the statement object is a JDBC statement.
     */
    public Statement getStatement() throws SQLException {
        try { return (Statement) getStatementEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }

    /**
     * VARCHAR is requested and the result is cast to String, so the conversion has to render any
     * column type as text.
     */
    public String getString(int column) throws SQLException { return (String) value(column, Types.VARCHAR, 0); }

    public Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException { throw notSupported(); }

    public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }

    public Time getTime(int column, java.util.Calendar cal) throws SQLException { throw notSupported(); }

    public Time getTime(int column) throws SQLException { return (Time) value(column, Types.TIME, 0); }

    public Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException { throw notSupported(); }

    public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }

    public Timestamp getTimestamp(int column, java.util.Calendar cal) throws SQLException { throw notSupported(); }

    public Timestamp getTimestamp(int column) throws SQLException { return (Timestamp) value(column, Types.TIMESTAMP, 0); }

    public int getType() throws SQLException {
        // As with concurrency, a base value of 0 is reported as TYPE_FORWARD_ONLY (1003), and any
        // other value from getTypeEx is returned as is.
        try { return getTypeEx() == 0 ? TYPE_FORWARD_ONLY : getTypeEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public java.net.URL getURL(String columnLabel) throws SQLException { throw notSupported(); }

    public java.net.URL getURL(int column) throws SQLException { throw notSupported(); }

    public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException { throw notSupported(); }

    public java.io.InputStream getUnicodeStream(int column) throws SQLException { throw notSupported(); }

    /**
     * Warnings are never collected for a result set; this always returns null.
     */
    public SQLWarning getWarnings() throws SQLException { return null; }

    public void insertRow() throws SQLException { throw notSupported(); }

    public boolean isAfterLast() throws SQLException { throw notSupported(); }

    public boolean isBeforeFirst() throws SQLException { throw notSupported(); }

    /**
     * The result set counts as open only while the owning statement still reports it as active.
     * Closing or re-executing the statement can therefore make this return true without close()
     * being called here.
     */
    public boolean isClosed() throws SQLException { return !statement.isActive(this); }

    public boolean isFirst() throws SQLException { throw notSupported(); }

    public boolean isLast() throws SQLException { throw notSupported(); }

    /**
     * True for any class or interface this object already is, such as ResultSet or DbcpResultSet.
     * No delegate is wrapped, so nothing else matches.
     */
    public boolean isWrapperFor(Class iface) throws SQLException { return iface.isInstance(this); }

    public boolean last() throws SQLException { throw notSupported(); }

    public void moveToCurrentRow() throws SQLException { throw notSupported(); }

    public void moveToInsertRow() throws SQLException { throw notSupported(); }

    /**
     * Moves the cursor through the base class. Whether the result set is closed after the last row
     * is decided there, not here.
     */
    public boolean next() throws SQLException {
        try { return nextEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean previous() throws SQLException { throw notSupported(); }

    public void refreshRow() throws SQLException { throw notSupported(); }

    public boolean relative(int rows) throws SQLException { throw notSupported(); }

    public boolean rowDeleted() throws SQLException { throw notSupported(); }

    public boolean rowInserted() throws SQLException { throw notSupported(); }

    public boolean rowUpdated() throws SQLException { throw notSupported(); }

    public void setFetchDirection(int direction) throws SQLException { throw notSupported(); }

    public void setFetchSize(int rows) throws SQLException { throw notSupported(); }

    /**
     * Only this object itself can be unwrapped. Any other interface fails with error 6 rather than
     * with a wrapper-specific error.
     */
    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this)) { return this; }
        throw notSupported();
    }

    /**
     * The result set is read-only, so every update, insert, delete and row-state method below
     * fails with error 6.
     */
    public void updateArray(String columnLabel, Array x) throws SQLException { throw notSupported(); }

    public void updateArray(int column, Array x) throws SQLException { throw notSupported(); }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException { throw notSupported(); }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException { throw notSupported(); }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException { throw notSupported(); }

    public void updateAsciiStream(int column, java.io.InputStream x, int length) throws SQLException { throw notSupported(); }

    public void updateAsciiStream(int column, java.io.InputStream x, long length) throws SQLException { throw notSupported(); }

    public void updateAsciiStream(int column, java.io.InputStream x) throws SQLException { throw notSupported(); }

    public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException { throw notSupported(); }

    public void updateBigDecimal(int column, java.math.BigDecimal x) throws SQLException { throw notSupported(); }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException { throw notSupported(); }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException { throw notSupported(); }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException { throw notSupported(); }

    public void updateBinaryStream(int column, java.io.InputStream x, int length) throws SQLException { throw notSupported(); }

    public void updateBinaryStream(int column, java.io.InputStream x, long length) throws SQLException { throw notSupported(); }

    public void updateBinaryStream(int column, java.io.InputStream x) throws SQLException { throw notSupported(); }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException { throw notSupported(); }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws SQLException { throw notSupported(); }

    public void updateBlob(String columnLabel, Blob x) throws SQLException { throw notSupported(); }

    public void updateBlob(int column, java.io.InputStream inputStream, long length) throws SQLException { throw notSupported(); }

    public void updateBlob(int column, java.io.InputStream inputStream) throws SQLException { throw notSupported(); }

    public void updateBlob(int column, Blob x) throws SQLException { throw notSupported(); }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw notSupported(); }

    public void updateBoolean(int column, boolean x) throws SQLException { throw notSupported(); }

    public void updateByte(String columnLabel, byte x) throws SQLException { throw notSupported(); }

    public void updateByte(int column, byte x) throws SQLException { throw notSupported(); }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw notSupported(); }

    public void updateBytes(int column, byte[] x) throws SQLException { throw notSupported(); }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException { throw notSupported(); }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException { throw notSupported(); }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException { throw notSupported(); }

    public void updateCharacterStream(int column, java.io.Reader reader, int length) throws SQLException { throw notSupported(); }

    public void updateCharacterStream(int column, java.io.Reader reader, long length) throws SQLException { throw notSupported(); }

    public void updateCharacterStream(int column, java.io.Reader reader) throws SQLException { throw notSupported(); }

    public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException { throw notSupported(); }

    public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException { throw notSupported(); }

    public void updateClob(String columnLabel, Clob x) throws SQLException { throw notSupported(); }

    public void updateClob(int column, java.io.Reader reader, long length) throws SQLException { throw notSupported(); }

    public void updateClob(int column, java.io.Reader reader) throws SQLException { throw notSupported(); }

    public void updateClob(int column, Clob x) throws SQLException { throw notSupported(); }

    public void updateDate(String columnLabel, Date x) throws SQLException { throw notSupported(); }

    public void updateDate(int column, Date x) throws SQLException { throw notSupported(); }

    public void updateDouble(String columnLabel, double x) throws SQLException { throw notSupported(); }

    public void updateDouble(int column, double x) throws SQLException { throw notSupported(); }

    public void updateFloat(String columnLabel, float x) throws SQLException { throw notSupported(); }

    public void updateFloat(int column, float x) throws SQLException { throw notSupported(); }

    public void updateInt(String columnLabel, int x) throws SQLException { throw notSupported(); }

    public void updateInt(int column, int x) throws SQLException { throw notSupported(); }

    public void updateLong(String columnLabel, long x) throws SQLException { throw notSupported(); }

    public void updateLong(int column, long x) throws SQLException { throw notSupported(); }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException { throw notSupported(); }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException { throw notSupported(); }

    public void updateNCharacterStream(int column, java.io.Reader reader, long length) throws SQLException { throw notSupported(); }

    public void updateNCharacterStream(int column, java.io.Reader reader) throws SQLException { throw notSupported(); }

    public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException { throw notSupported(); }

    public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException { throw notSupported(); }

    public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw notSupported(); }

    public void updateNClob(int column, java.io.Reader reader, long length) throws SQLException { throw notSupported(); }

    public void updateNClob(int column, java.io.Reader reader) throws SQLException { throw notSupported(); }

    public void updateNClob(int column, NClob nClob) throws SQLException { throw notSupported(); }

    public void updateNString(String columnLabel, String nString) throws SQLException { throw notSupported(); }

    public void updateNString(int column, String nString) throws SQLException { throw notSupported(); }

    public void updateNull(String columnLabel) throws SQLException { throw notSupported(); }

    public void updateNull(int column) throws SQLException { throw notSupported(); }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw notSupported(); }

    public void updateObject(String columnLabel, Object x) throws SQLException { throw notSupported(); }

    public void updateObject(int column, Object x, int scaleOrLength) throws SQLException { throw notSupported(); }

    public void updateObject(int column, Object x) throws SQLException { throw notSupported(); }

    public void updateRef(String columnLabel, Ref x) throws SQLException { throw notSupported(); }

    public void updateRef(int column, Ref x) throws SQLException { throw notSupported(); }

    public void updateRow() throws SQLException { throw notSupported(); }

    public void updateRowId(String columnLabel, RowId x) throws SQLException { throw notSupported(); }

    public void updateRowId(int column, RowId x) throws SQLException { throw notSupported(); }

    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw notSupported(); }

    public void updateSQLXML(int column, SQLXML xmlObject) throws SQLException { throw notSupported(); }

    public void updateShort(String columnLabel, short x) throws SQLException { throw notSupported(); }

    public void updateShort(int column, short x) throws SQLException { throw notSupported(); }

    public void updateString(String columnLabel, String x) throws SQLException { throw notSupported(); }

    public void updateString(int column, String x) throws SQLException { throw notSupported(); }

    public void updateTime(String columnLabel, Time x) throws SQLException { throw notSupported(); }

    public void updateTime(int column, Time x) throws SQLException { throw notSupported(); }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw notSupported(); }

    public void updateTimestamp(int column, Timestamp x) throws SQLException { throw notSupported(); }

    /**
     * Reports on the last value read through the base class. Callers use it after a primitive
     * getter, where SQL NULL and 0 or false look the same.
     */
    public boolean wasNull() throws SQLException {
        try { return wasNullEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

}
