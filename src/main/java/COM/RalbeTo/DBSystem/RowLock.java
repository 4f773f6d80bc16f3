package COM.RalbeTo.DBSystem;

import java.util.Vector;

/**
 * The lock of one row: the sessions holding it (locks, of RowSession) and the count of those
 * waiting. A lock type holds the bits (type & SELF_MASK) >> SHIFT_MASK and lets others hold the
 * bits type & OTHER_MASK.
 */
public class RowLock {
	public TableLock parent;
	public Vector locks = new Vector();
	public int waiting = 0;
	public int ref = 0;
	public int type = 0;
	protected Long id;

	public RowLock(TableLock parent, long id) {
		this.parent = parent;
		this.id = new Long(id);
	}

	public Object getId() {
		return id;
	}

	protected static boolean conflict(int a, int b) {
		return (((a&DBLock.SELF_MASK)>>DBLock.SHIFT_MASK)&~b&DBLock.OTHER_MASK)!=0
			|| (((b&DBLock.SELF_MASK)>>DBLock.SHIFT_MASK)&~a&DBLock.OTHER_MASK)!=0;
	}

	/**
	 * Grants the lock, or enters the session in the wait (DBLock.waiting gives its response).
	 * @return true if granted
	 */
	public synchronized boolean lock(LockSession session, int lockType) {
		RowSession own = null;
		boolean free = true;
		for (int i=0; i<locks.size(); i++) {
			RowSession rs = (RowSession)locks.elementAt(i);
			if (rs.session==session) {
				own = rs;
			} else if (conflict(lockType,rs.type)) {
				free = false;
			}
		}
		if (!free) {
			if (session.waitsFor!=this) {
				ref++;
				session.waitsFor = this;
				session.lockType = lockType;
				session.response(DBLock.waiting(session,this));
			}
			return false;
		}
		if (own!=null) {
			own.type = ((own.type|lockType)&~DBLock.OTHER_MASK)|(own.type&lockType&DBLock.OTHER_MASK);
			own.count++;
		} else {
			own = new RowSession(this,session,lockType);
			locks.addElement(own);
			ref++;
			synchronized (session) {
				if ((lockType&DBLock.LOCK_SINGLE)!=0) {
					own.chain = session.single;
					session.single = own;
				} else {
					own.chain = session.group;
					session.group = own;
				}
			}
		}
		type |= lockType;
		if (session.waitsFor==this) {
			removeWait(session);
			ref--;
			session.locked();
		}
		return true;
	}

	public synchronized void removeWait(LockSession session) {
		DBLock.removeWait(session);
		waiting--;
	}

	/**
	 * Ends a wait on this lock, then grants the sessions still waiting that now fit.
	 */
	public void unlock() {
		synchronized (this) {
			ref--;
		}
		grant();
	}

	protected void grant() {
		Vector waiters = DBLock.waitsForRow(this);
		for (int i=0; i<waiters.size(); i++) {
			LockSession s = (LockSession)waiters.elementAt(i);
			lock(s,s.lockType);
		}
	}

	public String toString() {
		return "RowLock:"+parent.id+"/"+id;
	}
}
