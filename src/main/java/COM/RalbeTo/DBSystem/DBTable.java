package COM.RalbeTo.DBSystem;

/**
 * A table accessor of a statement: the current row of one table, and the indexes (head) kept
 * with it. The statement's tables are chained by link from DBStnt.head by their makers.
 */
public abstract class DBTable implements Bufferable, DBAccessor, Loadable {
	public DBStnt stnt;
	public KeyedAccess head = null;
	public DBTable link = null;
	public int recLen;
	public int blkLen;
	protected DBImpl impl;
	protected DBMeta meta;
	protected long tag = 0;
	protected boolean appending = false;

	/**
	 * @param parms the statement and the DBImpl of the table
	 */
	public void init(Object[] parms) {
		stnt = (DBStnt)parms[0];
		impl = (DBImpl)parms[1];
		meta = impl.getMeta();
		recLen = meta.recl;
		blkLen = ((DBMetaFile)meta).blkl;
	}

	public abstract void open(int mode) throws DBException;
	public abstract int appendBase(boolean lock) throws DBException;
	public abstract int insertBase() throws DBException;
	public abstract int updateBase() throws DBException;
	public abstract int purgeBase() throws DBException;
	public abstract int fetchBase(long tag, boolean lock) throws DBException;
	public abstract int fetchNext(boolean lock) throws DBException;
	public abstract int reset() throws DBException;
	public abstract void close() throws DBException;

	public int append(boolean lock) throws DBException {
		int rc = appendBase(lock);
		appending = rc==0;
		return rc;
	}

	public int fetch(long tag, boolean lock) throws DBException {
		appending = false;
		int rc = fetchBase(tag,lock);
		if (rc==0) {
			DBSystem.statistics.fetchRow(this,lock ? 1 : 0);
		}
		return rc;
	}

	/**
	 * Stores the row begun by append, or the changes of the current row.
	 */
	public int update() throws DBException {
		if (!appending) {
			return updateBase();
		}
		appending = false;
		return insertBase();
	}

	public boolean exists() {
		return impl.exists();
	}

	public void delete() throws DBException {
		remove();
		impl.delete();
	}

	public long getTag() {
		return tag;
	}

	public long getId() {
		return meta.id.getId();
	}

	public int getType() {
		return meta.id.typeTab;
	}

	public String getName() {
		return impl.getName();
	}

	public DBMeta getMeta() {
		return meta;
	}

	/**
	 * Removes the indexes and this table from its statement.
	 */
	public void remove() throws DBException {
		DBException error = null;
		for (; head!=null; head = head.chain) {
			try {
				head.remove();
			} catch (DBException e) {
				error = e;
			}
		}
		if (stnt.head==this) {
			stnt.head = link;
		} else {
			for (DBTable t = stnt.head; t!=null; t = t.link) {
				if (t.link==this) {
					t.link = link;
					break;
				}
			}
		}
		if (error!=null) {
			throw error;
		}
	}

	public String toString() {
		return getName()+"@"+tag;
	}
}
