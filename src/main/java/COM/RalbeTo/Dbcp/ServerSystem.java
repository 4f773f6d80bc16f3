package COM.RalbeTo.Dbcp;

/**
 * A server-side object of the database system.
 */
public interface ServerSystem {
}
