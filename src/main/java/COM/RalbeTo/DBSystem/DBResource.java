package COM.RalbeTo.DBSystem;

/**
 * A physical resource (a file, or a file cached in memory) shared by the accessors of one table.
 */
public interface DBResource {
	public void attach(DBStnt stnt, DBAccessor acc) throws DBException;
	public void close() throws DBException;
	public boolean closeDown(DBStnt stnt);
	public void delete();
	public void drop(DBStnt stnt, String logicalName) throws DBException;
	public boolean exists();
	public DBImpl getImpl();
	public String getName();
	public boolean isDropped();
	public boolean remove(DBAccessor acc) throws DBException;
	public void setAttach();
}
