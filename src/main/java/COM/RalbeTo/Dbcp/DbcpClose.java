package COM.RalbeTo.Dbcp;

/**
 * A driver object that is closed explicitly.
 */
public interface DbcpClose {

    void closeEx() throws DbcpException;
}
