package COM.RalbeTo.DBSystem;

/**
 * One log file of a transaction: a chain of records from startLog to the end of the transaction.
 */
public interface DBLog {
	/**
	 * Begins the records of a transaction.
	 * @param mode added to the mode of the log in the start record
	 */
	public void startLog(long trans, int mode) throws DBException;

	/**
	 * Logs a control record: its code (op and flags), two control values and data items.
	 */
	public void logCtl(int code, int ctl1, long ctl2, byte[][] data, long sequence) throws DBException;
}
