package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBUserCatalog;

/**
 * The SQL system of a session: its catalog, and the analyser of the statements compiled in it.
 */
public class DTSystem extends DBUserCatalog {
	public DTSystem(DBSession session) {
		super(session);
	}
}
