/*
 * AdmXABranch is a DBTransaction that carries one XA branch. One constructor restores a prepared
 * branch during recovery. The other builds a separate branch session through a new AdmXAServerCtl
 * linked to the parent's port, and initTransaction then registers the xid in parent.branches.
 * request runs under the branch session's monitor and moves state among ACTIVE, IDLE, SUSPENDED,
 * PREPARED, HEURISTIC and ABORT, answering in msg.id. While a caller works in the branch,
 * saveBaseSession points the caller's session at this transaction and its lock session, and
 * restoreBaseSession puts the originals back. closeXid unregisters the branch and either removes
 * its session or hands it to the parent.
 */
package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.Catalog;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBImplLog;
import COM.RalbeTo.DBSystem.DBLock;
import COM.RalbeTo.DBSystem.DBLog;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.DBTransaction;
import COM.RalbeTo.Dbcp.DbcpXidInternal;
import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.ServerCtl;

import java.io.File;
import java.util.Enumeration;
import java.util.NoSuchElementException;

class AdmXABranch extends DBTransaction {
	public final static int INITIAL = 0;
	public final static int ACTIVE = 1;
	public final static int IDLE = 2;
	public final static int SUSPENDED = 3;
	public final static int PREPARED = 4;
	public final static int HEURISTIC = 5;
	public final static int CLOSED = 6;
	public final static int ABORT = 7;
	public final static int ROLLBACKONLY = 8;
	protected AdmXACtl parent;
	protected DbcpXidInternal xid;
	protected int state = INITIAL;
	protected boolean recovery;
	/**
	 * request compares a caller's catalog monitor with this one and refuses a mismatch with code
	 * 28.
	 */
	protected Object catalog;
	/**
	 * The caller session's own lock session and transaction, kept while it runs the branch so
	 * restoreBaseSession can put them back.
	 */
	protected Object saveLockSession;
	protected DBTransaction saveTransaction;
	protected DBSession baseSession = null;
	/**
	 * Set only by closeAll; until then, endLog refuses commit and rollback.
	 */
	protected boolean remove = false;

// branch restored in prepared state during recovery
public AdmXABranch(AdmXACtl parent, DbcpXidInternal branchXid,
                   DBSession session) {
	this.parent = parent;
	this.xid = branchXid;
	// A recovered branch starts PREPARED with no base session, so request accepts function 9 or 10
	// for it, or 11 once abort has made it HEURISTIC.
	recovery = true;
	state = PREPARED;
	this.session = session;
	this.catalog = this.session.control.getCatalogMonitor();
	return;
}

public AdmXABranch(AdmXACtl parent, DbcpXidInternal branchXid,
                   DBSession session, LinkMessage startMsg) 
					throws DBException {
	this.parent = parent;
	// A branch session is built only for a caller that is not in an active transaction; otherwise
	// none is built here and initTransaction answers 32.
	if (session != null&&
	    !session.transaction.active) {
		AdmXAServerCtl xaCtl =
			new AdmXAServerCtl(this.parent.adm, ++this.parent.linkId);
		xaCtl.branch = this;
		this.parent.port.makeLink(this, xaCtl);
		xaCtl.setCatalog(null, ((ServerCtl)session.control).catalogCtl);
		this.session = xaCtl.makeSession(session.cacheMode);
		this.session.privileges = 2096896;
		// The branch session runs this transaction as its statement, and its lock session comes
		// from the caller's control, keyed by the new session id.
		this.session.transaction = this;
		this.session.addStnt(this);
		this.session.lockSession =
			session.control.setLogLock(this, this.session.id);
		// When administrator flag 5 equals 2, a log from getLogFile is attached; if attaching
		// fails, the branch runs without that log.
		if (this.parent.adm.getFlag(5) ==
		    2) {
			File log =
				this.parent.adm.getLogFile(xaCtl.catalogCtl, 1);
			if (log != null) 
				try {
					attachLog(new DBImplLog(this, log, 
								  1),
							  32768, 0, 
							  false);
				} catch (DBException dbex) { }
		}
		open();
		this.catalog = this.session.control.getCatalogMonitor();
	}
	initTransaction(branchXid, session, startMsg);
	return;
}

protected void abort() {
	session.tracel(0, 0, "abort() state was " + state);
	synchronized (session) {
		// A PREPARED branch becomes HEURISTIC and any other becomes ABORT; callers waiting in
		// function 2 are woken.
		state = (state == PREPARED)?HEURISTIC:ABORT;
		session.notifyAll();
	}
	return;
}

protected void closeAll() {
	session.tracel(0, 0, "closeAll() branchSession=" + session);
	// the session's removal commits its transaction, which endLog allows only now
	remove = true;
	((AdmXAServerCtl)session.control).remove();
	return;
}

/**
 * Does nothing once the branch is CLOSED. A caller session that still runs the branch (one
 * aborted while ACTIVE) gets its own transaction back. The caller must hold the session monitor,
 * because notifyAll throws IllegalMonitorStateException otherwise.
 */
protected void closeXid() {
	if (state != CLOSED) {
		session.control.log(0, Catalog.LOG_SESSION_END, 0,
				    (this.recovery ?"XA Recovery ":"") + 
				    this.xid);
		this.parent.branches.remove(this.xid);
		restoreBaseSession();
		state = CLOSED;
		session.notifyAll();
		// Recovered branches are torn down through closeAll; others go back to the parent through
		// put.
		if (recovery) 
			closeAll();
		else 
			parent.put(this);
	}
	return;
}

/**
 * Calls the inherited endLog directly, bypassing this class's remove check, so request can commit
 * or roll back before closeAll. If that call throws, the locks are not cleared.
 */
protected void endLock(int logAction) throws DBException {
	super.endLog(logAction);
	if (session.lockSession != null) 
		DBLock.clear(session.lockSession, logAction);
	return;
}

/**
 * Commit and rollback are accepted only once remove is set. Any other command on an active branch
 * first marks it ABORT, or HEURISTIC if prepared.
 */
public boolean endLog(int cmd) throws DBException {
	session.tracel(0, 0, "endLog*(" + cmd + ") active=" + active);
	switch (cmd) {
	case DBSession.TRANSACTION_COMMIT:
	case DBSession.TRANSACTION_ROLLBACK:
		if (!remove) 
			throw new DBException(DBException.DBXATRANSACTION, "");
		break;
	default:
		if (active) 
			abort();
	}
	return  super.endLog(cmd);
}

protected void initTransaction(DbcpXidInternal branchXid,
                               DBSession session, LinkMessage startMsg) {
	if (this.session == null) 
		this.parent.adm.trace("initTransaction(" + branchXid +
				      "," + session + ") branchSession=" + 
				      this.session);
	else 
		this.session.tracel(0, 0, "initTransaction(" + branchXid +
				    "," + session + ") branchSession=" + 
				    this.session);
	// Cleared here so that closeXid hands this branch back through parent.put rather than
	// closeAll.
	this.recovery = false;
	int rc;
	if (session == null) 
		rc = 32;
	else if (session.transaction.active) 
		rc = 32;
	else {
		this.xid = branchXid;
		rc = 0;
		state = ACTIVE;
		saveBaseSession(session);
		this.session.control.log(0, Catalog.LOG_SESSION_START, 
					 0, this.xid);
		this.parent.branches.put(this.xid, this);
	}
	// The answer goes back in startMsg.id: 0 for a started branch, and 32 when the caller is null
	// or already in an active transaction.
	startMsg.id = rc;
	startMsg.clear();
	return;
}

/**
 * When nothing is logged yet, nextLog runs and each log is started. Every log then gets a record
 * with the format id, global id and branch qualifier, and everything is flushed before the prepare
 * is logged. Returns true.
 */
public boolean prepare() throws DBException {
	if (!active) 
		nextLog();
	byte[][] xidBuffer =
		{
		xid.getGlobalTransactionId(), xid.getBranchQualifier()
		};
	Enumeration en = logs.elements();
	while (en.hasMoreElements()) 
		try {
			DBLog log = (DBLog)en.nextElement();
			if (!active) 
				log.startLog(trans, 0);
			log.logCtl(40972, xid.getFormatId(), 0, 
				   xidBuffer, curSequence);
		} catch (NoSuchElementException ex) { }
	active = true;
	flushLog(0, Long.MAX_VALUE);
	DBSystem.flushLog(session);
	this.session.control.log(0, Catalog.LOG_TRANS_PREPARE, 
				 trans, xid);
	return  active;
}

/**
 * Marks the branch active under the given transaction number and logs the recovery.
 */
public void recoverLog(long trans) {
	this.trans = trans;
	active = true;
	this.session.control.log(0, Catalog.LOG_TRANS_RECOVER, 
				 trans, this.xid);
	return;
}

public void remove() throws DBException {
	super.remove();
	return;
}

// drives the branch state machine; the result code is returned in msg.id
public LinkMessage request(LinkMessage msg, DBSession branchSession) {
	synchronized (this.session) {
		int rc = 0;
		int function = msg.id;
		this.session.tracel(0, 0, "AdmXABranch request(" + msg + ")" + 
				    " state=" + state + " ... " + branchSession + 
				    " ... " + this.baseSession);
		msg.clear();
		// A caller from another catalog gets 28 before the function code is examined.
		if (branchSession != null&&
		    catalog != branchSession.control.getCatalogMonitor()) 
			 rc = 28;
		else 
			switch (function) {
			// Unless the caller is already the base session, function 2 waits while the branch is
			// ACTIVE; an interruption ends the wait and the state is checked as it stands.
			case 2:
				if (branchSession != baseSession) 
					try {
						while (state == ACTIVE) 
							this.session.wait();
					} catch (InterruptedException ex) { }
				if (state == IDLE&&
				    branchSession != null) {
					state = ACTIVE;
					saveBaseSession(branchSession);
				} else if (state == ABORT) {
					rc = 28;
					closeXid();
				} else {
					rc = 27;
				}
				break;
			// Function 3 takes over only a SUSPENDED branch.
			case 3:
				if (state == SUSPENDED&&
				    branchSession != null) {
					state = ACTIVE;
					saveBaseSession(branchSession);
				} else if (state == ABORT) {
					rc = 28;
					closeXid();
				} else {
					rc = 27;
				}
				break;
			// Functions 4 and 6 detach the caller from an ACTIVE or SUSPENDED branch, leave it
			// IDLE and wake waiters.
			case 4:
			case 6:
				if (state == ACTIVE||
				    state == SUSPENDED) {
					state = IDLE;
					restoreBaseSession();
					// end with failure rolls the work back at once; the branch then answers 30
					if (function == 6) {
						try {
							endLock(DBSession.TRANSACTION_ROLLBACK);
						} catch (DBException dbex) {
							rc = 29;
						}
						state = ABORT;
					}
					this.session.notifyAll();
				} else if (state == ABORT) {
					rc = 28;
					closeXid();
				} else {
					rc = 27;
				}
				break;
			// Function 5 suspends only an ACTIVE branch, also detaching the caller.
			case 5:
				if (state == ACTIVE) {
					state = SUSPENDED;
					restoreBaseSession();
				} else if (state == ABORT) {
					rc = 28;
					closeXid();
				} else {
					rc = 27;
				}
				break;
			// With logged work, the branch is prepared. With none, only a prepare record is
			// logged, the branch closes at once and the reply carries the integer 1. A failed
			// prepare answers 29 and leaves the state unchanged.
			case 7:
				if (state == IDLE||
				    state == SUSPENDED) {
					try {
						if (active) {
							prepare();
							state = PREPARED;
						} else {
							this.session.control.log(0, 
								    Catalog.LOG_TRANS_PREPARE, 
								    trans, 
								    this.xid);
							closeXid();
							msg.putData((byte)112 , (byte)0, 
									new Integer(1), 
									0);
						}
					} catch (DBException ex) {
						rc = 29;
					}
				} else if (state == ABORT) {
					rc = 30;
					closeXid();
				} else {
					rc = 27;
				}
				break;
			// Function 8 commits an IDLE or SUSPENDED branch without a prepare; closeXid runs even
			// if the commit fails with 29.
			case 8:
				if (state == IDLE||
				    state == SUSPENDED) {
					try {
						endLock(DBSession.TRANSACTION_COMMIT);
					   } catch (DBException dbex) {
						rc = 29;
					}
					closeXid();
				} else if (state == ABORT) {
					rc = 30;
					closeXid();
				} else {
					rc = 27;
				}
				break;
			// Function 9 commits only a PREPARED branch; a HEURISTIC branch answers 26 and stays
			// open.
			case 9:
				if (state == PREPARED) {
					try {
						endLock(DBSession.TRANSACTION_COMMIT);
					   } catch (DBException dbex) {
						rc = 29;
					}
					closeXid();
				} else if (state == HEURISTIC) 
					rc = 26;
				else {
					rc = 27;
				}
				break;
			// Function 10 rolls back from IDLE, PREPARED or SUSPENDED, closing the branch even if
			// the rollback fails.
			case 10:
				if (state == IDLE||
				    state == PREPARED||
				    state == SUSPENDED) {
					try {
						endLock(DBSession.TRANSACTION_ROLLBACK);
					   } catch (DBException dbex) {
						rc = 29;
					}
					closeXid();
				} else if (state == HEURISTIC) 
					rc = 26;
				else if (state == ABORT) {
					rc = 30;
					closeXid();
				} else {
					 rc = 27;
				}
				break;
			// Function 11 closes only a HEURISTIC branch.
			case 11:
				if (state == HEURISTIC) 
					closeXid();
				else {
					rc = 27;
				}
				break;
			// Unknown function codes answer 0 and leave the state unchanged.
			default:
				break;
			}
		msg.id = rc;
		this.session.tracel(0, 0, "AdmXABranch response(" + function + "," + 
				    msg + ")" + " state=" + state + " ... " + 
				    this.session);
		return  msg;
	}
}

/**
 * Does nothing without a base session, so closeXid can call it after the caller has already been
 * detached.
 */
protected void restoreBaseSession() {
	if (this.baseSession != null) {
		this.baseSession.lockSession = saveLockSession;
		this.baseSession.transaction = saveTransaction;
		this.baseSession = null;
	}
	return;
}

/**
 * Saves the caller's transaction and lock session, then swaps in the branch's own, and copies the
 * caller's user, catalog and database into the branch session. Each call must be paired with
 * restoreBaseSession before the next one, or the saved originals are overwritten.
 */
protected void saveBaseSession(DBSession baseSession) {
	this.baseSession = baseSession;
	this.saveLockSession = this.baseSession.lockSession;
	this.saveTransaction = this.baseSession.transaction;
	this.baseSession.transaction = this;
	this.baseSession.lockSession = session.lockSession;
	session.currentUser = this.baseSession.currentUser;
	session.userCatalog = this.baseSession.userCatalog;
	session.userDatabase = this.baseSession.userDatabase;
	session.catalogName = this.baseSession.catalogName;
	session.database = this.baseSession.database;
	return;
}
}
