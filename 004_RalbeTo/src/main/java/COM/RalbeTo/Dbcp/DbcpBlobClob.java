package COM.RalbeTo.Dbcp;

/**
 * Maker of the BLOB and CLOB values the driver binds and fetches.
 */
public class DbcpBlobClob {
}
