package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.BaseStatistics;
import COM.RalbeTo.DBSystem.Catalog;
import COM.RalbeTo.DBSystem.DBLock;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.DBVersion;
import COM.RalbeTo.Dbcp.ServerLog;
import COM.RalbeTo.Dbcp.Server.ServerCtl;

import java.io.File;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The server in this process: its databases, its ports, flags and log. Startup properties:
 * mode=disk|memory|jit|flash, transaction.isolation=read.uncommitted|read.committed|
 * repeatable.read|serializable, journal=host:port (the standby server), stay.active=on (go on
 * without it), trace=level.
 */
public class Administrator implements AdmImmediate {
	public static final String SIGN_ON =
		"Examplebase/J Enterprise Server  "+DBVersion.stringVersion+"  Copyright 2002-2004 Examplebase, Inc.";

	/**
	 * Highest link protocol level served.
	 */
	public static final int PROTOCOL = 300;

	/**
	 * unique catalog instance id for Buffer Pool lookup.
	 */
	public static long logicalId = 0;

	public int cacheMode = 0;
	public volatile boolean shutdown = false;
	protected boolean stopped = false;
	public ServerLog log;
	public PrintWriter debugOut = null;

	protected String host;
	protected AdmDescr[] ports;
	protected AdmDescr[] databases;
	protected AdmDatabase[] opened;
	protected boolean[] locked;
	protected Vector listeners = new Vector();
	protected String errorText = "";
	protected int traceLevel = 0;
	protected int isolation = 0;
	protected boolean started = false;
	protected int linkId = 0;
	/**
	 * The standby server's host:port (startup option journal), or null.
	 */
	public String journal = null;

	/**
	 * The transactions a recovery kept prepared, by database, until a port restores their XA
	 * branches.
	 */
	public Hashtable prepared = new Hashtable();
	/**
	 * The entry queues of the sessions that read the log (AdmCommand), each a Vector of AdmLog.
	 */
	public Vector pushes = new Vector();
	/**
	 * The session that has acquired deadlocks, and until when it holds the current one.
	 */
	public AdmCommand deadlockOwner = null;
	protected long deadlockHold = 0L, holdGeneration = 0L;

	public String getSignOn() {
		return SIGN_ON;
	}

	public String getErrorText() {
		return errorText;
	}

	public String getIdString() {
		return host;
	}

	/**
	 * @param flag 1 trace level, 2 debug mask, 5 cache mode, 6 transaction isolation (2-5)
	 */
	public int getFlag(int flag) {
		switch (flag) {
		case 1:
			return traceLevel;
		case 2:
			return 4;
		case 5:
			return cacheMode;
		case 6:
			return isolation;
		default:
			return 0;
		}
	}

	/**
	 * @param n the log: 1 the database's transaction log
	 */
	public File getLogFile(Object catalogCtl, int n) {
		return ((AdmDatabase) catalogCtl).getLogFile();
	}

	public synchronized long nextLinkId() {
		return ++linkId;
	}

	public void trace(String s) {
		if (debugOut != null)
			debugOut.println(s);
	}

	public synchronized boolean startupServer(String host, AdmDescr[] ports,
			AdmDescr[] databases, Properties properties) {
		if (started)
			return false;
		started = true;
		this.host = host;
		this.ports = ports;
		this.databases = databases;
		String mode = properties.getProperty("mode", "");
		if (mode.equalsIgnoreCase("flash"))
			cacheMode = Catalog.MODE_FLASH;
		else if (mode.equalsIgnoreCase("memory"))
			cacheMode = Catalog.MODE_TRANSIENT;
		else if (mode.equalsIgnoreCase("jit"))
			cacheMode = Catalog.MODE_JIT;
		String value = properties.getProperty("transaction.isolation", "");
		String[] levels = {"read.uncommitted", "read.committed", "repeatable.read", "serializable"};
		for (int i = 0; i < levels.length; i++)
			if (value.equalsIgnoreCase(levels[i]))
				isolation = i + 2;
		try {
			traceLevel = Integer.parseInt(properties.getProperty("trace", "0"));
		} catch (NumberFormatException e) {
		}
		log = new ServerLog(new PrintWriter(System.out, true)) {
			public synchronized void log(String source, long link, long sess, long clientId,
					int type, int code, long info, Object message) {
				super.log(source, link, sess, clientId, type, code, info, message);
				AdmLog entry = new AdmLog(source, link, sess, type, code, info, message);
				for (int i = 0; i < pushes.size(); i++)
					((Vector) pushes.elementAt(i)).addElement(entry);
				notifyAll();
			}
		};
		if (traceLevel > 0)
			debugOut = new PrintWriter(System.out, true);
		DBSystem.statistics = new BaseStatistics();
		boolean stayActive = properties.getProperty("stay.active", "").equalsIgnoreCase("on");
		journal = properties.getProperty("journal", "").trim().length() > 0 ? properties.getProperty("journal").trim() : null;
		opened = new AdmDatabase[databases.length];
		locked = new boolean[databases.length];
		for (int i = 0; i < databases.length; i++) {
			File path = new File(databases[i].getSecondary());
			opened[i] = cacheMode == Catalog.MODE_FLASH ? (AdmDatabase) new AdmDatabaseFlash() : new AdmDatabaseDisk();
			opened[i].init(this, path, databases[i].getFlag(), 0L, stayActive);
		}
		Thread watch = new Thread("deadlock") {
			public void run() {
				watchDeadlock();
			}
		};
		watch.setDaemon(true);
		watch.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				shutdownServer();
			}
		});
		return true;
	}

	/**
	 * Locks the databases of the port (each once) and listens on it.
	 */
	public int startPort(String name) {
		errorText = "";
		AdmPort port = new AdmPort(this, name);
		try {
			for (int i = 0; i < ports.length; i++)
				if (ports[i].getPrimary().equals(name))
					port.add(ports[i].getSecondary(), open(ports[i].getSecondary()), ports[i].getFlag() != 0);
			port.xa.restore();
			port.listen(host.startsWith("(") ? null : host);
		} catch (AdmException e) {
			errorText = e.getMessage();
			return e.getCode() == 3 ? 9 : e.getCode();
		}
		synchronized (this) {
			if (shutdown) {
				port.close();
				return 0;
			}
			listeners.addElement(port);
		}
		port.start();
		log.log(host, 0L, 0L, 0L, 7, 1, 0L, name + " Listening");
		return 0;
	}

	protected synchronized AdmDatabase open(String catalog) throws AdmException {
		for (int i = 0; i < databases.length; i++)
			if (databases[i].getPrimary().equals(catalog)) {
				if (!locked[i]) {
					opened[i].lockDatabase(host);
					locked[i] = true;
					if (!opened[i].isCatalog(catalog))
						throw new AdmException(5, "Catalog " + catalog + " not in database " + databases[i].getSecondary());
					// after an online backup the database's commits go to the backup journal
					if (opened[i] instanceof AdmDatabaseDisk)
						((AdmDatabaseDisk) opened[i]).setLogForwardFile();
					// a master with a journal starts it; the journal decides on a standby it cannot reach
					if (journal != null && opened[i] instanceof AdmDatabaseDisk && opened[i].makeAdmJournal() == null)
						throw new AdmException(5, "Standby journal " + journal + " not available");
					log.log(host, 0L, 0L, 0L, 7, 1, 0L, "Database " + databases[i].getSecondary() + " Catalog=" + catalog);
				}
				return opened[i];
			}
		throw new AdmException(0, (Throwable) null);
	}

	public int shutdownServer() {
		synchronized (this) {
			if (shutdown) {
				joinServer();
				return 0;
			}
			shutdown = true;
		}
		int rc = 0;
		log.log(host, 0L, 0L, 0L, 4, 2, 0L, "Shutdown");
		// the readers of the log get its last entries before their links close
		synchronized (log) {
			for (int i = 0; i < 20; i++) {
				boolean empty = true;
				for (int j = 0; j < pushes.size(); j++)
					empty &= ((Vector) pushes.elementAt(j)).isEmpty();
				try {
					log.wait(100);
				} catch (InterruptedException e) {
				}
				if (empty)
					break;
			}
		}
		for (int i = 0; i < listeners.size(); i++)
			((AdmPort) listeners.elementAt(i)).close();
		for (int i = 0; opened != null && i < opened.length; i++) {
			if (locked[i]) {
				try {
					opened[i].closeDown();
				} catch (AdmException e) {
					errorText = e.getMessage();
					rc = e.getCode();
				}
				// a database with prepared XA branches stays locked: the next start (-r) recovers
				// and restores them
				boolean prepared = false;
				for (int j = 0; j < listeners.size(); j++)
					prepared |= ((AdmPort) listeners.elementAt(j)).xa.isPrepared(opened[i]);
				if (!prepared)
					opened[i].unlock();
				locked[i] = false;
			}
		}
		synchronized (this) {
			stopped = true;
			notifyAll();
		}
		return rc;
	}

	/**
	 * A session of a link of a port, or null.
	 */
	synchronized PortSession findSession(String port, long link, long sess) {
		for (int i = 0; i < listeners.size(); i++) {
			AdmPort p = (AdmPort) listeners.elementAt(i);
			for (int j = 0; p.port.equals(port) && j < p.links.size(); j++) {
				PortLink l = (PortLink) p.links.elementAt(j);
				if (l.linkId == link)
					return (PortSession) l.sessions.get(new Long(sess));
			}
		}
		return null;
	}

	/**
	 * @param until when the deadlock of the generation may be resolved, 0 for now
	 */
	synchronized void holdDeadlock(long generation, long until) {
		holdGeneration = generation;
		deadlockHold = until;
		notifyAll();
	}

	/**
	 * Logs each deadlock the engine detects and resolves it (the engine rolls back one of its
	 * sessions): at once, or, when a session has acquired deadlocks, when its hold ends (5 seconds
	 * after the detection if it sets none).
	 */
	protected void watchDeadlock() {
		long seen = 0L, forced = 0L, detected = 0L;
		while (!stopped) {
			long gen = 0L;
			synchronized (this) {
				try {
					wait(200);
				} catch (InterruptedException e) {
					return;
				}
				long now = System.currentTimeMillis();
				if (DBLock.deadlockSession != null && DBLock.deadlockGeneration != seen) {
					seen = DBLock.deadlockGeneration;
					detected = now;
					Vector v = DBLock.getDeadlockedList(seen);
					ServerCtl ctl = v.isEmpty() ? null : (ServerCtl) v.elementAt(0);
					log.log(ctl != null ? ctl.port : host, ctl != null ? ctl.linkId : 0L, ctl != null ? ctl.sessId : 0L,
						0L, 4, Catalog.LOG_DEADLOCK_DETECT, seen, "Deadlock detected");
				}
				if (DBLock.deadlockSession != null && seen == DBLock.deadlockGeneration && seen != forced
						&& (deadlockOwner == null || now >= (holdGeneration == seen ? deadlockHold : detected + 5000L)))
					gen = forced = seen;
			}
			if (gen != 0L)
				DBLock.deadlockForce(gen);
		}
	}

	public synchronized void joinServer() {
		while (!stopped) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
