package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.Dbcp.Server.ServerCtl;

/**
 * The control of a session the server itself runs on one of its databases (close down,
 * recovery).
 */
public class AdmServerCtl extends ServerCtl {
	protected DBSession session = null;

	public AdmServerCtl(Administrator adm, AdmDatabaseDisk database) {
		super(adm, 0L);
		setCatalog(null, database);
	}

	protected AdmServerCtl(Administrator adm, long linkId) {
		super(adm, linkId);
	}

	/**
	 * @param mode the cache mode
	 */
	public DBSession makeSession(int mode) throws DBException {
		session = new DBSession();
		session.control = this;
		session.connect(mode);
		return session;
	}

	public void remove() throws DBException {
		try {
			if (session != null)
				session.remove();
		} finally {
			session = null;
			dereference();
		}
	}
}
