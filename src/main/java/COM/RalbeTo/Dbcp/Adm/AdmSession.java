package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.Dbcp.DbcpException;
import COM.RalbeTo.Dbcp.JdbcException;
import COM.RalbeTo.Dbcp.Server.DialogSession;

import java.sql.SQLException;
import java.util.Properties;

/**
 * An administration session on a dialog; it logs in with a connect to a catalog of the server.
 */
public class AdmSession extends DialogSession {

	public AdmSession(AdmDialog dialog, long sessId) {
		super(dialog, sessId);
	}

	/**
	 * @param info catalog, user, password and schema
	 */
	public AdmConnect getConnect(Properties info) throws SQLException {
		String catalog = info.getProperty("catalog", "");
		String[] encode = {"", "", info.getProperty("user", ""), info.getProperty("password", ""),
			info.getProperty("schema", ""), catalog.length() > 0 ? "catalog=" + catalog : ""};
		try {
			return new AdmConnect(this, connect(encode, 0L));
		} catch (DbcpException e) {
			throw new JdbcException(e);
		}
	}

	public void close() {
		remove();
	}
}
