/*
 * Carries out the XAResource contract over a JdbcConnection by turning each XA call into a service
 * 50 message with a numbered request code, adding the Xid when one is given, and sending it with
 * the set timeout. A missing reply, a reply with a nonzero id or a DbcpException becomes an
 * XAException through xaException, which maps numeric codes to XAException error codes. Starting
 * with no flags turns auto-commit off, while commit, rollback, forget and two error codes turn it
 * back on. A recovery scan must be opened with TMSTARTRSCAN before TMNOFLAGS or TMENDRSCAN is
 * accepted.
 */
package COM.RalbeTo.Dbcp;

import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A DbcpXAResource implements a connection's XAResource.
 */

public class DbcpXAResource implements XAResource {
    
    // Fields

    protected JdbcConnection connect;
    /**
     * True while a recovery scan opened by TMSTARTRSCAN is still open, that is, until a recover
     * call that includes TMENDRSCAN.
     */
    protected boolean recover = false;
    /**
     * Seconds, 0 by default; request multiplies it by 1000, so 30 is sent to connect.request as
     * 30000.
     */
    protected int transactionTimeout = 0;

    // Constructor

    public DbcpXAResource(JdbcConnection connect) {
        this.connect = connect;
    }

    // Public Methods from interface javax.transaction.xa.XAResource

    public void commit(Xid xid, boolean onePhase) throws XAException {
        // Auto-commit is restored only after request returns, because request throws on any
        // failure.
        request(onePhase ? 8 : 9, xid);     // one-phase commit : commit
        controlAutoCommit(true);
    }

    protected void controlAutoCommit(boolean autoCommit)
    throws XAException {
        try {
            connect.controlAutoCommit(autoCommit);
        } catch (DbcpException e) {
            // Any auto-commit failure is reported as XAER_RMFAIL, which replaces the error that
            // was being raised when this runs inside xaException.
            xaException(33);                // XAER_RMFAIL
        }
    }

    public void end(Xid xid, int flags) throws XAException {
        int req = 0;
        switch (flags) {
        case TMFAIL:    req = 6; break;     // end with failure
        case TMSUCCESS: req = 4; break;     // end
        case TMSUSPEND: req = 5; break;     // end with suspend
        // xaException always throws, so request is never sent with req left at 0.
        default:    xaException(34);        // XAER_INVAL
        }
        request(req, xid);
    }

    public void forget(Xid xid) throws XAException {
        request(11, xid);                   // forget
        controlAutoCommit(true);
    }

    public int getTransactionTimeout() {
        return transactionTimeout;
    }

    public boolean isSameRM(XAResource xares) {
        // Gives false when this connection has no rmId, so two resources without an id never count
        // as the same resource manager.
        return ((xares instanceof DbcpXAResource) &&
                (this.connect.rmId != null) &&
                (this.connect.rmId.equals(((DbcpXAResource)xares)
                                          .connect.rmId)));
    }

    public int prepare(Xid xid) throws XAException {
        LinkMessage reply = request(7, xid);    // prepare
        // A reply that has more data holding a nonzero number means read-only; an empty reply or a
        // zero yields XA_OK.
        if (reply.more() &&
                (((Number)reply.getData()).intValue() != 0)) {
            return XA_RDONLY;
        } else {
            return XA_OK;
        }
    }

    public Xid[] recover(int flags) throws XAException {
        Xid[] xids = null;
        switch (flags) {
        case TMNOFLAGS:
        case TMENDRSCAN:
            // Inside an open scan every Xid was already returned by the starting call, so
            // continuing returns an empty array.
            if (recover) xids = new Xid[0];
            else xaException(34);       // XAER_INVAL
            break;
        case TMSTARTRSCAN:
        case TMSTARTRSCAN | TMENDRSCAN:
            LinkMessage reply = request(12, null);  // recover
            Vector vector = new Vector();
            DbcpXid xid;
            // Reads Xids from the single reply until getXid returns null; a reply with none gives
            // a zero-length array.
            while ((xid = DbcpXid.getXid(reply)) != null) {
                vector.addElement(xid);
            }
            xids = new Xid[vector.size()];
            vector.copyInto(xids);
            break;
        default:
            xaException(34);            // XAER_INVAL
        }
        // TMSTARTRSCAN alone leaves the scan open; any flags with TMENDRSCAN close it. Invalid
        // flags throw before here, so the state stays unchanged.
        recover = (flags & TMENDRSCAN) == 0;
        return xids;
    }

    protected LinkMessage request(int sv, Xid xid)
    throws XAException {
        LinkMessage reply;
        LinkMessage request
            = connect.newMessage((short) 50,sv);    // XA service
        // recover passes null, so its message carries only the service and request code.
        if (xid != null) DbcpXid.putXid(request, xid);
        try {
            reply = connect.request(request,transactionTimeout*1000L);
            // A null reply counts as resource manager failure; a nonzero reply id is passed on as
            // the error code.
            if (reply == null) xaException(33);     // XAER_RMFAIL;
            else if (reply.id != 0) xaException(reply.id);
        } catch (DbcpException e) {
            // SQLState HYT00 becomes XA_RBTIMEOUT, and any other connection error becomes
            // XAER_RMFAIL.
            xaException("HYT00".equals(e.getSQLState()) ?
                        35 :                        // XA_RBTIMEOUT
                        33);                        // XAER_RMFAIL
            // Never reached, since xaException always throws; the assignment satisfies Java's
            // definite-assignment rule for reply.
            reply = null;
        }
        return reply;
    }

    public void rollback(Xid xid) throws XAException {
        request(10, xid);                   // rollback
        controlAutoCommit(true);
    }

    public boolean setTransactionTimeout(int seconds) {
        // A negative value returns false and keeps the old timeout; 0 is stored as given.
        boolean res = seconds >= 0;
        if (res) transactionTimeout = seconds;
        return  res;
    }

    public void start(Xid xid, int flags) throws XAException {
        int req = 0;
        switch (flags) {
        case TMNOFLAGS:
            req = 1;                        // start
            // Only a fresh start turns auto-commit off; join and resume work on a branch that was
            // already started.
            controlAutoCommit(false);
            break;
        case TMJOIN:
            req = 2;                        // start with join
            break;
        case TMRESUME:
            req = 3;                        // start with resume
            break;
        default:
            xaException(34);        // XAER_INVAL
        }
        request(req, xid);
    }

    // Public Methods

    public void xaException(int error) throws XAException {
        // Codes 28 and 30 also restore auto-commit before the throw.
        int errorCode;
        String msg;
        switch (error) {
        case 29:
            errorCode = XAException.XAER_RMERR;
            msg = "<XAER_RMERR> a resource manager error occurred in the transaction branch";
            break;
        case 33:
            errorCode = XAException.XAER_RMFAIL;
            msg = "<XAER_RMFAIL> resource manager unavailable";
            break;
        case 34:
            errorCode = XAException.XAER_INVAL;
            msg = "<XAER_INVAL> invalid arguments were given";
            break;
        case 27:
            errorCode = XAException.XAER_PROTO;
            msg = "<XAER_PROTO> routine invoked in an improper context";
            break;
        case 28:
            errorCode = XAException.XAER_NOTA;
            msg = "<XAER_NOTA> the XID is not valid";
            controlAutoCommit(true);
            break;
        case 31:
            errorCode = XAException.XAER_DUPID;
            msg = "<XAER_DUPID> the XID already exists";
            break;
        case 32:
            errorCode = XAException.XAER_OUTSIDE;
            msg = "<XAER_OUTSIDE> resource manager doing work outside global transaction";
            break;
        case 30:
            errorCode = XAException.XA_RBROLLBACK;
            msg = "<XA_RBROLLBACK> the rollback was caused by an unspecified reason";
            controlAutoCommit(true);
            break;
        case 26:
            errorCode = XAException.XA_HEURRB;
            msg = "<XA_HEURRB> the transaction branch has been heuristically rolled back";
            break;
        case 35:
            errorCode = XAException.XA_RBTIMEOUT;
            msg = "<XA_RBTIMEOUT> a branch transaction took too long";
            break;
        default:
            // Any unlisted code, such as a reply id outside 26 to 35, becomes XAER_RMERR.
            errorCode = XAException.XAER_RMERR;
            msg = "<XAER_RMERR> unknown resource manager error occurred in the transaction branch";

        }
        // Thrown on every path, so this method never returns normally.
        throw new DbcpXAException(errorCode, msg);
    }

}
