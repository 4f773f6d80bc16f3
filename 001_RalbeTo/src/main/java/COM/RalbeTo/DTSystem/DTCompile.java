package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBSession;

/**
 * The SQL compiler of a session.
 */
public class DTCompile extends DTSystem {
	public DTCompile(DBSession session) {
		super(session);
	}
}
