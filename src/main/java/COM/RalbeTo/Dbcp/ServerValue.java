package COM.RalbeTo.Dbcp;

/**
 * A value a server statement returns.
 */
public interface ServerValue {

    Object getData();
}
