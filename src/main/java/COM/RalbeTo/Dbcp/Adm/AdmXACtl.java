package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.Dbcp.DbcpXid;
import COM.RalbeTo.Dbcp.DbcpXidInternal;
import COM.RalbeTo.Dbcp.LinkMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The XA service (op 50) of a port: start (1) opens a branch for the xid, recover (12) lists the
 * prepared and heuristically ended ones, the other functions go to the xid's branch. The result
 * code is returned in the reply's id (28 unknown xid, 31 xid already known).
 */
class AdmXACtl {
	public Administrator adm;
	public AdmPort port;
	public long linkId = 0;
	public Hashtable branches = new Hashtable();
	protected Vector free = new Vector();

	AdmXACtl(AdmPort port) {
		this.port = port;
		this.adm = port.adm;
	}

	/**
	 * Keeps a closed branch, with its session, for a later start on the same catalog.
	 */
	synchronized void put(AdmXABranch branch) {
		free.addElement(branch);
	}

	/**
	 * Restores the branches that the recovery of the port's databases kept prepared, each on its
	 * own session holding its log chain until commit or rollback ends it.
	 */
	void restore() throws AdmException {
		for (int i = 0; i < port.databases.size(); i++) {
			Object database = port.databases.elementAt(i);
			Vector prepared = (Vector) adm.prepared.remove(database);
			for (int j = 0; prepared != null && j < prepared.size(); j++) {
				Object[] p = (Object[]) prepared.elementAt(j);
				byte[][] id = (byte[][]) p[2];
				AdmXAServerCtl ctl = new AdmXAServerCtl(adm, ++linkId);
				ctl.setCatalog(null, database);
				try {
					DBSession session = ctl.makeSession(adm.cacheMode);
					AdmXABranch branch = new AdmXABranch(this, new DbcpXidInternal(
						new DbcpXid(((Integer) p[1]).intValue(), id[0], id[1])), session);
					ctl.branch = branch;
					session.transaction = branch;
					session.addStnt(branch);
					session.lockSession = ctl.setLogLock(branch, session.id);
					branch.resumeLog(((Long) p[3]).longValue());
					branches.put(branch.xid, branch);
				} catch (DBException e) {
					ctl.remove();
					throw new AdmException(4, e);
				}
			}
		}
	}

	/**
	 * @return true if a branch on the database is prepared
	 */
	boolean isPrepared(Object database) {
		for (Enumeration e = branches.elements(); e.hasMoreElements(); ) {
			AdmXABranch branch = (AdmXABranch) e.nextElement();
			if (branch.state == AdmXABranch.PREPARED && ((AdmXAServerCtl) branch.session.control).catalogCtl == database)
				return true;
		}
		return false;
	}

	LinkMessage request(LinkMessage msg, DBSession session) {
		int function = msg.id;
		DbcpXid x = DbcpXid.getXid(msg);
		DbcpXidInternal xid = (x != null? new DbcpXidInternal(x): null);
		if (function == 12) {
			msg.clear();
			msg.id = 0;
			for (Enumeration e = branches.elements(); e.hasMoreElements(); ) {
				AdmXABranch branch = (AdmXABranch) e.nextElement();
				if (branch.state == AdmXABranch.PREPARED || branch.state == AdmXABranch.HEURISTIC)
					DbcpXid.putXid(msg, branch.xid);
			}
			return msg;
		}
		if (function != 1) {
			AdmXABranch branch = (xid != null? (AdmXABranch) branches.get(xid): null);
			if (branch != null)
				return branch.request(msg, session);
			msg.clear();
			msg.id = 28;
			return msg;
		}
		synchronized (this) {
			if (xid == null || branches.get(xid) != null) {
				msg.clear();
				msg.id = (xid == null? 34: 31);
				return msg;
			}
			for (int i = 0; session != null && i < free.size(); i++) {
				AdmXABranch branch = (AdmXABranch) free.elementAt(i);
				if (branch.catalog == session.control.getCatalogMonitor()) {
					free.removeElementAt(i);
					branch.initTransaction(xid, session, msg);
					return msg;
				}
			}
			try {
				new AdmXABranch(this, xid, session, msg);
			} catch (DBException e) {
				msg.clear();
				msg.id = 29;
			}
			return msg;
		}
	}
}
