package COM.RalbeTo.DBSystem;

import java.io.PrintWriter;

/**
 * The control block a DBSession works through: its Catalog plus the break, logging, debug and
 * lock services of whoever runs the session (embedded link, server, Build, Maint).
 */
public interface DBCtl extends Catalog {

    /**
     * @return 0, or the kill code pending for the session
     */
    public int checkBreak();

    public int setBreak(Throwable error);

    /**
     * Reports a failure of the database.
     */
    public void fail(Object item);

    /**
     * Drops one reference to the control.
     */
    public void dereference();

    public boolean isShutdown();

    public Object getClientSession();

    public String getIdString();

    /**
     * @param flag 1 trace level, 2 debug mask, 4 configuration, 5 cache mode, 6 transaction isolation
     */
    public int getFlag(int flag);

    /**
     * Attaches the logs to the transaction and returns the session's lock session.
     */
    public Object setLogLock(DBTransaction trans, long contextId);

    public void log(long contextId, int code, long info, Object message);

    public PrintWriter getDebugOut(long contextId);

    public int response(long contextId, int code, long info, Object message);
}
