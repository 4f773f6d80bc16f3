package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.Dbcp.ClientSession;
import COM.RalbeTo.Dbcp.DbcConnect;
import COM.RalbeTo.Dbcp.DbcLogin;
import COM.RalbeTo.Dbcp.DbcLoginUrl;
import COM.RalbeTo.Dbcp.DbcpException;
import COM.RalbeTo.Dbcp.JdbcException;
import COM.RalbeTo.Dbcp.Server.ClientLink;
import COM.RalbeTo.Dbcp.Server.DialogEnvironment;
import COM.RalbeTo.Dbcp.Server.LinkDriver;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Administration links to servers by dbcp://host[:port] URL.
 */
public class AdmEnvironment extends DialogEnvironment {
	protected int protocol = Administrator.PROTOCOL;
	protected Vector dialogs = new Vector();

	/**
	 * @param protocol the protocol level asked for
	 * @return the logged-on link, or null when the server cannot be reached
	 */
	public AdmDialog getDialog(String url, Properties info, int protocol) throws SQLException {
		DbcLogin login = DbcLoginUrl.parseUrl(url, info);
		if (login == null)
			return null;
		this.protocol = protocol;
		int timeout = login.getLoginTimeout();
		try {
			return (AdmDialog) getLink(login.makeLog(),
				timeout > 0 ? System.currentTimeMillis() + 1000L * timeout : 0L);
		} catch (DbcpException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * A session of its own that reads the server's log, logged in with info's catalog, user,
	 * password and schema.
	 * @return null when the server cannot be reached or refuses a session
	 */
	public AdmPush getPush(String url, Properties info, int protocol) throws SQLException {
		AdmDialog dialog = getDialog(url, info, protocol);
		AdmSession session = dialog != null ? dialog.getSession("push") : null;
		if (session == null)
			return null;
		try {
			return new AdmPush(session, session.getConnect(info).id);
		} catch (SQLException e) {
			session.close();
			throw e;
		}
	}

	protected int getPort(String server, String[] encode) {
		return 8000;
	}

	public DbcConnect makeConnection(ClientSession session, int response, String[] encode,
		String catalogName, long options, String rmid) {
		return new DbcConnect(session, response, encode, catalogName);
	}

	public ClientLink newLink(String server, LinkDriver driver) {
		AdmDialog link = new AdmDialog(this, driver, server);
		link.protocol = protocol;
		put(server, link);
		dialogs.addElement(link);
		return link;
	}

	/**
	 * Closes the links this environment made.
	 */
	public void close() {
		for (int i = 0; i < dialogs.size(); i++)
			((AdmLink) dialogs.elementAt(i)).close();
		dialogs.removeAllElements();
	}
}
