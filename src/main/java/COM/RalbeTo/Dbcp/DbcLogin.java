/*
 * Holds one connection's login and the DataSource-style properties, all defaulting to empty
 * strings or zero. makeLog flattens them into six login fields and folds the catalog into the
 * options. getConnection instantiates a DriverEnvironment chosen by protocol and hands it this
 * login, while the two-argument form works on a copy with another user and password.
 */
package COM.RalbeTo.Dbcp;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * The login of a connection, and the properties of a DataSource. getConnection hands it to the
 * DriverEnvironment of its network protocol: "local" opens a database in this process, any other
 * reaches the server at //serverName[:portNumber].
 */
public class DbcLogin implements Cloneable {

    /**
     * Matched ignoring case; any other protocol, the empty default included, means a server.
     */
    public static final String LOCAL = "local";

    /**
     * makeLog calls length() on catalogName and options, so both must stay non-null.
     */
    protected String url = "";
    protected String networkProtocol = "";
    protected String serverName = "";
    protected int portNumber = 0;
    protected String user = "";
    protected String password = "";
    protected String schemaName = "";
    protected String catalogName = "";
    protected String options = "";
    protected String driverPackage = "COM.RalbeTo.Dbcp";
    protected int loginTimeout = 0;
    protected PrintWriter logWriter = null;

    public String getUrl() { return url; }
    public String getNetworkProtocol() { return networkProtocol; }
    public String getServerName() { return serverName; }
    public int getPortNumber() { return portNumber; }
    public String getUser() { return user; }
    public String getPassword() { return password; }
    public String getSchemaName() { return schemaName; }
    public String getCatalogName() { return catalogName; }
    public String getOptions() { return options; }
    public String getDriverPackage() { return driverPackage; }

    public void setUrl(String url) { this.url = url; }
    public void setNetworkProtocol(String networkProtocol) { this.networkProtocol = networkProtocol; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setPortNumber(int portNumber) { this.portNumber = portNumber; }
    public void setUser(String user) { this.user = user; }
    public void setPassword(String password) { this.password = password; }
    public void setSchemaName(String schemaName) { this.schemaName = schemaName; }
    public void setCatalogName(String catalogName) { this.catalogName = catalogName; }
    public void setOptions(String options) { this.options = options; }
    public void setDriverPackage(String driverPackage) { this.driverPackage = driverPackage; }

    /**
     * @return {protocol, location, user, password, schema, options}; a catalog name is added to
     * the options as catalog= unless they hold one
     */
    public String[] makeLog() {
        // A protocol of "Local" still gives location "local", while element 0 keeps "Local" as it
        // was set.
        boolean local = LOCAL.equalsIgnoreCase(networkProtocol);
        String opt = options;
        // Example: catalog "sales" with options "a=1" gives "catalog=sales;a=1", and with empty
        // options gives "catalog=sales"; options that already hold catalog, in any case, stay as
        // they are.
        if (catalogName.length() > 0 && ConnectSession.getOption(opt, "catalog") == null) {
            opt = "catalog=" + catalogName + (opt.length() > 0 ? ";" + opt : "");
        }
        // Example: server "db" gives "//db" with port 0 and "//db:5000" with port 5000; ports of
        // zero or less are left out.
        return new String[] { networkProtocol,
            local ? LOCAL : "//" + serverName + (portNumber > 0 ? ":" + portNumber : ""),
            user, password, schemaName, opt };
    }

    public Connection getConnection() throws SQLException {
        // With the default package this loads COM.RalbeTo.Dbcp.LocalEnvironment or
        // COM.RalbeTo.Dbcp.Server.LinkEnvironment.
        String name = driverPackage + (LOCAL.equalsIgnoreCase(networkProtocol) ?
            ".LocalEnvironment" : ".Server.LinkEnvironment");
        DriverEnvironment env;
        try {
            // The class needs a public no-argument constructor; any Throwable, from a missing
            // class to a failing cast, becomes a code 1 login failure.
            env = (DriverEnvironment) Class.forName(name).newInstance();
        } catch (Throwable e) {
            throw new JdbcException(DbcpException.exception(1, "Login failure -- " + name
                + " not available"));
        }
        return env.connect(this);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        DbcLogin login;
        try {
            // Object.clone gives a shallow copy, so this login keeps its own user and password; a
            // null user or password becomes an empty string.
            login = (DbcLogin) clone();
        } catch (CloneNotSupportedException e) {
            throw new JdbcException(DbcpException.exception(4, e.toString()));
        }
        login.user = (user != null ? user : "");
        login.password = (password != null ? password : "");
        return login.getConnection();
    }

    public int getLoginTimeout() { return loginTimeout; }

    public void setLoginTimeout(int seconds) { loginTimeout = seconds; }

    public PrintWriter getLogWriter() { return logWriter; }

    public void setLogWriter(PrintWriter out) { logWriter = out; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Always throws, with SQLSTATE IM001.
        throw new SQLFeatureNotSupportedException("Function not supported", "IM001");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Returns only this object itself, never a delegate, which matches isWrapperFor below.
        if (iface.isInstance(this)) { return iface.cast(this); }
        throw new JdbcException(DbcpException.exception(6));
    }

    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
