package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.Dbcp.DbcpException;
import COM.RalbeTo.Dbcp.JdbcException;
import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.ClientEnvironment;
import COM.RalbeTo.Dbcp.Server.LinkDriver;
import COM.RalbeTo.Dbcp.Server.LinkException;

import java.sql.SQLException;

/**
 * The administration link as AdmEnvironment.getDialog hands it out.
 */
public class AdmDialog extends AdmLink {

	public AdmDialog(ClientEnvironment env, LinkDriver driver, String server) {
		super(env, driver, server);
	}

	/**
	 * @param name the session's name in the server's log
	 * @return the session, or null when the server refuses one
	 */
	public AdmSession getSession(String name) throws SQLException {
		LinkMessage m = env.newMessage((short) 2, 0);
		m.putString(name);
		try {
			m = request(m, 0L);
		} catch (LinkException e) {
			throw new JdbcException(DbcpException.exception(1, e.getMessage()));
		}
		return m.op == 3 && m.id > 0 ? new AdmSession(this, m.id) : null;
	}
}
