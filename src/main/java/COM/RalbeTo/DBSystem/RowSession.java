package COM.RalbeTo.DBSystem;

/**
 * One session's hold on a row lock, counted (count) and chained on the session (chain).
 */
public class RowSession {
	public RowLock row;
	public LockSession session;
	public int type;
	public int count = 1;
	public RowSession chain = null;

	public RowSession(RowLock row, LockSession session, int type) {
		this.row = row;
		this.session = session;
		this.type = type;
	}

	/**
	 * Releases the row, then grants its waiters.
	 */
	public void remove() {
		synchronized (row) {
			if (row.locks.removeElement(this)) {
				row.ref--;
			}
			if (row.locks.isEmpty()) {
				row.type = 0;
			}
		}
		row.grant();
	}
}
