package COM.RalbeTo.DBSystem;

/**
 * An accessor of a resource: a table, or an index over one.
 */
public interface DBAccessor {
	public DBAccessor getAccessor();
	public DBResource getResource();
	public void setResource(DBResource res);
}
