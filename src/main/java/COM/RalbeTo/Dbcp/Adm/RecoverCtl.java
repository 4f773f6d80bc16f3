package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBSession;

import java.io.File;

/**
 * Replays the transaction log of a database that was not closed down.
 */
public class RecoverCtl extends AdmServerCtl {

	public RecoverCtl(Administrator adm, AdmDatabaseDisk database) {
		super(adm, database);
	}

	/**
	 * @return true if the log may be deleted
	 */
	public boolean recover(File log) throws DBException {
		DBSession session = makeSession(0);
		session.debugOut = adm.debugOut;
		session.startTransactions(log);
		boolean r = session.transaction.recover();
		if (!session.transaction.prepared.isEmpty())
			adm.prepared.put(catalogCtl, session.transaction.prepared);
		return r;
	}
}
