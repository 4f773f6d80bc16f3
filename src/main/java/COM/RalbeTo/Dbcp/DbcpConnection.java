/*
 * Base connection over a client session. It records the local time-zone offset, a class control
 * used to serialize objects, and a fixed transaction isolation, and it sends commit, rollback and
 * close as request and reply messages. A null session marks the connection as closed, and most
 * methods call chkClosed first. Subclasses supply the type mapping, the date and time conversions,
 * the statements and the result sets. The setters accept only the values the getters already
 * report, and setTypeMapEx always throws.
 */
package COM.RalbeTo.Dbcp;

import java.sql.Types;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

public abstract class DbcpConnection extends DbcConnect implements DbcpClose {

    public static final DbcpTypeRef[] typeRefs = {
        new DbcpTypeRef(Types.BLOB),
        new DbcpTypeRef(Types.CLOB),
        new DbcpTypeRef(Types.REF),
        new DbcpTypeRef(Types.ARRAY),
        new DbcpTypeRef(Types.STRUCT)
    };

    /**
     * Shared by all connections; DbcpPreparedStatement uses it to wrap text and bytes bound to
     * CLOB and BLOB parameters.
     */
    public static DbcpBlobClob blobClob = new DbcpBlobClob();

    public int timeZone;
    public ClassCtl classCtl = null;
    protected int transactionIsolation;
    protected DbcpHook hook = null;

    public DbcpConnection(ClientSession sess, int connectId, String[] options,
        String catalogName, ClassCtl classCtl, int transactionIsolation) {
        super(sess, connectId, options, catalogName);
        // If no class control is passed, a client one is tried. If its construction fails,
        // classCtl stays null and binding objects later fails with error 501.
        if (classCtl == null) {
            try { classCtl = new ClientClassCtl(); }
            catch (Throwable t) { }
        }
        this.classCtl = classCtl;
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // Seconds to add to local time to get UTC, fixed at construction: the offset in
        // milliseconds for the current date and time, DST included, negated and divided by 1000.
        // For UTC+2 the offset is 7200000 ms, giving -7200.
        timeZone = -tz.getOffset(cal.get(Calendar.ERA), cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.DAY_OF_WEEK), ((cal.get(Calendar.HOUR_OF_DAY) * 60
            + cal.get(Calendar.MINUTE)) * 60 + cal.get(Calendar.SECOND)) * 1000
            + cal.get(Calendar.MILLISECOND)) / 1000;
        if (!ServerIndirect.checkConnection()) {
            // closeInternal hands this connection back to resetConnection when the session ends.
            ServerIndirect.setConnection(this); // only affects 1st when multiple
        }
        this.transactionIsolation = transactionIsolation;
    }

    protected void chkClosed() throws DbcpException {
        if (sess == null) { throw DbcpException.exception(28); }
    }

    public void clearWarningsEx() throws DbcpException { chkClosed(); }

    public synchronized void closeEx() throws DbcpException {
        closeInternal();
    }

    /**
     * Does nothing once sess is null, so a second close or a finalize after close sends no
     * request. The hook field is cleared before reset runs, and any error from reset is ignored so
     * it cannot stop the close.
     */
    void closeInternal() throws DbcpException {
        if (sess != null) {
	    DbcpHook h = hook;
	    hook = null;
	    if (h != null) {
                try { h.reset(); }
                catch (Throwable e) { }
            }
            // The close request must go out before sess is removed and cleared, which happens
            // even when the request fails.
            try {
                request(newMessage((short) 18, connectId), (short) 19);
            } finally {
                sess.remove();
                sess = null;
                ServerIndirect.resetConnection(this);
            }
        }
    }

    public synchronized void commitEx() throws DbcpException {
        chkClosed();
        LinkMessage m = request(newMessage((short) 8, 0), (short) 9);
        // A reply id other than 0 reports a server error, which is turned into an exception built
        // from the message.
        if (m.id != 0) { throw DbcpException.exception(m); }
    }

    protected abstract int[] convertDate(Object value, Object tz);

    protected abstract java.util.Date convertDate(int[] dtl, int scale, Object tz);

    protected abstract int[] convertTime(Object value, Object tz);

    protected abstract java.util.Date convertTime(int[] dtl, int scale, Object tz);

    protected abstract int[] convertTimestamp(Object value, Object tz);

    protected abstract java.util.Date convertTimestamp(int[] dtl, int scale, Object tz);

    public void finalize() throws DbcpException {
        closeInternal();
    }

    protected abstract int fromDbcpType(int type);

    public boolean getAutoCommitEx() throws DbcpException {
        chkClosed();
        // Auto-commit is never on, which matches setAutoCommitEx refusing true.
        return false;
    }

    public String getCatalogEx() throws DbcpException {
        chkClosed();
        return catalogName;
    }

    public int getTransactionIsolationEx() throws DbcpException {
        chkClosed();
        return transactionIsolation;
    }

    /**
     * Returns a new, empty table on each call and does not check whether the connection is closed.
     */
    public Map getTypeMapEx() throws DbcpException { return new Hashtable(); }

    public DbcpWarning getWarningsEx() throws DbcpException {
        chkClosed();
        return null;
    }

    public boolean isClosedEx() throws DbcpException { return sess == null; }

    public boolean isReadOnlyEx() throws DbcpException {
        chkClosed();
        return false;
    }

    public abstract Object makeEmbeddedConnection(ClassCtl classCtl);

    protected abstract DbcpResultSet makeResultSet(
        DbcpStatement statement, LinkMessage m);

    protected abstract DbcpStatement makeStatement();

    public String nativeSQLEx(String sql) throws DbcpException {
        chkClosed();
        return sql;
    }

    public synchronized void rollbackEx() throws DbcpException {
        chkClosed();
        LinkMessage m = request(newMessage((short) 10, 0), (short) 11);
        if (m.id != 0) { throw DbcpException.exception(m); }
    }

    public synchronized void setAutoCommitEx(boolean autoCommit) throws DbcpException {
        chkClosed();
        if (autoCommit) { throw DbcpException.exception(6); }
    }

    public void setCatalogEx(String catalog) throws DbcpException {
        chkClosed();
        // Only the connection's own catalog is accepted, compared ignoring case; a null catalog
        // throws NullPointerException.
        if (!catalog.equalsIgnoreCase(catalogName)) {
            throw DbcpException.exception(4,
                "Undefined Catalog");
        }
    }

    public void setReadOnlyEx(boolean readOnly) throws DbcpException {
        chkClosed();
        if (readOnly) { throw DbcpException.exception(6); }
    }

    public void setTransactionIsolationEx(int level) throws DbcpException {
        chkClosed();
        // The isolation level is fixed at construction. Asking for the same level does nothing,
        // and any other level throws.
        if (level != transactionIsolation) {
            throw DbcpException.exception(6);
        }
    }

    public void setTypeMapEx(Map map) throws DbcpException {
        throw DbcpException.exception(6);
    }

    protected abstract int toDbcpType(int type);

}
