package COM.RalbeTo.Dbcp;

/**
 * Version of the JDBC driver.
 */
public class DriverVersion {

    public static int majorVersion = 2;
    public static int minorVersion = 60;
}
