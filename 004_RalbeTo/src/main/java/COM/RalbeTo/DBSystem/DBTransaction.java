package COM.RalbeTo.DBSystem;

/**
 * The transaction of a session and its log. Writing, flushing and ending the log are not part of
 * the engine yet: a session that starts transactions gets an error rather than unlogged work.
 */
public class DBTransaction extends DBStnt {
	public boolean active = false;

	public DBTransaction() {
		super(null);
	}

	protected DBException noLog() {
		return new DBException(DBException.DBNOTIMPLEMENTED,"transaction log not available");
	}

	public void open() throws DBException {
		throw noLog();
	}

	public boolean endLog(int how) throws DBException {
		throw noLog();
	}

	public void log(DBTable table, int mode) throws DBException {
		throw noLog();
	}

	/**
	 * Logs a control entry (code, log id, table id and its data).
	 */
	public void logCtl(int code, int logId, long id, byte[][] data) throws DBException {
		throw noLog();
	}

	public void flushLog(long sequence) throws DBException {
		throw noLog();
	}
}
