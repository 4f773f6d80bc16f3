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
