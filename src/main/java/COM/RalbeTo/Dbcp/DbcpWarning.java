package COM.RalbeTo.Dbcp;

/**
 * A driver warning, chained to the next.
 */
public class DbcpWarning extends DbcpException {

    public DbcpWarning(int code, String message, String sqlState) {
        super(code, 0, message, sqlState);
    }
}
