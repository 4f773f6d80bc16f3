package COM.RalbeTo.DBSystem;

/**
 * A keyed sort, linked to the next sort of a chain.
 */
public interface Sortable {
	public Sortable getLink();
	public Sortable putLink(Sortable link);
	public boolean nextSort(boolean lock) throws DBException;
	public void start(DBStnt stnt, int mode) throws DBException;
	public void stop() throws DBException;
}
