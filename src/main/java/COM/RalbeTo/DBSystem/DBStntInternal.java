package COM.RalbeTo.DBSystem;

/**
 * A statement the engine runs for itself on a session, such as writing back a cache.
 */
public class DBStntInternal extends DBStnt {
	public DBStntInternal(DBSession session) {
		super(session);
	}
}
