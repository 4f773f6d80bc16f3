package COM.RalbeTo.Dbcp;

import javax.transaction.xa.XAException;

/**
 * An XAException with its message and error code.
 */
public class DbcpXAException extends XAException {

    public DbcpXAException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }
}
