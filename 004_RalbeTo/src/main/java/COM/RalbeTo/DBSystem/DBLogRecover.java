package COM.RalbeTo.DBSystem;

import java.util.Hashtable;

/**
 * Redoes the records of a log set into the tables. The log record format is not part of the
 * engine yet (see DBTransaction): a redo reports that the log is not available.
 */
public class DBLogRecover {

	/**
	 * @param tables table per table id, kept over the sets
	 * @param keys row ids per table, kept over the sets
	 */
	public boolean redoLog(int pass, DBStnt stnt, DBLogStream log, Hashtable tables, Hashtable keys,
		int mode) throws DBException {
		throw new DBException(DBException.DBNOTIMPLEMENTED, "transaction log not available");
	}
}
