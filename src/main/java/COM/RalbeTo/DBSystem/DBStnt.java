package COM.RalbeTo.DBSystem;

/**
 * A statement of a session and the tables it has made (head, linked by DBTable.link).
 */
public class DBStnt {
	public DBSession session;
	public DBStnt chain = null;
	public DBTable head = null;
	public int lockMask = 0;

	public DBStnt(Object session) {
		this.session = (DBSession)session;
	}

	public void checkBreak() throws DBException {
		session.checkBreak();
	}

	/**
	 * Opens the statement once it is made: its tables start before their first row.
	 */
	public void open() throws DBException {
		for (DBTable t = head; t!=null; t = t.link) {
			t.reset();
		}
	}

	/**
	 * Removes the statement's tables.
	 */
	public void remove() throws DBException {
		DBException error = null;
		while (head!=null) {
			try {
				head.remove();
			} catch (DBException e) {
				error = e;
			}
		}
		if (error!=null) {
			throw error;
		}
	}
}
