package COM.RalbeTo.DBSystem;

/**
 * A cache row bound to a session: its object values are read as locators of that session.
 */
public class DBCacheRowTable extends DBCacheRow {
	public DBSession session;

	public DBCacheRowTable(DBCacheFile impl, long newLogPtr, long newPhyPtr, DBSession session) {
		super(impl,newLogPtr,newPhyPtr);
		this.session = session;
	}

	public Value getValue(byte typeNo, int colPtr, int refPtr) {
		return getValue(session,typeNo,colPtr,refPtr);
	}
}
