/*
 * Adapts DbcpConnection to java.sql.Connection. Most JDBC methods call the matching ...Ex method
 * of the superclass and wrap any DbcpException in a JdbcException; the features it lacks throw
 * code 6 (Function not supported, IM001). It also supplies the conversions DbcpStatement depends
 * on: date-time values to and from seven-int arrays, and java.sql.Types codes to and from wire
 * type codes. Statements, result sets and embedded connections come from its factory methods. Both
 * prepareStatement(String) and prepareCall(String) return a JdbcCallableStatement that is prepared
 * at the server before it is handed out.
 */
package COM.RalbeTo.Dbcp;

import COM.RalbeTo.Dbcp.Server.DialogSession;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The driver's java.sql.Connection: each call runs the DbcpConnection ...Ex method and turns a
 * DbcpException into a JdbcException.
 */
public class JdbcConnection extends DbcpConnection implements Connection {

    /**
     * Resource manager id of a server connection (XA); null for a local one.
     */
    public String rmId = null;

    /**
     * Connect option bit 0x10.
     */
    protected boolean connectFlag = false;

    public JdbcConnection(ClientSession sess, int connectId, String[] options,
        String catalogName, ClassCtl classCtl, int transactionIsolation) {
        super(sess, connectId, options, catalogName, classCtl, transactionIsolation);
    }

    /**
     * Field initializers run in the six-argument constructor, after super. The flag is therefore
     * set only after this(...) returns, and while the superclass constructor runs it is still
     * false.
     */
    public JdbcConnection(ClientSession sess, int connectId, String[] options,
        String catalogName, ClassCtl classCtl, int transactionIsolation, boolean connectFlag) {
        this(sess, connectId, options, catalogName, classCtl, transactionIsolation);
        this.connectFlag = connectFlag;
    }

    /**
     * rmId is set last, after the chain, so it stays null until the superclass constructor and
     * both shorter constructors have run.
     */
    public JdbcConnection(ClientSession sess, int connectId, String[] options,
        String catalogName, ClassCtl classCtl, int transactionIsolation, boolean connectFlag,
        String rmId) {
        this(sess, connectId, options, catalogName, classCtl, transactionIsolation, connectFlag);
        this.rmId = rmId;
    }

    /**
     * Returns rather than throws, so callers write "throw notSupported()". Code 6 maps to state
     * IM001 and the message "Function not supported".
     */
    protected static SQLException notSupported() {
        return new JdbcException(DbcpException.exception(6));
    }

    /**
     * Date-time values travel as {year, month, day, hour, minute, second, nanos}; kind 0 is a
     * date (no time), 1 a timestamp, 2 a time (no date). tz is a Calendar or null.
     */
    protected static int[] dateTime(Object value, Object tz, int kind) {
        java.util.Date d;
        if (value instanceof java.util.Date) {
            d = (java.util.Date) value;
        } else {
            // A value that is not a Date is parsed from its trimmed text in the JDBC escape form
            // of its kind: yyyy-mm-dd for a date, hh:mm:ss for a time, and yyyy-mm-dd
            // hh:mm:ss[.f...] for a timestamp. Malformed text throws IllegalArgumentException.
            String s = value.toString().trim();
            d = (kind == 0 ? java.sql.Date.valueOf(s) : kind == 2 ? java.sql.Time.valueOf(s)
                : (java.util.Date) java.sql.Timestamp.valueOf(s));
        }
        // The caller's Calendar is cloned, so setTime leaves it untouched. Its time zone decides
        // which fields are read; with no Calendar the default zone is used.
        Calendar c = (tz instanceof Calendar ? (Calendar) ((Calendar) tz).clone()
            : Calendar.getInstance());
        c.setTime(d);
        // Calendar months are 0-based, hence the +1. A Timestamp keeps its full nanos; any other
        // Date gives milliseconds times 1,000,000.
        int[] dtl = { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
            (d instanceof java.sql.Timestamp ? ((java.sql.Timestamp) d).getNanos()
                : c.get(Calendar.MILLISECOND) * 1000000) };
        // Kind 0 zeroes indexes 3 to 6 (time and nanos), kind 2 zeroes 0 to 2 (the date), and kind
        // 1 has an empty range. For example, Time "13:45:10" becomes {0,0,0,13,45,10,0}.
        for (int i = (kind == 0 ? 3 : 0); i < (kind == 0 ? 7 : kind == 2 ? 3 : 0); ++i) {
            dtl[i] = 0;
        }
        return dtl;
    }

    protected static java.util.Date dateTime(int[] dtl, int scale, Object tz, int kind) {
        Calendar c = (tz instanceof Calendar ? (Calendar) ((Calendar) tz).clone()
            : Calendar.getInstance());
        // Clearing first makes milliseconds and any field not set below zero, not the current
        // time.
        c.clear();
        if (kind == 2) {
            // A time is placed on 1970-01-01 in the calendar's zone; its date fields are ignored.
            c.set(1970, 0, 1, dtl[3], dtl[4], dtl[5]);
        } else {
            c.set(dtl[0], dtl[1] - 1, dtl[2], dtl[3], dtl[4], dtl[5]);
        }
        long t = c.getTimeInMillis();
        // A Date or a Time drops dtl[6]; its milliseconds stay zero after clear().
        if (kind == 0) { return new java.sql.Date(t); }
        if (kind == 2) { return new java.sql.Time(t); }
        java.sql.Timestamp ts = new java.sql.Timestamp(t);
        int nanos = dtl[6];
        // Nanos are cut down to scale digits, with unit = 10^(9 - scale). For example, scale 3 and
        // nanos 123456789 give unit 1000000, and 123456789 - 456789 = 123000000. A negative scale
        // or a scale of 9 or more keeps every digit.
        if (scale >= 0 && scale < 9) {
            int unit = 1;
            for (int i = scale; i < 9; ++i) { unit *= 10; }
            nanos -= nanos % unit;
        }
        ts.setNanos(nanos);
        return ts;
    }

    /**
     * The kind numbers match the subType that DbcpStatement.convert tests on a -64 item: 0 is a
     * date, 2 a time, and any other value a timestamp.
     */
    protected int[] convertDate(Object value, Object tz) { return dateTime(value, tz, 0); }

    protected java.util.Date convertDate(int[] dtl, int scale, Object tz) {
        return dateTime(dtl, scale, tz, 0);
    }

    protected int[] convertTime(Object value, Object tz) { return dateTime(value, tz, 2); }

    protected java.util.Date convertTime(int[] dtl, int scale, Object tz) {
        return dateTime(dtl, scale, tz, 2);
    }

    protected int[] convertTimestamp(Object value, Object tz) { return dateTime(value, tz, 1); }

    protected java.util.Date convertTimestamp(int[] dtl, int scale, Object tz) {
        return dateTime(dtl, scale, tz, 1);
    }

    /**
     * Wire type code of a java.sql.Types code.
     */
    protected int toDbcpType(int type) {
        // All three date-time types share -64, and any type not listed (BIT, BINARY, BLOB, OTHER,
        // ...) goes out as -32. DbcpStatement.convert reads -32 bytes as a possible serialized
        // object.
        switch (type) {
        case Types.BIGINT: return -128;
        case Types.CHAR: return 16;
        case Types.VARCHAR:
        case Types.LONGVARCHAR: return 32;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP: return -64;
        case Types.DECIMAL:
        case Types.NUMERIC: return -80;
        case Types.FLOAT:
        case Types.DOUBLE: return -96;
        case Types.INTEGER: return 112;
        case Types.REAL: return -112;
        case Types.SMALLINT: return 96;
        case Types.TINYINT: return 80;
        default: return -32;
        }
    }

    /**
     * java.sql.Types code of a wire type code.
     */
    protected int fromDbcpType(int type) {
        // The cast to byte lets a code sent sign-extended or as 0..255 match alike: 128 and -128
        // both give BIGINT. The mapping does not round-trip: LONGVARCHAR comes back as VARCHAR,
        // DATE and TIME as TIMESTAMP, NUMERIC as DECIMAL, FLOAT as DOUBLE, and -32 as OTHER.
        switch ((byte) type) {
        case -128: return Types.BIGINT;
        case 16: return Types.CHAR;
        case 32: return Types.VARCHAR;
        case -64: return Types.TIMESTAMP;
        case -80: return Types.DECIMAL;
        case -96: return Types.DOUBLE;
        case 112: return Types.INTEGER;
        case -112: return Types.REAL;
        case 96: return Types.SMALLINT;
        case 80: return Types.TINYINT;
        default: return Types.OTHER;
        }
    }

    /**
     * Auto-commit stays off on this connection (see getAutoCommitEx), so an XA branch's start and
     * end need only an open connection.
     */
    public void controlAutoCommit(boolean autoCommit) throws DbcpException { chkClosed(); }

    /**
     * Sends a request and waits at most timeout ms (0: no limit) for the reply, whatever its op.
     * @return the reply, or null when the server does not answer
     */
    public synchronized LinkMessage request(LinkMessage m, long timeout) throws DbcpException {
        // Synchronized on the connection, so one thread's request and its reply finish before
        // another thread's request starts through this method.
        chkClosed();
        // Only a DialogSession gets the timeout; any other session gets a plain request with no
        // timeout passed on.
        return (sess instanceof DialogSession ? ((DialogSession) sess).request(m, timeout)
            : sess.request(m));
    }

    /**
     * The embedded connection shares this connection's session, connect id, options, catalog and
     * isolation, but uses the given class control.
     */
    public Object makeEmbeddedConnection(ClassCtl classCtl) {
        return new EmbeddedConnection(sess, connectId, options, catalogName, classCtl,
            transactionIsolation);
    }

    /**
     * DbcpStatement.executeEx calls this when the count is negative. m is still positioned at the
     * column arrays that follow the count.
     */
    protected DbcpResultSet makeResultSet(DbcpStatement statement, LinkMessage m) {
        return new JdbcResultSet(statement, m);
    }

    protected DbcpStatement makeStatement() {
        return new JdbcStatement(this);
    }

    public void clearWarnings() throws SQLException {
        try { clearWarningsEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void close() throws SQLException {
        try { closeEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void commit() throws SQLException {
        try { commitEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean getAutoCommit() throws SQLException {
        try { return getAutoCommitEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public String getCatalog() throws SQLException {
        try { return getCatalogEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public int getTransactionIsolation() throws SQLException {
        try { return getTransactionIsolationEx(); }
        catch (DbcpException e) { throw new JdbcException(e); }
    }

    public Map getTypeMap() throws SQLException {
        try { return getTypeMapEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    /**
     * Only the warning that is returned is converted: its message, state and code (as vendor code)
     * go into a new SQLWarning, and nothing is chained to it.
     */
    public SQLWarning getWarnings() throws SQLException {
        try {
            DbcpWarning w = getWarningsEx();
            return w != null ? new SQLWarning(w.getMessage(), w.getSQLState(), w.getCode()) : null;
        } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean isClosed() throws SQLException {
        try { return isClosedEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean isReadOnly() throws SQLException {
        try { return isReadOnlyEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public String nativeSQL(String sql) throws SQLException {
        try { return nativeSQLEx(sql); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void rollback() throws SQLException {
        try { rollbackEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try { setAutoCommitEx(autoCommit); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void setCatalog(String catalog) throws SQLException {
        try { setCatalogEx(catalog); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        try { setReadOnlyEx(readOnly); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        try { setTransactionIsolationEx(level); }
        catch (DbcpException e) { throw new JdbcException(e); }
    }

    public void setTypeMap(Map map) throws SQLException {
        try { setTypeMapEx(map); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    /**
     * Nothing is sent to the server. The connection is valid while it still holds a session, and
     * timeout is checked only for its sign.
     */
    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) { throw new JdbcException(DbcpException.exception(4, "Invalid timeout")); }
        return sess != null;
    }

    public Statement createStatement() throws SQLException {
        // Closed-connection errors surface before a statement is made. The cast relies on
        // makeStatement returning a JdbcStatement.
        try { chkClosed(); } catch (DbcpException e) { throw new JdbcException(e); }
        return (Statement) makeStatement();
    }

    public Statement createStatement(int type, int concurrency) throws SQLException {
        throw notSupported();
    }

    public Statement createStatement(int type, int concurrency, int holdability)
        throws SQLException { throw notSupported(); }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // Plain prepared statements share the callable path, so they too are prepared at the
        // server (op 20) when created.
        return prepareCall(sql);
    }

    public PreparedStatement prepareStatement(String sql, int type, int concurrency)
        throws SQLException { throw notSupported(); }

    public PreparedStatement prepareStatement(String sql, int type, int concurrency,
        int holdability) throws SQLException { throw notSupported(); }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw notSupported();
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw notSupported();
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw notSupported();
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        JdbcCallableStatement s = new JdbcCallableStatement(this);
        // A server refusal becomes a JdbcException, and the half-made statement is not returned.
        try { s.prepare(sql); } catch (DbcpException e) { throw new JdbcException(e); }
        return s;
    }

    public CallableStatement prepareCall(String sql, int type, int concurrency)
        throws SQLException { throw notSupported(); }

    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability)
        throws SQLException { throw notSupported(); }

    /**
     * A new metadata object is made on each call, with no closed check.
     */
    public DatabaseMetaData getMetaData() throws SQLException { return new JdbcDatabaseMetaData(this); }

    public void setHoldability(int holdability) throws SQLException { throw notSupported(); }

    public int getHoldability() throws SQLException { throw notSupported(); }

    public Savepoint setSavepoint() throws SQLException { throw notSupported(); }

    public Savepoint setSavepoint(String name) throws SQLException { throw notSupported(); }

    public void rollback(Savepoint savepoint) throws SQLException { throw notSupported(); }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw notSupported(); }

    public Clob createClob() throws SQLException { throw notSupported(); }

    public Blob createBlob() throws SQLException { throw notSupported(); }

    public NClob createNClob() throws SQLException { throw notSupported(); }

    public SQLXML createSQLXML() throws SQLException { throw notSupported(); }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw notSupported();
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw notSupported();
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // The signature allows only SQLClientInfoException, so code 6 and IM001 are given here
        // directly instead of through notSupported.
        throw new SQLClientInfoException("Function not supported", "IM001", 6, null);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException("Function not supported", "IM001", 6, null);
    }

    public String getClientInfo(String name) throws SQLException { throw notSupported(); }

    public Properties getClientInfo() throws SQLException { throw notSupported(); }

    public void setSchema(String schema) throws SQLException { throw notSupported(); }

    public String getSchema() throws SQLException { throw notSupported(); }

    public void abort(Executor executor) throws SQLException { throw notSupported(); }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw notSupported();
    }

    public int getNetworkTimeout() throws SQLException { throw notSupported(); }

    public Object unwrap(Class iface) throws SQLException {
        // Any class or interface this object is an instance of, such as Connection or
        // DbcpConnection, returns this object; any other gets the code 6 exception.
        if (iface.isInstance(this)) { return this; }
        throw notSupported();
    }

    public boolean isWrapperFor(Class iface) throws SQLException {
        return iface.isInstance(this);
    }
}
