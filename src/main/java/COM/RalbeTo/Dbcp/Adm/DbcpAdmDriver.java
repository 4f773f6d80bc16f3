package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.Dbcp.DbcLoginUrl;

import java.util.Properties;

/**
 * Administration driver for dbcp:// URLs; it registers itself when loaded.
 */
public class DbcpAdmDriver {

	static {
		AdmManager.registerDriver(new DbcpAdmDriver());
	}

	public boolean acceptsURL(String url) {
		return DbcLoginUrl.parseUrl(url) != null;
	}

	public AdmEnvironment getEnvironment(String url, Properties info) {
		return acceptsURL(url) ? new AdmEnvironment() : null;
	}
}
