package COM.RalbeTo.DBSystem;

/**
 * Version of the database system, as shown in sign-on lines.
 */
public class DBVersion {

    public static final String stringVersion = "2.60";
}
