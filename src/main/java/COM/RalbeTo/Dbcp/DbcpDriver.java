package COM.RalbeTo.Dbcp;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/**
 * JDBC Driver
 */
public class DbcpDriver implements Driver {

    static {
        // Loading this class registers one instance with DriverManager. A failed registration is
        // ignored, so the class still loads.
        try {
            DriverManager.registerDriver(new DbcpDriver());
        } catch (SQLException e) {
        }
    }

    /**
     * @param url the URL of the database to which to connect
     * @return true if the URL is empty or can be parsed by this driver
     */
    public boolean acceptsURL(String url) throws SQLException {
        // A null or empty URL is accepted outright. Any other URL is accepted only when parseUrl
        // returns a login.
        return url == null || url.length() == 0 ||
                DbcLoginUrl.parseUrl(url) != null;
    }

    /**
     * Attempt to connect to the URL.
     *
     * @param url the URL of the database to which to connect
     * @param info user name: "user", password: "password", etc
     * @return the Connection object created
     */
    public Connection connect(String url, Properties info)
            throws SQLException {
        // An unparsable URL yields a null login and so a null Connection rather than an exception,
        // which lets DriverManager try other drivers.
        DbcLogin login = DbcLoginUrl.parseUrl(url, info);
        if (login != null) {
            PrintStream ps = DriverManager.getLogStream();
            if (ps != null) {
                login.setLogWriter(new PrintWriter(ps));
            }
            // DriverManager's global log stream and login timeout are copied into each new login
            // before it connects.
            login.setLoginTimeout(DriverManager.getLoginTimeout());
        }
        return login != null ? login.getConnection() : null;
    }

    public int getMajorVersion() {
        return DriverVersion.majorVersion;
    }

    public int getMinorVersion() {
        return DriverVersion.minorVersion;
    }

    /**
     * @param url the URL of the database to which to connect
     * @param info the Connection's properties
     * @return a DriverPropertyInfo object
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
            throws SQLException {
        // Only user (required) and password are reported, whatever the URL or info hold.
        DriverPropertyInfo pi[] = new DriverPropertyInfo[2];

        pi[0] = new DriverPropertyInfo("user", null);
        pi[0].required = true;
        pi[0].description = "Login User Id";

        pi[1] = new DriverPropertyInfo("password", null);
        pi[1].description = "Login User Password";

        return pi;
    }

    public boolean jdbcCompliant() {
        return true;
    }

    public java.util.logging.Logger getParentLogger()
            throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException("Function not supported", "IM001");
    }
}
