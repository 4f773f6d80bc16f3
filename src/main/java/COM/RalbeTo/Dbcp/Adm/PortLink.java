package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.SocketDriver;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The server end of a link. Requests with session 0 are the link's own (20 logon, 22 protocol,
 * 24 init, 2 start session); the others go to their session, 98 ends one. A reply is the request
 * with op + 1 (op 1 and code 6 for an unknown op, code 28 for an unknown session).
 */
public class PortLink implements Runnable {
	public AdmPort port;
	public long linkId;
	protected SocketDriver driver;
	protected Hashtable sessions = new Hashtable();

	public PortLink(AdmPort port, SocketDriver driver, long linkId) {
		this.port = port;
		this.driver = driver;
		this.linkId = linkId;
	}

	public void run() {
		try {
			while (true) {
				LinkMessage m = driver.read();
				if (m.sess == 0)
					reply(request(m));
				else {
					PortSession session = (PortSession) sessions.get(new Long(m.sess));
					if (session == null || m.op == 98) {
						if (session != null)
							removeSession(session);
						m.clear();
						m.op = (short) (session == null ? 1 : 99);
						m.id = session == null ? 28 : 0;
						reply(m);
					} else
						session.put(m);
				}
			}
		} catch (IOException e) {
		}
		close();
	}

	protected LinkMessage request(LinkMessage m) {
		m.reset();
		short op = m.op;
		switch (op) {
		case 2:
			PortSession session = new PortSession(this);
			Object name = m.getData();
			m = session.server.request(m);
			if (m.op == 3 && m.id > 0) {
				session.start(m.id);
				sessions.put(new Long(m.id), session);
				port.adm.log.log(port.port, linkId, m.id, 0L, 2, 1, 0L, name);
			}
			return m;
		case 20:
			port.adm.log.log(port.port, linkId, 0L, 0L, 1, 1, 0L, "Logon " + m.getData() + " " + m.id);
			m.clear();
			m.id = port.adm.shutdown ? 2 : 0;
			break;
		case 22:
			m.clear();
			m.id = m.id > Administrator.PROTOCOL ? 5 : 0;
			break;
		case 24:
			m.clear();
			m.id = 0;
			m.putString(port.adm.getIdString() + port.port);
			break;
		default:
			m.clear();
			m.op = 1;
			m.id = 6;
			return m;
		}
		m.op = (short) (op + 1);
		return m;
	}

	/**
	 * A reply that cannot be sent ends the link.
	 */
	void reply(LinkMessage m) {
		try {
			driver.write(m);
		} catch (IOException e) {
			m.clear();
			m.id = 4;
			try {
				driver.write(m);
			} catch (IOException ee) {
				close();
			}
		}
	}

	/**
	 * Ends a session of the link.
	 */
	void removeSession(PortSession session) {
		if (sessions.remove(new Long(session.sessId)) != null) {
			session.remove();
			port.adm.log.log(port.port, linkId, session.sessId, 0L, 2, 2, 0L, "Session End");
		}
	}

	public synchronized void close() {
		if (port.links.contains(this))
			port.adm.log.log(port.port, linkId, 0L, 0L, 1, 2, 0L, "Logoff");
		driver.close();
		port.remove(this);
		for (Enumeration e = sessions.elements(); e.hasMoreElements(); )
			((PortSession) e.nextElement()).remove();
		sessions.clear();
	}
}
