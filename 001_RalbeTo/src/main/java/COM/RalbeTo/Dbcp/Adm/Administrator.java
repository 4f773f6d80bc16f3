package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.BaseStatistics;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.DBVersion;
import COM.RalbeTo.Dbcp.ServerLog;

import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

/**
 * The server in this process: its databases, its ports, flags and log. Startup properties:
 * mode=disk|memory|jit|flash, transaction.isolation=read.uncommitted|read.committed|
 * repeatable.read|serializable, stay.active=on, trace=level.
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
			cacheMode = 1;
		else if (mode.equalsIgnoreCase("memory"))
			cacheMode = 2;
		else if (mode.equalsIgnoreCase("jit"))
			cacheMode = 9;
		String value = properties.getProperty("transaction.isolation", "");
		String[] levels = {"read.uncommitted", "read.committed", "repeatable.read", "serializable"};
		for (int i = 0; i < levels.length; i++)
			if (value.equalsIgnoreCase(levels[i]))
				isolation = i + 2;
		try {
			traceLevel = Integer.parseInt(properties.getProperty("trace", "0"));
		} catch (NumberFormatException e) {
		}
		log = new ServerLog(new PrintWriter(System.out, true));
		if (traceLevel > 0)
			debugOut = new PrintWriter(System.out, true);
		DBSystem.statistics = new BaseStatistics();
		boolean stayActive = properties.getProperty("stay.active", "").equalsIgnoreCase("on");
		opened = new AdmDatabase[databases.length];
		locked = new boolean[databases.length];
		for (int i = 0; i < databases.length; i++) {
			File path = new File(databases[i].getSecondary());
			opened[i] = cacheMode == 1 ? (AdmDatabase) new AdmDatabaseFlash() : new AdmDatabaseDisk();
			opened[i].init(this, path, databases[i].getFlag(), 0L, stayActive);
		}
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
					log.log(host, 0L, 0L, 0L, 7, 1, 0L, "Database " + databases[i].getSecondary() + " Catalog=" + catalog);
				}
				return opened[i];
			}
		throw new AdmException(0, null);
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
