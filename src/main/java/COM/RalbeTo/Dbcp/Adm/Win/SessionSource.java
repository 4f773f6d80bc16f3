package COM.RalbeTo.Dbcp.Adm.Win;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* The SessionSource object manages information about open sessions
* (database connections) from client applications to the
* database server. This information is derived from the log
* dribbled from the server in real-time to the administrator.
*/
public class SessionSource
	extends StateSource
	implements DeadlockListener
{
	/**
	 * Keyed by port name, giving a ClientServer. The hierarchy below is link, then session, then
	 * connect, each keyed by a Long id.
	 */
	protected Hashtable serverTab = new Hashtable();
	/**
	 * Holds only sessions flagged by setDeadlock, so clearDeadlock resets just those.
	 */
	protected Vector deadlockSessions = new Vector();

	/**
	* Create instances for logging current client sessions with the server.
	* We register as a deadlock listener as well.
	*/
	public
	SessionSource(AdmSource a)
	{
		super(a);
		// Stays registered until close() is called.
		admSource.addDeadlockListener(this);
	}

	/**
	* Begin a deferred database transaction with the server.
	*/
	protected int
	begin(LogEvent e)
	{
		// Creates the link and session if they are missing. A new session posts SESSION_START
		// before TRANSACTION_START.
		LinkSession sess = putSession(e.getPort(), e.getLink(), e.getSess(),
			null, "");

		sess.transaction = true;
		sessionEvent(SessionEvent.TRANSACTION_START, sess);
		return super.begin(e);
	}

	/**
	* Freeing of sessions waiting on deadlocks.
	*/
	protected synchronized void
	clearDeadlock()
	{
		for (int i = 0; i < deadlockSessions.size(); i++)
		{
			LinkSession sess = (LinkSession)deadlockSessions.elementAt(i);

			// commit and rollback may already have cleared the flag. The check avoids a second
			// DEADLOCK_STOP for such sessions.
			if (sess.deadlock)
			{
				sess.deadlock = false;
				sessionEvent(SessionEvent.DEADLOCK_STOP, sess);
			}
		}
		deadlockSessions.removeAllElements();
	}

	public void
	close()
	{
		admSource.removeDeadlockListener(this);
	}

	/**
	* Commit the deferred database transaction with the server.
	*/
	protected int
	commit(LogEvent e)
	{
		LinkSession sess = getSession(e.getPort(), e.getLink(), e.getSess());

		if (sess != null)
		{
			sess.transaction = false;
			sess.deadlock = false;
			sessionEvent(SessionEvent.TRANSACTION_STOP, sess);
			return super.commit(e);
		}
		// For an unknown session the superclass is not called, and the current status is returned.
		return status;
	}

	/**
	* Begin a server database connection.
	*/
	protected int
	connect(LogEvent e)
	{
		String port = e.getPort();
		long link = e.getLink(), sess = e.getSess();
		Timestamp t = e.getTimestamp();
		LinkSession lnsess = putSession(port, link, sess, t, "");
		SessionConnect sc = new SessionConnect(lnsess, e.getValue(),
			e.getModifier(), t);

		lnsess.add(sc);
		connectEvent(SessionEvent.CONNECT_START, sc);
		return super.connect(e);
	}

	/**
	* Distribute connect level events.
	*/
	public void
	connectEvent(int op, Connect c)
	{
		admSource.postEvent(new SessionEvent(admSource, op, c.getParent(), c));
	}

	/**
	* Respond to deadlock events.
	*/
	public void
	deadlockChanged(DeadlockEvent e)
	{
		switch (e.getOp())
		{
		case DeadlockEvent.LIST :
			// Text is a space separated list of server:link:session entries.
			String s = e.getText();
			int len = s.length(), start = 0;

			AdmSource.trace("LIST =\"" + s + "\"");
			// Entries with an empty server or link, or a non-numeric link or session, are skipped.
			// For example, "s1:12:7" calls setDeadlock("s1", 12, 7), while "s1::7" is ignored.
			while (start < len)
			{
				int end, colon0, colon1 = -1;

				while (start < len && s.charAt(start) == ' ')
				{
					++start;
				}
				end = s.indexOf(' ', start);
				if (end < 0)
				{
					end = len;
				}
				if ((colon0 = s.indexOf(':', start)) > start &&
					colon0 < end && (colon1 = s.indexOf(':', colon0 + 1)) >
					colon0 + 1 && colon1 < end)
				{
					try
					{
						AdmSource.trace("setDeadlock(" + s.substring(start,
							colon0) + "," + s.substring(colon0 + 1, colon1) +
							"," + s.substring(colon1 + 1, end) + ")");
						setDeadlock(s.substring(start, colon0),
							Long.parseLong(s.substring(colon0 + 1, colon1)),
							Long.parseLong(s.substring(colon1 + 1, end)));
					}
					catch (NumberFormatException ne)
					{}
				}
				// The next pass skips the separating spaces.
				start = end;
			}
			break;
		}
	}

	/**
	* Used to maintain sessions.
	*/
	protected int
	defaultLog(LogEvent e)
	{
		String port = e.getPort();
		long link = e.getLink(), sess = e.getSess();
		Timestamp t = e.getTimestamp();

		switch (e.getSubOp())
		{
		case 407 :
			putServer(port);		// Add client/ClientServer.
			break;
		case 408 :
			ClientServer cserv = getServer(port);

			AdmSource.trace("rem ClientServer=" + cserv);
			if (cserv != null)
			{
				cserv.remove();
				// Removing the server from the table drops its whole link, session and connect
				// subtree from lookup.
				serverTab.remove(port);
			}
			break;
		case 101 :
			putLink(port, link);		// Add link/ServerLink.
			break;
		case 102 :
		case 105 :
			ServerLink slk = getLink(port, link);

			if (slk != null)
			{
				AdmSource.trace("rem ServerLink=" + slk);
			}
			if (slk != null)
			{
				slk.parent.remove(slk.getId());
			}
			break;
		case 201 :
			putSession(port, link, sess, t, e.getModifier());
			break;
		case 202 :
			LinkSession lnsess = getSession(port, link, sess);

			if (lnsess != null)
			{
				lnsess.parent.remove(lnsess.getId());
				AdmSource.trace("rem LinkSession=" + lnsess.getId());
			}
			break;
		case 103 :
			putLink(port, link).type = Session.SQL_COMMANDS;
			break;
		case 104 :
			putLink(port, link).type = Session.ADM_COMMANDS;
			break;
		case 210 : // Server encountered deadlock.
			clearDeadlock();	// Clear session deadlock status.
			setDeadlock(port, link, sess);	// Set one deadlock status.
			break;
		case 211 :
			clearDeadlock();		// Clear all session deadlock status.
			break;
		}
		// Every sub-operation, handled or not, is passed on to the superclass.
		return super.defaultLog(e);
	}

	/**
	* Disconnect a connection subordinate to a session.
	*/
	protected int
	disconnect(LogEvent e)
	{
		// The text must be at least 11 characters long, or substring throws.
		String local = e.getText(), proc = local.substring(11);
		SessionConnect sc = getConnect(e.getPort(), e.getLink(), e.getSess(),
			e.getValue());
		
		AdmSource.trace("rem SessionConnect=" + sc);
		if (sc != null)
		{
			sc.parent.remove(sc.getId());
			return super.disconnect(e);
		}
		return status;
	}

	/**
	* Return a connection subordinate to a session.
	*/
	protected SessionConnect
	getConnect(String serv, long link, long sess, long cid)
	{
		LinkSession slnk = getSession(serv, link, sess);

		// Ids are wrapped in Long to match the keys used by add and get.
		return slnk != null ? (SessionConnect)slnk.get(new Long(cid)) : null;
	}

	/**
	* Return ServerLink from database server connection.
	*/
	protected ServerLink
	getLink(String port, long val)
	{
		ClientServer srv = getServer(port);

		return srv != null ? (ServerLink)srv.get(new Long(val)) : null;
	}

	/**
	* Return from the Hashtable of servers.
	*/
	protected ClientServer
	getServer(String port)
	{
		return (ClientServer)serverTab.get(port);
	}

	/**
	* Return LinkSession from database server connection.
	*/
	protected LinkSession
	getSession(String port, long link, long val)
	{
		ServerLink slink = getLink(port, link);

		return slink != null ? (LinkSession)slink.get(new Long(val)) : null;
	}

	/**
	* Return the heading description of the session attributes.
	*/
	public String
	getSessionHeading()
	{
		return LinkSession.HEADING;
	}

	/**
	* Put server and link (connection) into hierarchy.
	*/
	protected ServerLink
	putLink(String name, long val)
	{
		ServerLink slink;
		ClientServer serv = putServer(name);
		Long idval = new Long(val);
		
		// Create-if-absent, so repeated log entries for one link reuse the same object.
		if ((slink = (ServerLink)serv.get(idval)) == null)
		{
			serv.add(slink = new ServerLink(serv, idval));
			AdmSource.trace("add ServerLink=" + slink);
		}
		return slink;
	}

	/**
	* Put server into server table.
	*/
	protected ClientServer
	putServer(String name)
	{
		ClientServer serv;

		if ((serv = getServer(name)) == null)
		{
			serverTab.put(name, serv = new ClientServer(name));
			AdmSource.trace("add ClientServer=" + serv);
		}
		return serv;
	}

	/**
	* Put server and session into hierarchy.
	*/
	protected LinkSession
	putSession(String name, long link, long val, Timestamp t, String userName)
	{
		LinkSession sess;
		ServerLink lnk = putLink(name, link);
		Long idval = new Long(val);

		// SESSION_START is posted only when the session is first created, never for a repeat.
		if ((sess = (LinkSession)lnk.get(idval)) == null)
		{
			lnk.add(sess = new LinkSession(this, lnk, idval, t, userName));
			AdmSource.trace("add LinkSession=" + idval);
			sessionEvent(SessionEvent.SESSION_START, sess);
		}
		return sess;
	}

	/**
	* Roll back a deferred database transaction with the server.
	*/
	protected int
	rollback(LogEvent e)
	{
		LinkSession sess = getSession(e.getPort(), e.getLink(), e.getSess());

		if (sess != null)
		{
			sess.transaction = false;
			sess.deadlock = false;
			sessionEvent(SessionEvent.TRANSACTION_STOP, sess);
			return super.rollback(e);
		}
		return status;
	}

	/**
	* Send a control command.
	*/
	public String
	sessionCommand(String op, Session ses)
		throws AdmRequestException
	{
		// The format is "op server link session". For example, op "rollback" with server s1, link
		// 12 and session 7 gives "rollback s1 12 7".
		StringBuffer sb = new StringBuffer(op);

		sb.append(' ');
		sb.append(ses.getServer());
		sb.append(' ');
		sb.append(ses.getLink());
		sb.append(' ');
		sb.append(ses.getSess());
		return admSource.dialogRequest(1, sb.toString());
	}

	/**
	* Distribute session level events.
	*/
	public void
	sessionEvent(int op, Session s)
	{
		admSource.postEvent(new SessionEvent(admSource, op, s));
	}

	/**
	* Enumerate the sessions on all servers.
	*/
	public Enumeration
	sessions()
	{
		return new EnumSessions(serverTab);
	}

	/**
	* Manage the LinkSession objects to display possible deadlocks.
	*/
	protected synchronized void
	setDeadlock(String port, long link, long val)
	{
		LinkSession sess = getSession(port, link, val);

		AdmSource.trace("setDeadlock(" + port + ":" + link + ":" + val + ")");
		// Unknown sessions are ignored. An already flagged session is not added twice, so the list
		// holds no duplicates.
		if (sess != null && !sess.deadlock)
		{
			deadlockSessions.addElement(sess);
			sess.deadlock = true;
			sessionEvent(SessionEvent.DEADLOCK_START, sess);
		}
	}
}
