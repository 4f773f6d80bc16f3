package COM.RalbeTo.Dbcp;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

public class DbcpDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new DbcpDriver());
        } catch (SQLException e) { }
    }

    public DbcpDriver() { }

    public boolean acceptsURL(String url)
    throws SQLException {
        // A null or empty URL is also accepted, besides any URL parseUrl recognizes.
        return url == null || url.length() == 0 || DbcLoginUrl.parseUrl(url) != null;
    }

    public java.sql.Connection connect(String url, java.util.Properties info)
    throws SQLException {
        DbcLogin l = DbcLoginUrl.parseUrl(url, info);
        // An unrecognized URL yields null, telling DriverManager to try other drivers.
        if (l != null) {
            PrintStream s = DriverManager.getLogStream();
            if (s != null) {
                l.setLogWriter(new PrintWriter(s));
            }
            l.setLoginTimeout(DriverManager.getLoginTimeout());
        }
        return (l != null ? l.getConnection() : null);
    }

    public int getMajorVersion() { return 2; }

    public int getMinorVersion() { return 60; }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        DriverPropertyInfo prop;
        // The user is required and the password optional; neither has a default.
        prop = new DriverPropertyInfo("user", null);
        prop.required = true;
        prop.description = "Login User Id";
        DriverPropertyInfo user = prop;
        prop = new DriverPropertyInfo("password", null);
        prop.description = "Login User Password";
        DriverPropertyInfo password = prop;
        return new DriverPropertyInfo[] { user, password };
    }

    public boolean jdbcCompliant() { return true; }

}
