/*
 * Tracks a database server's activity from the log events that an AdmSource delivers: it keeps
 * running totals of commits, rollbacks and connects, live counts of open transactions and
 * connections, and a status code worked out from each event's sub-operation. logReceived sends
 * each event to a helper, which updates the counters and returns a proposed status. It then posts
 * StateEvents back through the same AdmSource for changed live counts and for any real status
 * change. While the recovery or deadlock flag is set, transaction and connect events cannot change
 * the status. The constructor registers the listener, and close() removes it.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.Enumeration;

/**
 *  Tracks changes to the ADM source's state.
 */
public class StateSource implements LogListener {

  /**
   * Status codes 0 to 8 also index StatusComponent.statusText, whose nine labels follow this same
   * order.
   */
  public static final int STATUS_INACTIVE       = 0;
  public static final int STATUS_STARTUP        = 1;
  public static final int STATUS_RECOVERY       = 2;
  public static final int STATUS_NOCONNECTS     = 3;
  public static final int STATUS_NOTRANSACTIONS = 4;
  public static final int STATUS_ACTIVE         = 5;
  public static final int STATUS_DEADLOCK       = 6;
  public static final int STATUS_SHUTDOWN       = 7;
  public static final int STATUS_UNKNOWN        = 8;

  /**
   * Cumulative totals since construction; they are never decremented or reset.
   */
  protected long    commits;
  protected long    rollbacks;
  protected long    connects;
  /**
   * Raised by begin and lowered by commit and rollback; the connect count is moved in the same way
   * by connect and disconnect.
   */
  protected int     activeTransactions;
  protected int     activeConnects;
  /**
   * Set and cleared only by the recovery and deadlock sub-operations in logReceived; while either
   * is true, the status proposed by begin, commit, rollback, connect or disconnect is discarded.
   */
  protected boolean recovery;
  protected boolean deadlock;
  /**
   * Starts at UNKNOWN so that the first unrecognized event moves the status to STARTUP through
   * defaultLog.
   */
  protected int     status;
  public AdmSource  admSource;

  public StateSource (AdmSource admSource) {
    commits            = 0;
    rollbacks          = 0;
    connects           = 0;
    activeTransactions = 0;
    activeConnects     = 0;
    recovery           = false;
    deadlock           = false;
    status             = STATUS_UNKNOWN;

    this.admSource = admSource;
    admSource.addLogListener(this);
  }

  /**
   * The post-increment tests the old count, so only the first open transaction proposes ACTIVE: a
   * count of 0 returns ACTIVE and leaves the count at 1, and a count of 2 returns the current
   * status and leaves 3.
   */
  protected int begin (LogEvent event) {
    return (activeTransactions++ == 0) ? STATUS_ACTIVE : status;
  }

  public void close () {
    admSource.removeLogListener(this);
  }

  /**
   * The pre-decrement tests the new count, so only the commit that closes the last transaction (1
   * to 0) proposes NOTRANSACTIONS.
   */
  protected int commit (LogEvent event) {
    commits++;
    return (--activeTransactions == 0) ? STATUS_NOTRANSACTIONS : status;
  }

  /**
   * The first connection (0 to 1) proposes NOTRANSACTIONS, meaning connected but idle, while later
   * connections keep the status.
   */
  protected int connect (LogEvent event) {
    connects++;
    return (activeConnects++ == 0) ? STATUS_NOTRANSACTIONS : status;
  }

  /**
   * The local variable shadows the field, so the field is only read here and logReceived decides
   * whether to store the result. SHUTDOWN and UNKNOWN give STARTUP, STARTUP gives INACTIVE once an
   * event has a positive value, and every other status comes back unchanged. For example, UNKNOWN
   * with any event gives STARTUP, and a later event with value 1 gives INACTIVE.
   */
  protected int defaultLog (LogEvent event) {
    int status = this.status;
    switch (status) {
    case STATUS_SHUTDOWN:
    case STATUS_UNKNOWN:
      status = STATUS_STARTUP;
      break;

    case STATUS_STARTUP:
      if (event.getValue() > 0) {
        status = STATUS_INACTIVE;
      }
      break;
    }
    return status;
  }

  /**
   * Only the disconnect that brings the count from 1 to 0 proposes NOCONNECTS.
   */
  protected int disconnect (LogEvent event) {
    return (--activeConnects == 0) ? STATUS_NOCONNECTS : status;
  }

  public int getActiveConnects () {
    return activeConnects;
  }

  public int getActiveTransactions () {
    return activeTransactions;
  }

  public long getCommits () {
    return commits;
  }

  public long getConnects () {
    return connects;
  }

  public long getRollbacks () {
    return rollbacks;
  }

  public int getStatus () {
    return status;
  }

  public void logReceived (LogEvent event) {
    boolean postActiveConnects = false;
    boolean postActiveTransactions = false;
    // Ordinary events may only change the status when neither recovery nor deadlock is in
    // progress; the cases below that set postStatus themselves override this.
    boolean postStatus = !(recovery || deadlock);
    int newStatus;

    switch (event.getSubOp()) {
    case 205:                                           // begin transaction
      postActiveTransactions = true;
      newStatus = begin(event);
      break;

    case 206:                                           // commit
      postActiveTransactions = true;
      newStatus = commit(event);
      break;

    case 207:                                           // rollback
    case 213:
      postActiveTransactions = true;
      newStatus = rollback(event);
      break;

    case 203:                                           // connect
      postActiveConnects = true;
      newStatus = connect(event);
      break;

    case 204:                                           // disconnect
      postActiveConnects = true;
      newStatus = disconnect(event);
      break;

    case 208:                                           // recovery started
      newStatus = STATUS_RECOVERY;
      recovery = true;
      postStatus = true;
      break;

    case 209:                                           // recovery finished
      newStatus = STATUS_NOCONNECTS;
      recovery = false;
      postStatus = true;
      break;
      
    case 210:                                           // deadlock started
      newStatus = STATUS_DEADLOCK;
      deadlock = true;
      postStatus = true;
      defaultLog(event);
      break;

    case 211:                                           // deadlock finished
      newStatus = STATUS_ACTIVE;
      deadlock = false;
      postStatus = true;
      defaultLog(event);
      break;
      
    case 402:                                           // shutdown
      newStatus = STATUS_SHUTDOWN;
      postStatus = true;
      break;

    // Unlisted sub-operations post a status only if defaultLog proposed a different one, and this
    // holds even during recovery or deadlock.
    default:
      newStatus = defaultLog(event);
      postStatus = (newStatus != status);
    }

    // The count is posted after the helper has changed it, on every transaction event, whether or
    // not the status changes.
    if (postActiveTransactions) {
      admSource.postEvent(new StateEvent(admSource, activeTransactions, 0, event));
    }

    if (postActiveConnects) {
      admSource.postEvent(new StateEvent(admSource, activeConnects, 2, event));
    }

    // Besides shutdown(), this is the only place the status field is assigned, and an event is
    // posted only when the value actually differs, so a repeated status is never re-announced.
    if (postStatus && (newStatus != status)) {
      status = newStatus;
      admSource.postEvent(new StateEvent(admSource, newStatus, 3, event));
    }
  }

  protected int rollback (LogEvent event) {
    rollbacks++;
    return (--activeTransactions == 0) ? STATUS_NOTRANSACTIONS : status;
  }

  public Enumeration sessions () {
    return null;
  }

  /**
   * The status is set and posted without comparing it to the old value, with no triggering log
   * event attached.
   */
  public void shutdown () {
    status = STATUS_SHUTDOWN;
    admSource.postEvent(new StateEvent(admSource, STATUS_SHUTDOWN, 3, null));
  }
}
