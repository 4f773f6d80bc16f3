package COM.RalbeTo.DBSystem;

import COM.RalbeTo.Dbcp.ClientSession;

import java.io.PrintWriter;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * locking implementation.
 * This is the primary entry point to the locking system.
 *
 */
public class DBLock {

    /**
     * lock mode for single session isolation.
     */
    public final static int LOCK_SINGLE = 0x00010000;

    /**
     * basic isolation mode.
     */
    public final static int LOCK_BASIC = 0x00020000;

    /**
     * full isolation mode.
     */
    public final static int LOCK_FULL = 0x00040000;

    /**
     * response to the other participants when a deadlock has been resolved.
     */
    public final static int RESP_DEADLOCK_CLEARED = 1;

    /**
     * notification to a waiting session that it participates in a newly
     * detected deadlock.
     */
    public final static int RESP_DEADLOCK_WAIT = 2;

    /**
     * resolution of a deadlock condition.
     * this session has been determined to be a deadlock participant.
     */
    public final static int RESP_DEADLOCK_CHECK = 3;

    /**
     * resolution when already holding the lock.
     */
    public final static int RESP_LOCKED = 4;

    /**
     * response when the session has been queued to wait for the lock.
     */
    public final static int RESP_DELAY_WAITING = 5;

    /**
     * response when a deadlock is being resolved and the session has been
     * delayed until the resolution completes.
     */
    public final static int RESP_DELAY_DEADLOCK = 6;

    /**
     * clear response for a commit.
     */
    public final static int RESP_COMMIT = 7;

    /**
     * clear response for a rollback.
     */
    public final static int RESP_ROLLBACK = 8;

    /**
     * clear response for a rollback forced on the session.
     */
    public final static int RESP_FORCE_ROLLBACK = 9;

    /**
     * response for a cancel operation.
     */
    public final static int RESP_CANCEL = 10;

    /**
     * internal response for clear processing.
     */
    public final static int RESP_CLEAR = 11;

    /**
     * update lock mode.
     */
    public final static int FLAG_UPDATE = 1;

    /**
     * read lock mode.
     */
    public final static int FLAG_READ = 2;

    /**
     * mask shift for interlock depth matrix.
     */
    public final static int SHIFT_MASK = 8;

    /**
     * mask for the low byte of the lock flags.
     */
    public final static int OTHER_MASK = 0xff;

    /**
     * mask for the high byte of the lock flags (shifted by SHIFT_MASK).
     */
    public final static int SELF_MASK = 0xff00;

    /**
     * lock conflict table entry indicating an update conflict.
     */
    public final static int LOCK_UPDATE = 0x300;

    /**
     * lock conflict table entry indicating a read conflict.
     */
    public final static int LOCK_READ = 0x303;

    /**
     * lock conflict modes.
     */
    public final static int[] LOCK_TAB = {
            0, LOCK_READ, LOCK_READ, LOCK_UPDATE, LOCK_UPDATE, LOCK_UPDATE,
            LOCK_UPDATE
    };

    /**
     * table level lock table.
     */
    public static TableHash tableLock = new TableHash();

    /**
     * currently waiting sessions (of type LockSession).
     */
    public static Vector waitSession = new Vector();

    /**
     * currently delayed sessions awaiting restart (of type LockSession).
     */
    public static Vector delaySession = new Vector();

    /**
     * session that detected the current deadlock (of type LockSession).
     */
    public static LockSession deadlockSession = null;

    /**
     * wait identifiers of the sessions in the current deadlock cycle.
     */
    public static BitSet deadlockFlags = null;

    /**
     * deadlock generation number.
     * this is incremented on each detected deadlock.
     */
    public static long deadlockGeneration = 0;

    /**
     * add a lock waiting session to the delayed session table.
     *
     * @param session the waiting session.
     */

    public static synchronized void addDelay (LockSession session) {
        // Static synchronized methods here share the DBLock class monitor, which also guards
        // waitSession, deadlockSession and deadlockFlags in waiting() and removeDeadlock().
        delaySession.addElement(session);
    }

    /**
     * cancel an existing lock task.
     *
     * @param handle lock session group active return by previous
     *               call to lockSession().
     */

    public static void cancel (Object handle) {
        // respond with a cancel.
        ((LockSession) handle).response(DBLock.RESP_CANCEL);
    }

    /**
     * close out an existing lock handle.
     * if the current session has updates to uncommitted records,
     * then perform either a commit or a rollback on them.
     *
     * @param handle lock session group active return by previous
     *               call to lockSession().
     * @param flag completion flag.
     *
     * @return indication of the status of the last deadlock condition.
     */

    public static int clear (Object handle, int flag) {
        LockSession session = (LockSession) handle;
        int deadlockState;
        // determine which form of post-clear waiting is required.
        switch (flag) {
            case FLAG_UPDATE:
                deadlockState = DBLock.RESP_COMMIT;
                break;
            case FLAG_READ:
                deadlockState = DBLock.RESP_ROLLBACK;
                break;
            // 3 is FLAG_UPDATE | FLAG_READ and selects a forced rollback.
            case 3:
                deadlockState = DBLock.RESP_FORCE_ROLLBACK;
                break;
            default:
                // Any other flag leaves the lock group untouched.
                return DBLock.RESP_CANCEL;
        }
        // clear the lock group and determine if a deadlock
        // occurred during the lock processing.
        session.clear(deadlockState);
        // This is the value session.clear leaves in lockResponse, reporting the last deadlock
        // state.
        return session.lockResponse;
    }

    /**
     * force a rollback on the current deadlock session.
     *
     * @param generation the deadlock generation the request applies to.
     */

    @SuppressWarnings("unchecked")
    public static void deadlockForce (long generation) {
        // obtain the deadlock session under the class lock.
        LockSession deadlockVictim;
        // Synchronizes on the DBLock class object, the same monitor the static synchronized
        // methods use, so the victim and the generation are read as one consistent pair.
        synchronized (DBLock.class) {
            deadlockVictim = deadlockSession;
            // A generation mismatch means the deadlock this request was made for has already been
            // resolved or replaced, so nothing is done.
            if (deadlockVictim == null || generation != deadlockGeneration) {
                return;
            }
        }
        // release the waiting session by asking for a rollback.
        ClientSession cs = (ClientSession) deadlockVictim.control.getClientSession();
        // The client request and forced rollback response happen after the monitor is released;
        // without a client session the victim is left untouched.
        if (cs != null) {
            cs.request(cs.newMessage((short) 67, 0));
            deadlockVictim.response(DBLock.RESP_FORCE_ROLLBACK);
        }
    }

    /**
     * detect and resolve deadlock conditions.
     *
     * @param session the current lock session.
     *
     * @return true for a new deadlock condition, false for null condition.
     */

    protected static boolean detectDeadlock (LockSession session) {
        // Runs under the class monitor via waiting(). The waitIds assigned here are reused by
        // removeDeadlock and getDeadlockedList, and stay valid because no new detection runs while
        // deadlockSession is set.
        boolean deadlock = false;
        // only search when sessions are waiting and no deadlock is already
        // being resolved.
        if (waitSession.size() > 0 && deadlockSession == null) {
            int waitLimit = 0;
            int depth, scan;
            BitSet nodeSet;
            // place the temporary wait identifiers into the waiting sessions.
            for (scan = 0; scan < waitSession.size(); scan++) {
                ((LockSession) waitSession.elementAt(scan)).waitId = waitLimit++;
            }
            // Waiting sessions get ids 0..n-1 in waitSession order and the current session gets n,
            // so waitLimit ends as n + 1 and each id equals a waitSession index.
            session.waitId = waitLimit++;
            // build the wait-for matrix; the current session takes the last
            // index.
            BitSet[] backWait = new BitSet[waitLimit];
            for (scan = 0; scan < waitSession.size(); scan++) {
                // Each waiting session also counts the current session as a dependency, since it
                // is about to wait but is not yet flagged as waiting.
                waitsFor(backWait, (LockSession) waitSession.elementAt(scan),
                        session);
            }
            // The current session passes no other session, so only flagged waiters on its row
            // count for it.
            waitsFor(backWait, session, null);
            // mark each session with the depth at which it is first reached
            // from the current session; a deadlock exists if the current
            // session is reached again.
            BitSet search = backWait[waitLimit - 1];
            // A current session whose row has no waiting session cannot close a cycle.
            if (search != null) {
                // flag[i] is the search depth at which session i was first reached, 0 if not yet;
                // the current session's entry stays 0 so reaching it is noticed.
                int[] flag = new int[waitLimit];
                for (scan = 0; scan < waitLimit; scan++) {
                    flag[scan] = search.get(scan) ? 1 : 0;
                }
                deadlock = true;
                searchDepth:
                for (depth = 1; deadlock && depth < waitLimit; depth++) {
                    // Within one depth, deadlock only means some new session was reached; the
                    // search stops when a level adds nothing.
                    deadlock = false;
                    for (scan = 0; scan < waitLimit; scan++) {
                        // skip sessions that wait on nothing.
                        if (flag[scan] == depth && backWait[scan] != null) {
                            nodeSet = backWait[scan];
                            // determine which sessions are dependent on the
                            // new entry.
                            for (int node = 0; node < waitLimit; node++) {
                                if (nodeSet.get(node) && flag[node] == 0) {
                                    deadlock = true;
                                    // stop searching entirely once the
                                    // current session is reached.
                                    if (node == waitLimit - 1) {
                                        // Leaving by label skips depth++, so depth remains the
                                        // level of the session that leads back to the current one.
                                        break searchDepth;
                                    }
                                    flag[node] = depth + 1;
                                }
                            }
                        }
                    }
                }
                // determined whether a deadlock occurred.
                if (deadlock) {
                    // set up the cycle identifier so it can be matched.
                    deadlockSession = session;
                    // Example: backWait[2] = {0}, backWait[0] = {1}, backWait[1] = {2} with
                    // current id 2. Flags become [1,2,0], the break happens at depth 2, and the
                    // walk sets 2, then 1, then 0.
                    deadlockFlags = new BitSet();
                    deadlockFlags.set(--waitLimit);
                    // A matching scan always exists: every session at depth d was flagged from one
                    // at depth d-1 holding the edge to it, and depth 1 sessions come straight from
                    // the current session's set.
                    do {
                        // walk back through one session per depth level
                        // to collect the cycle.
                        for (scan = 0; flag[scan] != depth ||
                                backWait[scan] == null || !backWait[scan].get(waitLimit);
                             scan++) {
                            ;
                        }
                        deadlockFlags.set(waitLimit = scan);
                    } while (--depth > 0);
                    // mark the current session as the deadlock session.
                    session.flag = (session.flag & ~(LockSession.WAITING | LockSession.DELAYED)) |
                            LockSession.DEADLOCKED;
                    // A new generation makes deadlockForce and getDeadlockedList requests for an
                    // earlier deadlock do nothing.
                    deadlockGeneration++;
                    // notify the waiting sessions in the cycle.
                    for (scan = 0; scan < waitSession.size(); scan++) {
                        // waitIds equal waitSession indexes here, so the bit set can be tested by
                        // index; the current session is not in waitSession and is not notified.
                        if (deadlockFlags.get(scan)) {
                            ((LockSession) waitSession.elementAt(scan)).response(DBLock.RESP_DEADLOCK_WAIT);
                        }
                    }
                }
            }
        }
        return deadlock;
    }

    /**
     * obtain the set of sessions in the current deadlock set.
     *
     * @param generation the deadlock generation the request applies to.
     *
     * @return A vector of sessions included in the deadlock or
     *         an empty vector if no deadlock exists.
     */

    public static synchronized Vector getDeadlockedList (long generation) {
        Vector v = new Vector();
        // determine whether the request matches
        // the current deadlock status.
        if (deadlockSession != null && generation == deadlockGeneration) {
            // While deadlockSession is set no new detection runs and new waiters go to
            // delaySession, so waitIds still match deadlockFlags.
            for (int scan = 0; scan < waitSession.size(); scan++) {
                LockSession session = (LockSession) waitSession.elementAt(scan);
                // Only sessions queued by waiting() count, so delayed sessions and the detector are
                // left out.
                if ((session.flag & LockSession.WAITING) != 0 &&
                        deadlockFlags.get(session.waitId)) {
                    // Callers receive the DBCtl control blocks, not the lock sessions.
                    v.addElement(session.control);
                }
            }
        }
        return v;
    }

    /**
     * generate a lock status notification handle.
     *
     * @param handle source session.
     *
     * @return a status handle, or null if there is no session.
     */

    public static Object getStatus (Object handle) {
        return handle != null ? new LockStatus(handle) : null;
    }

    /**
     * lock an item of data.
     *
     * @param handle lock session group active return by previous
     *               call to lockSession().
     * @param flag  lock update and group type flag.
     * @param tableNo table identifier for the locked item.
     * @param rowId row identifier for the locked item.
     *
     * @return indication of the status of the last deadlock condition.
     */

    public static int lockRow (Object handle, int flag, long tableNo, long rowId) {
        // attempt to set the lock; wait for completion if it was not
        // obtained directly.
        int lockState = 0;
        if (handle != null) {
            LockSession session = (LockSession) handle;
            if (!session.lockRow(flag, tableNo, rowId)) {
                lockState = session.complete();
            }
        }
        // 0 is returned when the lock was granted directly or there is no lock session.
        return lockState;
    }

    /**
     * lock an item of data.
     * obtain the rowid and reference from the provided sample.  Lock on the
     * item, and wait if necessary for it to be unlocked.
     *
     * @param handle lock session group active return by previous
     *               call to lockSession().
     * @param sampleRow sample data row to be locked.
     * @param flag  lock update and group type flag.
     *
     * @return indication of the status of the last deadlock condition.
     */

    public static int lockRow (Object handle, DBTable sampleRow, int flag) {
        // attempt to set the lock; wait for completion if it was not
        // obtained directly.
        int lockState = 0;
        if (handle != null) {
            LockSession session = (LockSession) handle;
            if (!session.lockRow(sampleRow, flag)) {
                lockState = session.complete();
            }
        }
        // Same 0 convention as the row id form.
        return lockState;
    }

    /**
     * initialize the lock group to be used for data processing.
     *
     * @param control current database control block associated with
     *                the session.
     * @param groupId lock group identifier.
     * @param deadlockThreshold threshold at which to start looking for
     *               deadlocks.
     * @param lockWaitThreshold interval to wait on table/record locks.
     *
     * @return a constructed lock session object.
     */

    public static Object lockSession (DBCtl control, long groupId,
                                      int deadlockThreshold, int lockWaitThreshold) {
        return new LockSession(control, groupId,
                deadlockThreshold, lockWaitThreshold);
    }

    /**
     * debugging - publish existing locks.
     *
     * @param out  destination output stream.
     */

    public static void publishLocks (PrintWriter out) {
        // spit out the basic entry set.
        publishLocks(out, false);
    }

    /**
     * debugging - publish existing locks.
     *
     * @param out  destination output stream.
     * @param verboseMode set to true to display in a verbose mode.
     */

    public static void publishLocks (PrintWriter out, boolean verboseMode) {
        if (out == null) {
            return;
        }
        // write out the header information for the lock table information.
        out.println("Locks:");
        try {
            // go through all the table locks, and spit out all of their
            // row locks, and within the row spit out all of the queued
            // sessions and their locking status.
            for (Enumeration e = tableLock.elements(); e.hasMoreElements(); ) {
                TableLock tl =(TableLock) e.nextElement();
                out.println("table(" + tl + "," + tl.ref + ")");
                for (Enumeration j = tl.elements(); j.hasMoreElements(); ) {
                    RowLock rl = (RowLock) j.nextElement();
                    out.println("  row(" + rl.getId() + "," + Value.toHex(rl.type, 6) +
                            "," + rl.waiting + "," + rl.ref + ")");
                    // The per-row catch reports one failing row listing and lets the scan move on;
                    // the outer catch ends the whole listing.
                    try {
                        // scan the queued sessions.
                        for (int i = 0; i < rl.locks.size(); i++) {
                            RowSession rs = (RowSession) rl.locks.elementAt(i);
                            rs.session.publish(out, "    " + Value.toHex(rs.type, 6) + ",",
                                    verboseMode);
                        }
                    } catch(Throwable ignore) {
                        out.println("Locks`:" + ignore);
                    }
                }
            }
        } catch(Throwable ignore) {
            out.println("Locks:" + ignore);
        }
    }

    /**
     * debugging - publish locks for a session.
     *
     * @param handle lock session group active return by previous
     *               call to lockSession().
     * @param out  destination output stream.
     * @param verboseMode set to true to display in a verbose mode.
     */

    public static void publishLocks (Object handle, PrintWriter out,
                                     boolean verboseMode) {
        ((LockSession) handle).publish(out, "", verboseMode);
    }

    /**
     * remove a potential deadlock condition.
     * if the session participates in the current deadlock, release the
     * other participants and obtain the set of delayed sessions to restart.
     *
     * @param session source session block.
     *
     * @return the delayed sessions, or null if the session is not part of
     *         the current deadlock.
     */

    protected static synchronized Vector removeDeadlock (LockSession session) {
        // determine whether there is a current deadlock and the session
        // is part of it.
        Vector delayed = null;
        // Bits 1 and 4 (mask 5) are the waiting and detector bits; a session that is only delayed
        // (bit 2) is not treated as a participant.
        boolean resolve = deadlockSession != null &&
                (session.flag & (LockSession.WAITING | LockSession.DEADLOCKED)) != 0 &&
                deadlockFlags.get(session.waitId);
        if (resolve) {
            // notify the other sessions in the deadlock.
            for (int scan = 0; scan < waitSession.size(); scan++) {
                LockSession active =(LockSession) waitSession.elementAt(scan);
                if (deadlockFlags.get(active.waitId) && active != session) {
                    active.response(DBLock.RESP_DEADLOCK_CLEARED);
                }
            }
            if (deadlockSession == session) {
                // remove the deadlock indication.  This one can continue
                // processing.
                RowLock waitLock = session.waitsFor;
                // The detector's pending row lock is released and its bit 4 cleared, ending its
                // role.
                session.waitsFor = null;
                if (waitLock != null) {
                    waitLock.unlock();
                }
                session.flag &= ~LockSession.DEADLOCKED;
            } else {
                // reschedule the deadlock session.
                delaySession.addElement(deadlockSession);
                deadlockSession.response(DBLock.RESP_DEADLOCK_CLEARED);
            }
            // obtain the delayed session list and reset it for the next round.
            delayed = delaySession;
            // Swapping in a new vector lets the delayed sessions be relocked outside the monitor
            // while later delays start a fresh list.
            delaySession = new Vector();
            // reset the deadlock session so a new round can start.
            deadlockSession.response(Catalog.LOG_DEADLOCK_CLEAR,
                    deadlockGeneration);
            deadlockSession = null;
        }
        return delayed;
    }

    /**
     * remove a potential deadlock condition and relock the delayed sessions.
     *
     * @param session source session block.
     * @param respondMode response to send to the session.
     *
     * @return true if the session was part of the current deadlock.
     */

    public static boolean removeDeadlock (LockSession session, int respondMode) {
        // remove the waiting session.
        Vector delayed =removeDeadlock(session);
        // Relocking runs outside the class monitor, since this overload is not synchronized.
        if (delayed != null) {
            // relock all of the delayed sessions, except this one.
            for (int i = 0;i < delayed.size(); i++) {
                LockSession answer =(LockSession) delayed.elementAt(i);
                // The calling session is not relocked; it gets respondMode instead, after all
                // others.
                if (answer != session) {
                    // Sessions with no pending row are not relocked.
                    RowLock waitLock = answer.waitsFor;
                    // respond to the desired session.
                    if (waitLock != null) {
                        waitLock.lock(answer,
                                answer.lockType);
                    }
                }
            }
            session.response(respondMode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * remove a delay session.
     *
     * @param session the waiting session.
     */

    public static synchronized void removeDelay (LockSession session) {
        delaySession.removeElement(session);
    }

    /**
     * remove a waiting session.
     *
     * @param session the waiting session.
     */

    public static synchronized void removeWait (LockSession session) {
        waitSession.removeElement(session);
    }

    /**
     * restore the status and re-enable notification for the session.
     *
     * @param handle handle returned by a call to getStatus() or
     *               setForceRollback().
     */

    public static void resetForceRollback (Object handle) {
        // Restores the recorded status first, then turns notification back on, undoing
        // setForceRollback.
        if (handle != null) {
            ((LockStatus) handle).set();
            // re-enable the notification.
            ((LockStatus) handle).lockSession.notify = true;
        }
    }

    /**
     * disable notification for a session.
     *
     * @param handle lock session returned by a call to lockSession().
     *
     * @return lock status handle, or null if there is no session.
     */

    public static Object setForceRollback (Object handle) {
        if (handle == null) {
            return null;
        }
        // suppress notification and return the status information.
        ((LockSession) handle).notify = false;
        // Notification stays off until resetForceRollback is called with this handle.
        return new LockStatus(handle);
    }

    /**
     * restore the status recorded in a status handle.
     *
     * @param handle handle returned by a call to getStatus().
     */

    public static void setStatus (Object handle) {
        if (handle != null) {
            ((LockStatus) handle).set();
        }
    }

    /**
     * debugging - print out status of an indicated locking session.
     *
     * @param out  destination output stream.
     * @param session the LockSession object.
     */

    private static void showSession (PrintWriter out, LockSession session) {
        out.println(session.control.getIdString() + "{waitsFor=" +
                session.waitsFor + "," + Value.toHex(session.lockType, 5) +
                "} " + session);
        if (session.waitsFor != null) {
            Vector locks = session.waitsFor.locks;
            for (int i = 0; i < locks.size(); i++) {
                RowSession rs = (RowSession) locks.elementAt(i);
                out.println("<" + Value.toHex(rs.type, 5) + "> " + rs.session);
            }
        }
    }

    /**
     * debugging - publish summary of existing locks.
     * This summarizes the number of locks and row references.
     *
     * @param out  destination output stream.
     */

    public static void summarizeLocks (PrintWriter out) {
        if (out == null) {
            return;
        }
        // write out the header information for the lock table information.
        out.println("Locks:");
        // count the row locks and their references for each table lock.
        for (Enumeration e = tableLock.elements(); e.hasMoreElements(); ) {
            TableLock tl =(TableLock) e.nextElement();
            long rows = 0;
            long refs = 0;
            for (Enumeration j = tl.elements(); j.hasMoreElements(); ) {
                RowLock rl = (RowLock) j.nextElement();
                rows++;
                // rows counts row locks per table; refs sums their reference counts.
                refs += rl.ref;
            }
            out.println("table(" + tl + "," + tl.ref + ")" + " rows=" +
                    rows + " row.refs=" + refs);
        }
    }

    /**
     * unlock a locked item of data.
     *
     * @param handle lock session group active return by previous
     *               call to lockSession().
     * @param sampleRow sample data row to be unlocked.
     * @param unlock true to release a group (not single) lock as well.
     */

    public static void unlockRow (Object handle, DBTable sampleRow, boolean unlock) {
        // release the locks held on the row.
        if (handle != null) {
            ((LockSession) handle).unlockRow(sampleRow, unlock);
        }
    }

    /**
     * set the row lock modes of a lock session (base tables, indexes).
     */

    public static void setMode (Object handle, int mode, int mode2) {
        if (handle != null) {
            ((LockSession) handle).setMode(mode, mode2);
        }
    }

    /**
     * queue a waiting session into the queue.
     * The session must be waiting on a lock, so detect for a deadlock
     * situation or just add them to the queue when entered.
     *
     * @param session new lock waiting session.
     * @param row active row lock being waited upon.
     *
     * @return response to the operation.
     */

    public static synchronized int waiting (LockSession session, RowLock row) {
        // delay the session while a deadlock is being resolved, otherwise
        // check for a new deadlock before queueing it.
        int resp;
        // While a deadlock is being resolved no new detection may start; the session clears bits 1
        // and 4 (mask ~5), sets the delayed bit 2, and stays out of waitSession until relocked.
        if (deadlockSession != null) {
            // set the session to a delayed state.
            session.flag = (session.flag &
                    ~(LockSession.WAITING | LockSession.DEADLOCKED)) |
                    LockSession.DELAYED;
            delaySession.addElement(session);
            resp = DBLock.RESP_DELAY_DEADLOCK;
        } else if (detectDeadlock(session)) {
            // This session closed a cycle and is now deadlockSession; it is not added to
            // waitSession.
            resp = DBLock.RESP_DEADLOCK_CHECK;
        } else {
            // add the session to the waiting table.
            resp = DBLock.RESP_DELAY_WAITING;
            waitSession.addElement(session);
            // Bit 1 marks the session as waiting and bits 2 and 4 are cleared; row.waiting counts
            // queued waiters on that row.
            session.flag = (session.flag &
                    ~(LockSession.DELAYED | LockSession.DEADLOCKED)) | LockSession.WAITING;
            row.waiting++;
        }
        return resp;
    }

    /**
     * set the wait-for dependencies of a session.
     *
     * @param backWait wait-for matrix indexed by session wait identifier.
     * @param session current session being checked.
     * @param otherSession session to check against, otherwise null.
     */

    protected static void waitsFor (BitSet[] backWait, LockSession session,
                                    LockSession otherSession) {
        RowLock lock = session.waitsFor;
        // set stays null for a session with no dependency, which detectDeadlock treats as waiting
        // on nothing.
        BitSet set = null;
        if (lock != null) {
            // synchronize against the locks of the row.
            Vector lockVector = lock.locks;
            // Holding the row's lock vector for the whole scan keeps size() and elementAt()
            // consistent, as Vector's methods lock the same object.
            synchronized (lockVector) {
                for (int i = 0; i < lockVector.size(); i++) {
                    RowSession other =(RowSession) lockVector.elementAt(i);
                    // include waiting sessions and the other session.
                    if (((other.session.flag & LockSession.WAITING) != 0 ||
                            other.session ==
                                    otherSession) && other.session != session) {
                        // add the dependency flag -- create the structure if
                        // it is not there yet.
                        if (set == null) {
                            set = new BitSet();
                        }
                        set.set(other.session.waitId);
                    }
                }
            }
        }
        // insert the session into the matrix.
        backWait[session.waitId] = set;
    }

    /**
     * debugging - show the waits for a particular row lock.
     *
     * @param lock source row lock.
     *
     * @return the sessions waiting on the row lock.
     */

    public static synchronized Vector waitsForRow (RowLock lock) {
        Vector v = new Vector();
        // find the sessions waiting on the row lock.
        for (int i = 0; i < DBLock.waitSession.size(); i++) {
            LockSession session = (LockSession) DBLock.waitSession.elementAt(i);
            if (session.waitsFor == lock && (session.flag & LockSession.WAITING) != 0) {
                v.addElement(session);
            }
        }
        return v;
    }
}
