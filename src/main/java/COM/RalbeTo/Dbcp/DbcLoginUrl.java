package COM.RalbeTo.Dbcp;

import java.util.Properties;

/**
 * Reads the driver's URLs: dbcp://host[:port][;key=value...] for a server and
 * dbcp:local[;key=value...] for a database in this process. user and password go to the login
 * (from info when the URL lacks them); the other keys are the connection options.
 */
public class DbcLoginUrl {

    public static final String PREFIX = "dbcp:";

    public static DbcLogin parseUrl(String url) {
        return parseUrl(url, null);
    }

    /**
     * @return the login, or null when the URL is not the driver's
     */
    public static DbcLogin parseUrl(String url, Properties info) {
        if (url == null || !url.startsWith(PREFIX)) { return null; }
        DbcLogin login = new DbcLogin();
        login.url = url;
        String[] parts = url.substring(PREFIX.length()).split(";");
        String location = parts[0].trim();
        if (location.equalsIgnoreCase(DbcLogin.LOCAL)) {
            login.networkProtocol = DbcLogin.LOCAL;
        } else if (location.startsWith("//")) {
            int ix = location.indexOf(':', 2);
            login.serverName = location.substring(2, ix < 0 ? location.length() : ix);
            try {
                if (ix >= 0) { login.portNumber = Integer.parseInt(location.substring(ix + 1)); }
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
        StringBuffer options = new StringBuffer();
        for (int i = 1; i < parts.length; ++i) {
            int eq = parts[i].indexOf('=');
            String key = (eq < 0 ? parts[i] : parts[i].substring(0, eq)).trim();
            String value = (eq < 0 ? "" : parts[i].substring(eq + 1).trim());
            if (key.equalsIgnoreCase("user")) { login.user = value; }
            else if (key.equalsIgnoreCase("password")) { login.password = value; }
            else if (key.length() > 0) {
                options.append(options.length() > 0 ? ";" : "").append(key).append('=').append(value);
            }
        }
        if (info != null) {
            if (login.user.length() == 0) { login.user = info.getProperty("user", ""); }
            if (login.password.length() == 0) { login.password = info.getProperty("password", ""); }
        }
        login.options = options.toString();
        return login;
    }
}
