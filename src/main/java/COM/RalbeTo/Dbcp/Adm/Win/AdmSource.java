/*
 * Holds one administration login to a dbcp server and turns the server's log into AWT events.
 * checkServer logs in through AdmManager, opens a push channel and starts a reader thread. run
 * posts a LogEvent for each log entry through the event queue, and dispatch hands each event to a
 * snapshot of the matching listener list. When the log ends, the reader closes the login and
 * clears the session tables on the event thread. A later STARTUP server event makes dispatch call
 * checkServer again, and requests go through dialogRequest, which locks the connect.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import COM.RalbeTo.Dbcp.Adm.AdmConnect;
import COM.RalbeTo.Dbcp.Adm.AdmDialog;
import COM.RalbeTo.Dbcp.Adm.AdmEnvironment;
import COM.RalbeTo.Dbcp.Adm.AdmLog;
import COM.RalbeTo.Dbcp.Adm.AdmManager;
import COM.RalbeTo.Dbcp.Adm.AdmPush;
import COM.RalbeTo.Dbcp.Adm.AdmSession;
import COM.RalbeTo.Dbcp.Adm.Administrator;
import COM.RalbeTo.Dbcp.Adm.DbcpAdmDriver;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The administrator's link to one server: its requests, and its log turned into events for the
 * sources and dialogs. Events go through the AWT event queue, in the order they were posted.
 */
public class AdmSource extends Component implements Runnable {
	/**
	 * Read once when the class loads; setting the adm.trace system property to any value sends
	 * trace lines to standard out.
	 */
	public static boolean tracing = System.getProperty("adm.trace") != null;
	protected String url;
	protected Properties info;
	protected AdmEnvironment env = null;
	protected AdmConnect connect = null;
	protected AdmPush push = null;
	protected TimerSource timer = new TimerSource();
	/**
	 * stateListeners holds two-element arrays of listener and Integer kind rather than bare
	 * listeners, so dispatch and removeStateListener unpack them.
	 */
	protected Vector logListeners = new Vector(), sessionListeners = new Vector(),
		deadlockListeners = new Vector(), stateListeners = new Vector(), serverListeners = new Vector();
	protected StateSource stateSource;
	protected ServerSource serverSource;
	protected DeadlockSource deadlockSource;

	static {
		AdmManager.registerDriver(new DbcpAdmDriver());
	}

	/**
	 * @param server host[:port] of the server
	 * @param info its catalog, user and password
	 */
	public AdmSource(String server, Properties info) {
		url = "dbcp://" + server;
		this.info = info;
		stateSource = new SessionSource(this);
		serverSource = new ServerSource(this);
		deadlockSource = new DeadlockSource(this);
		// The sources are built before this call because checkServer asks deadlockSource whether
		// it has acquired the deadlock.
		checkServer();
	}

	public static void trace(String s) {
		if (tracing)
			System.out.println("AdmSource: " + s);
	}

	/**
	 * Defers dispatch to the AWT event thread, so listeners get events on that thread in the order
	 * they were posted.
	 */
	public void postEvent(final AWTEvent e) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				dispatch(e);
			}
		});
	}

	protected void dispatch(AWTEvent e) {
		// The list is cloned so that a listener adding or removing itself during delivery does not
		// shift the loop. Any event that is not one of the first four types goes to
		// serverListeners and is cast to ServerEvent.
		Vector v = (Vector) (e instanceof LogEvent ? logListeners : e instanceof SessionEvent ? sessionListeners
			: e instanceof DeadlockEvent ? deadlockListeners : e instanceof StateEvent ? stateListeners
			: serverListeners).clone();
		for (int i = 0; i < v.size(); i++) {
			Object l = v.elementAt(i);
			if (e instanceof LogEvent)
				((LogListener) l).logReceived((LogEvent) e);
			else if (e instanceof SessionEvent)
				((SessionListener) l).sessionChanged((SessionEvent) e);
			else if (e instanceof DeadlockEvent)
				((DeadlockListener) l).deadlockChanged((DeadlockEvent) e);
			else if (e instanceof StateEvent) {
				// A state listener gets only the events whose getKind equals the kind it
				// registered with.
				if (((Integer) ((Object[]) l)[1]).intValue() == ((StateEvent) e).getKind())
					((StateListener) ((Object[]) l)[0]).stateChanged((StateEvent) e);
			} else
				((ServerListener) l).serverChanged((ServerEvent) e);
		}
		// A STARTUP event triggers a fresh login after the listeners have seen it. checkServer
		// returns at once if a connect already exists.
		if (e instanceof ServerEvent && ((ServerEvent) e).getOp() == ServerEvent.STARTUP)
			checkServer();
	}

	public void addLogListener(LogListener l) {
		logListeners.addElement(l);
	}

	public void removeLogListener(LogListener l) {
		logListeners.removeElement(l);
	}

	public void addSessionListener(SessionListener l) {
		sessionListeners.addElement(l);
	}

	public void removeSessionListener(SessionListener l) {
		sessionListeners.removeElement(l);
	}

	public void addDeadlockListener(DeadlockListener l) {
		deadlockListeners.addElement(l);
	}

	public void removeDeadlockListener(DeadlockListener l) {
		deadlockListeners.removeElement(l);
	}

	public void addStateListener(StateListener l, int kind) {
		stateListeners.addElement(new Object[] {l, new Integer(kind)});
	}

	public void removeStateListener(StateListener l, int kind) {
		// Walks backwards so that removing an entry does not skip the next one. Every registration
		// with this listener and kind is removed.
		for (int i = stateListeners.size() - 1; i >= 0; i--) {
			Object[] p = (Object[]) stateListeners.elementAt(i);
			if (p[0] == l && ((Integer) p[1]).intValue() == kind)
				stateListeners.removeElementAt(i);
		}
	}

	public void addServerListener(ServerListener l) {
		serverListeners.addElement(l);
	}

	/**
	 * @return the lines the started server has written so far
	 */
	public Vector addServerListenerEx(ServerListener l) {
		return serverSource.addServerListener(l);
	}

	public void removeServerListener(ServerListener l) {
		serverListeners.removeElement(l);
	}

	public void addTimerListener(TimerListener l, int ms, boolean repeat) {
		timer.addTimerListener(l, ms, repeat);
	}

	public void removeTimerListener(TimerListener l) {
		timer.removeTimerListener(l);
	}

	public StateSource getStateSource() {
		return stateSource;
	}

	public ServerSource getServerSource() {
		return serverSource;
	}

	/**
	 * Logs in to the server unless logged in already, and starts reading its log.
	 * @return whether the server is there
	 */
	public synchronized boolean checkServer() {
		// An existing connect means the login is up, and nothing is redone.
		if (connect != null)
			return true;
		try {
			// Each step yields null when the server or session is not available. The chain stops
			// at the first null, which leaves push null.
			env = AdmManager.getEnvironment(url, null);
			AdmDialog dialog = env != null ? env.getDialog(url, null, Administrator.PROTOCOL) : null;
			AdmSession session = dialog != null ? dialog.getSession("adm") : null;
			if (session != null) {
				connect = session.getConnect(info);
				push = env.getPush(url, info, Administrator.PROTOCOL);
			}
		} catch (SQLException e) {
			trace("checkServer " + e);
		}
		// Without a push channel, close also drops any connect already made, so a login without a
		// log stream reports false.
		if (push == null)
			close();
		else {
			// Each successful login starts one reader thread, which keeps the push that is current
			// here.
			new Thread(this, "AdmSource").start();
			// When the deadlock source reports the deadlock as acquired, the new login acquires it
			// again on the server.
			if (deadlockSource.acquired())
				connect.request(1, "acquire deadlock");
		}
		return connect != null;
	}

	/**
	 * Turns the log into events until it ends; then the server counts as shut down, without
	 * sessions.
	 */
	public void run() {
		// The push is copied so that, after a close and a new login, this thread handles only the
		// login it read from.
		AdmPush p = push;
		AdmLog l;
		while ((l = p.getLog()) != null) {
			trace("log " + l.getSubOp() + " " + l.getPort() + ":" + l.getLink() + ":" + l.getSess() + " " + l.getValue() + " " + l.getText());
			postEvent(new LogEvent(this, l));
		}
		// The push == p check keeps an old reader from closing a newer login that a later
		// checkServer set up.
		synchronized (this) {
			if (push == p)
				close();
		}
		// This runs on the event thread after every LogEvent already posted, since postEvent uses
		// the same queue.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Hashtable servers = ((SessionSource) stateSource).serverTab;
				for (Enumeration e = servers.elements(); e.hasMoreElements();)
					((ClientServer) e.nextElement()).remove();
				servers.clear();
				stateSource.activeConnects = stateSource.activeTransactions = 0;
				stateSource.shutdown();
			}
		});
	}

	/**
	 * @return the reply, or null when the server refused the request
	 */
	public String dialogRequest(int kind, String command) throws AdmRequestException {
		// The field is copied once, so a concurrent close cannot null it between the check and the
		// request.
		AdmConnect c = connect;
		if (c == null)
			throw new AdmRequestException("Server is not running");
		String s;
		// Locking the connect serializes requests made from different threads on the single
		// connection.
		synchronized (c) {
			s = c.request(kind, command);
		}
		trace(command + " -> " + (s != null ? s : c.getErrorText()));
		return s;
	}

	public boolean shutdownServer() {
		try {
			// Any non-null reply counts as success. A missing server or a refused request gives
			// false.
			return dialogRequest(1, "shutdown") != null;
		} catch (AdmRequestException e) {
			return false;
		}
	}

	public boolean deadlockAcquired() {
		return deadlockSource.acquired();
	}

	public boolean acquireDeadlock() throws AdmRequestException {
		return deadlockSource.acquireDeadlock();
	}

	public boolean releaseDeadlock() throws AdmRequestException {
		return deadlockSource.releaseDeadlock();
	}

	/**
	 * Logs off; the next checkServer logs in again.
	 */
	public synchronized void close() {
		// Closes push, then connect, then the environment. All three fields are then nulled so
		// that the next checkServer logs in anew.
		if (push != null)
			push.close();
		if (connect != null)
			connect.close();
		if (env != null)
			env.close();
		push = null;
		connect = null;
		env = null;
	}
}
