package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.DBException;

/**
 * The control of an XA branch's own session.
 */
public class AdmXAServerCtl extends AdmServerCtl {
	AdmXABranch branch = null;

	public AdmXAServerCtl(Administrator adm, long linkId) {
		super(adm, linkId);
	}

	/**
	 * A failure to end the session is logged, not thrown.
	 */
	public void remove() {
		try {
			super.remove();
		} catch (DBException e) {
			fail(e);
		}
	}
}
