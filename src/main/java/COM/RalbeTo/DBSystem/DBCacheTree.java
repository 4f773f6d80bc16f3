package COM.RalbeTo.DBSystem;

/**
 * An index kept in memory: its rows are DBCacheRowTree entries in key order, over the rows of
 * the cache file of the table (the reference resource).
 */
public class DBCacheTree extends DBCacheFile implements DBTreeResource {
	protected DBResource reference = null;

	public synchronized void attach(DBStnt stnt, DBAccessor acc) throws DBException {
		accessors.attach(acc);
	}

	public void setReferenceResource(DBResource res) {
		reference = res;
	}

	/**
	 * The index of a dropped table is dropped with it.
	 */
	public synchronized boolean isDropped() {
		return super.isDropped() || (reference!=null && reference.isDropped());
	}
}
