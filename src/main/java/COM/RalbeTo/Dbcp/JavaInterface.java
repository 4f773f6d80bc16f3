package COM.RalbeTo.Dbcp;

import java.sql.Connection;
import java.util.Properties;

/**
 * What a Java class running in the database gets from the session that runs it.
 */
public abstract class JavaInterface {

    public abstract Connection getConnection();

    public abstract Properties getProperties();

    public abstract void log(String message);
}
