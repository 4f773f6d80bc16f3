package COM.RalbeTo.DBSystem;

/**
 * An index kept in memory over the rows of another resource.
 */
public interface DBTreeResource extends DBResource {
	public void setReferenceResource(DBResource res);
}
