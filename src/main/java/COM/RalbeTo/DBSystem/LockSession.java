/*
 * Tracks one session's row locking. lockRow picks a lock type from the table's kind and the
 * session modes, then asks the shared DBLock tables for the row. complete blocks the calling
 * thread until another thread posts a final response through locked or response. The row entries
 * the session holds sit in two chains, single and group, while waitsFor and flag record what it is
 * waiting on; clear tears all of that down. This object's monitor guards the chains, the response
 * and the wait/notify handshake between complete and setResponse.
 */
package COM.RalbeTo.DBSystem;

import java.io.PrintWriter;

class LockSession {
	final static public int WAITING = 0x0001;
	final static public int DELAYED = 0x0002;
	final static public int DEADLOCKED = 0x0004;
	long id;
	int waitId;
	/* lock session flag values
	 * WAITING and DELAYED bits are cleared once the lock wait ends
	 */
	volatile int flag;
	int lockType;
	int modeBase;
	int modeIndex;
	/**
	 * The row lock this session is queued on; clear hands it back only when WAITING or DELAYED is
	 * set.
	 */
	public RowLock waitsFor;
	public int lockResponse;
	boolean wait;
	/**
	 * Gates notifyAll in setResponse; clear sets it back to true before tearing down.
	 */
	public boolean notify;
	/**
	 * Heads of RowSession lists linked through chain; unlockRow walks single for tables whose mode
	 * has LOCK_SINGLE and group otherwise.
	 */
	RowSession group;
	RowSession single;
	DBTable lockTab;
	DBCtl control;

	public LockSession(DBCtl control,long sessionNo,int mode,int mode2) {
		waitId = 0;
		waitsFor = null;
		notify = true;
		flag = 0;
		this.group = null;
		this.single = null;
		wait = false;
		
		lockTab = null;
		this.control = control;
		id = sessionNo;
		modeBase = mode;
		modeIndex = mode2;
	}

	public void clear(int condition) {
		int waits;
		RowLock waitsFor;
		RowSession group,single;

		// Snapshot and detach waitsFor and both chains under the monitor; the calls on other
		// objects below run after it is released.
		synchronized(this) {
			notify = true;
			if ((flag & (WAITING|DELAYED)) != 0) {
				waitsFor = this.waitsFor;
				this.waitsFor = null;
			}
			else
				waitsFor = null;
			waits = flag;
			// WAITING stays until removeDeadlock has seen this session as a deadlock participant.
			flag &= ~DELAYED;
			single = this.single;
			this.single = null;
			group = this.group;
			this.group = null;
		}
		// A waiting session leaves the row's wait list, a delayed one leaves the DBLock delay list
		// instead, and both unlock the row lock when one was taken.
		if ((waits & WAITING) != 0) {
			if (waitsFor != null) {
				waitsFor.removeWait(this);
				waitsFor.unlock();
			}
		}
		else if ((waits & DELAYED) != 0) {
			DBLock.removeDelay(this);
			if (waitsFor != null)
				waitsFor.unlock();
		}
		while (single != null) {
			single.remove();
			single = single.chain;
		}
		while (group != null) {
			group.remove();
			group = group.chain;
		}
		// When removeDeadlock returns false for a forced rollback the response is posted here;
		// notify is true by now, so a thread blocked in complete wakes with it.
		if (DBLock.removeDeadlock(this,condition) == false &&
		  condition == DBLock.RESP_FORCE_ROLLBACK)
			response(condition);
		flag &= ~WAITING;
	}
	/**
	 * Returns 0 unless the response is 9 (gives 6). Responses 1, 2, 3, 5 and 6 block until 4, 9,
	 * 10 or 11 is posted. The wait ends as 146 on a posted 9, and as 7 on interruption or a posted
	 * 10. Any other value returns at once. lockTab is cleared on every path.
	 */
	public synchronized int complete() {
		int rc;

		rc = 0;
		switch (lockResponse) {
			case DBLock.RESP_FORCE_ROLLBACK:
				rc = DBException.DBROLLBACK;
				break;
			case DBLock.RESP_DEADLOCK_CLEARED:
			case DBLock.RESP_DEADLOCK_WAIT:
			case DBLock.RESP_DEADLOCK_CHECK:
			case DBLock.RESP_DELAY_WAITING:
			case DBLock.RESP_DELAY_DEADLOCK:
				// block until another thread posts a response that wakes waiters
				wait = true;
				try {
					// this.wait releases the monitor so response or locked can post; any other
					// value, or a spurious wakeup, sends the thread back to waiting.
					do {
						this.wait();
					} while (lockResponse != DBLock.RESP_LOCKED && lockResponse != DBLock.RESP_FORCE_ROLLBACK && lockResponse != DBLock.RESP_CANCEL && lockResponse != DBLock.RESP_CLEAR);
					if (lockResponse == DBLock.RESP_FORCE_ROLLBACK)
						rc = DBException.DBFORCEROLLBACK;
				} catch (InterruptedException interrupt) {
					// An interrupt is turned into a cancel so the check below treats it like a
					// posted cancel.
					lockResponse = DBLock.RESP_CANCEL;
				}
				wait = false;
				if (lockResponse == DBLock.RESP_CANCEL)
					rc = DBException.DBCANCEL;
				break;
		}
		lockTab = null;
		return(rc);
	}
	public boolean lockRow(int mode,long tableNo,long rowNo) {
		TableLock tableLock;
		RowLock rowLock;
		boolean locked;

		// Looks up or adds the table entry, then the row entry under it; the table entry is
		// unlocked once the row lock attempt returns.
		tableLock = (TableLock)DBLock.tableLock.findAppend(tableNo);
		rowLock = (RowLock)tableLock.findAppend(rowNo);
		locked = rowLock.lock(this,mode);
		tableLock.unlock();
		return(locked);
	}

	public boolean lockRow(DBTable table,int mode) {
		int lockMode,rowMode;
		boolean lockSuccess;

		lockSuccess = true;
		// Type 1 tables use modeBase and type 2 use modeIndex; any other type gets 0, so no lock
		// is taken and true is returned.
		switch (table.getType()) {
			case 1:
				rowMode = modeBase;
				break;
			case 2:
				rowMode = modeIndex;
				break;
			default:
				rowMode = 0;
			}

		if ((rowMode & mode) != 0) {
			// A LOCK_SINGLE mode always locks as single update; otherwise the mode bits are merged
			// with the LOCK_TAB entry chosen by the low byte of mode, e.g. mode 0x0102 reads
			// LOCK_TAB[2].
			if ((rowMode&DBLock.LOCK_SINGLE) != 0)
				lockType = DBLock.LOCK_SINGLE|DBLock.LOCK_UPDATE;
			else
				lockType = rowMode|DBLock.LOCK_TAB[mode & 0xFF];
			lockTab = table;
			lockSuccess = lockRow(lockType,
					table.getId(), table.getTag());
		}

		return(lockSuccess);
	}
	public void locked() {
		RowSession remove = null;

		synchronized(this) {
			// Posting RESP_LOCKED wakes a thread blocked in complete when notify is set.
			setResponse(DBLock.RESP_LOCKED);
			waitsFor = null;
			flag &= ~(WAITING|DELAYED);
		}
		if (remove != null)
			remove.remove();
	}
	public void publish(PrintWriter out,String title,boolean full) {
		RowSession rowSession;
		String indent;

		if (out == null)
			return;
		out.println(title+toString());
		if (full == true) {
			indent = "      ";
			// One line per held entry, group first and then single: type as five hex digits, row,
			// whether this session owns it, and count.
			for (rowSession = group; rowSession != null; rowSession = rowSession.chain)
				out.println(indent+Value.toHex(rowSession.type,5)+","
				  +rowSession.row+","+(this == rowSession.session)
				  +","+rowSession.count);
			for (rowSession = single; rowSession != null; rowSession = rowSession.chain)
				out.println(indent+Value.toHex(rowSession.type,5)+","
				  +rowSession.row+","+(this == rowSession.session)
				  +","+rowSession.count);
		}
	}
	public synchronized void response(int condition) {
		setResponse(condition);
	}

	public int response(int event,long skip) {
		return(control.response(0,event,skip,new Long(skip)));
	}
	public void setMode(int mode,int mode2) {
		modeBase = mode;
		modeIndex = mode2;
	}
	protected void setResponse(int lockResponse) {
		this.lockResponse = lockResponse;
		// The value is always stored, but only these four wake waiters; notifyAll needs this
		// monitor, which response and locked hold when they call here.
		switch (lockResponse) {
			case DBLock.RESP_LOCKED:
			case DBLock.RESP_FORCE_ROLLBACK:
			case DBLock.RESP_CANCEL:
			case DBLock.RESP_CLEAR:
				if (notify == true)
					notifyAll();
		}
	}
	public String toString() {
		return("<"+id+">["+flag+","+waitId+","+lockResponse+","+
		  waitsFor+"]"+(wait ? "*":""));
	}
	public void unlockRow(DBTable table,boolean unlock) {
		TableLock tableLock;
		long rowNo;
		RowSession current,prev,remove;
		int mode;
		boolean singlePath;

		switch (table.getType()) {
			case 1:
				mode = modeBase;
				break;
			case 2:
				mode = modeIndex;
				break;
			default:
				mode = 0;
			}
		// Nothing happens unless the table's mode has LOCK_SINGLE or the caller asks to unlock;
		// the single chain serves the first case and group the second.
		singlePath = (mode & DBLock.LOCK_SINGLE) != 0;
		if (singlePath == true || unlock == true) {
			// find returns null when no entry exists for the table, and then there is nothing to
			// release.
			tableLock = (TableLock)DBLock.tableLock.find(table.getId());
			if (tableLock != null) {
				rowNo = table.getTag();
				remove = prev = null;
				synchronized(this) {
					current = singlePath ? single:group;
					while (current != null) {
						// Only the first entry for this table lock and row tag is touched: its
						// count drops by one, and at zero it is unlinked here and removed after
						// the monitor is left.
						if (current.row.parent == tableLock &&
						  ((Long)current.row.getId()).longValue() == rowNo) {
							if (--current.count == 0) {
								if (prev != null)
									prev.chain = current.chain;
								else if (singlePath)
									single = current.chain;
								else
									group = current.chain;
								remove = current;
							}
							break;
						}
						else {
							prev = current;
							current = current.chain;
						}
					}
				}
				if (remove != null)
					remove.remove();
				tableLock.unlock();
			}
		}
	}
}
