/*
 * Standalone program that forwards a database server's log records into a local log4j logger. main
 * must call loadProperties first, because it sets up log4j and both loggers that everything else
 * uses, then init and runSession. runSession loops: when no session is active, pushLog opens an
 * environment and a push channel and blocks in receiveLog until the channel returns no more
 * records. Any failure resets the pushing flag and the loop retries after a pause. A shutdown hook
 * closes the open channel and environment when the JVM exits.
 */
package COM.RalbeTo.tools;

import COM.RalbeTo.Dbcp.Adm.AdmEnvironment;
import COM.RalbeTo.Dbcp.Adm.AdmLog;
import COM.RalbeTo.Dbcp.Adm.AdmManager;
import COM.RalbeTo.Dbcp.Adm.AdmPush;
import COM.RalbeTo.Dbcp.Adm.Administrator;
import COM.RalbeTo.Dbcp.Adm.DbcpAdmDriver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/** Forwards a Server's log information to a local log that resides in the same JVM */
public class RemoteLogger {

	/**
	 * Both are assigned in loadProperties and stay null until it has run.
	 */
	static Logger serverLog, localLog;

	protected AdmEnvironment admEnv;
	protected AdmPush admPush;
	/**
	 * Holds the system properties object after loadProperties; pushLog uses its own local
	 * Properties instead.
	 */
	protected Properties props;

	protected boolean pushing = false;


	/**
	 * runSession's loop condition; only stop() clears it.
	 */
	protected boolean doRun = true;
	Thread pushThread;

	public static void main(String args[]) {
		try {
			p("Starting RemoteLog");
			RemoteLogger remoteLogger = new RemoteLogger();
			remoteLogger.loadProperties();
			remoteLogger.init();
			remoteLogger.runSession();
		} catch (Throwable e) {
			p(e.toString());
		}
	}

	public void init() {

		// The hook also runs when shutdown() calls System.exit, so an open push and environment
		// are closed on every normal JVM exit.
		Runtime.getRuntime().addShutdownHook(
			new Thread() {
				public void run() {
					p("Shutting down RemoteLog");
					close();
				}
			}
		);

		registerDriver();

		localLog.info("RemoteLog initialized");
	}

	public void registerDriver() {

		try {
			AdmManager.registerDriver(new DbcpAdmDriver());
			localLog.info("Registered Driver");
		} catch (Throwable e) {
			localLog.error("Could not Register Driver", e);
			// Without the driver no connection can be made, so the process exits.
			shutdown("registerDriver()");
		}
	}

	public void runSession() {

		// Each pass opens a session if none is active, then waits the retry interval; a failure in
		// pushLog or receiveLog is logged, pushing is reset and the wait comes before the next
		// attempt.
		while (doRun) {
			try {
				if (!pushing) {
					pushLog();
				}
				pause();
			} catch (Throwable e) {
				pushing = false;
				localLog.error("", e);
				pause();
			}
		}
	}

	protected void pushLog() throws Throwable {

		// Connection settings come from system properties, into which loadProperties has merged
		// logger.prop; user and catalog have defaults.
		Properties props = new Properties();

		props.setProperty("user", System.getProperty("FirstSQL_user", "adm"));
		props.setProperty("catalog", System.getProperty("FirstSQL_catalog", "firstsql"));
		props.setProperty("password", System.getProperty("FirstSQL_password", ""));
		props.setProperty("schema", System.getProperty("FirstSQL_schema", ""));

		String serverUrl =
			"dbcp://" + System.getProperty("FirstSQL_host") + ":" + System.getProperty("FirstSQL_port");
		localLog.debug("server url : " + serverUrl);
		// The push and environment of the session before are closed before they are replaced.
		close();
		admEnv = AdmManager.getEnvironment(serverUrl, null);

		// Login string, built for logging only; the password is masked.
		StringBuffer loginString = new StringBuffer(serverUrl);

		loginString.append(";user=" + System.getProperty("FirstSQL_user", "adm"));

		String tmpPassword = System.getProperty("FirstSQL_password", "");

		if (tmpPassword.length() > 0) {
			loginString.append(";password=****");
		}

		loginString.append(";catalog=" + System.getProperty("FirstSQL_catalog", "firstsql"));

		localLog.debug("login user = " + System.getProperty("FirstSQL_user", "adm"));
		localLog.debug("login password = " + (tmpPassword.length() > 0 ? "****" : ""));
		localLog.debug("login catalog = " + System.getProperty("FirstSQL_catalog", "firstsql"));

		// The protocol version is read from the FirstSQL_admVersion system property and defaults
		// to Administrator.PROTOCOL.
		admPush = admEnv.getPush(serverUrl, props ,Integer.getInteger("FirstSQL_admVersion", Administrator.PROTOCOL).intValue());

		localLog.debug("loginString = " + loginString);

		// A null push throws, which sends control to runSession's catch, where pushing is reset
		// and the connection is retried after a pause.
		if (null != admPush) {
			pushing = true;
			localLog.debug("AdmPush found - new Local Log connection ");
			receiveLog(admPush);
		} else {
			localLog.error("AdmPush not found - server not running or login properties error ");
			throw new Exception("AdmPush not found");
		}
	}

	/**
	 * Each record becomes one line: the timestamp, then the port, with the link added only when
	 * the port is non-empty and the link is positive, and the session added only when the link is
	 * positive and the session is positive. For example, port "5000", link 3 and session 0 give "T
	 * 5000:3 text ".
	 */
	protected void receiveLog(final AdmPush admPush) throws Throwable {
		AdmLog admLog = null;
		StringBuffer lineBuffer = new StringBuffer();
		while (null != (admLog = admPush.getLog())) {
		    
		    // A record with no timestamp aborts the session; runSession catches the exception and
		    // reconnects.
		    if (null == admLog.getTimestamp()) {
		        throw new Exception("Invalid LogEvent ");
		    }
		    lineBuffer.append(admLog.getTimestamp());    
	        lineBuffer.append(" " );    
	        String port = admLog.getPort();
	        if (port.length() > 0) {
		        lineBuffer.append( port );
		        long link = admLog.getLink();
		        if (link > 0) {
			        lineBuffer.append(":");
		            lineBuffer.append(link );
			        long sess = admLog.getSess();
			        if (sess > 0) {
			            lineBuffer.append(":");
		                lineBuffer.append(sess);
			        }
		        }
	        }
		        lineBuffer.append(" ");
		        lineBuffer.append(admLog.getText());
			    lineBuffer.append(" ");

		        serverLog.info(lineBuffer);
		        // The buffer is emptied so it can be reused for the next record.
		        lineBuffer.delete(0, lineBuffer.length());
		}
		localLog.warn("Server shutdown or connection lost");
		// A normal end of the stream; clearing the flag lets the next loop pass reconnect after
		// the pause.
		pushing = false;
	}

	protected void pause() {
		// Seconds come from the retry_interval system property, default 15, which gives a 15000 ms
		// sleep.
		int secs = Integer.getInteger("retry_interval", 15).intValue();
		try {
			Thread.sleep(secs * 1000);
			localLog.debug("paused " + secs);
		} catch (Throwable e) {
			localLog.error("", e);
		}
	}

	/**
	 * Both files are read from conf under the logger.home directory; any file that is missing or
	 * fails to load ends the process through shutdown, so the code after each check runs only when
	 * that step succeeded.
	 */
	protected void loadProperties() {

		String fsjHome = System.getProperty("logger.home");
		File pf = new File(fsjHome + File.separator + "conf" + File.separator + "logger.prop");
		if (!pf.exists()) {
			p(" fsjProperties file not found " + pf.toString());
			shutdown("loadProperties");
		} else {
			try {
			    InputStream fis = new BufferedInputStream(new FileInputStream(pf));
				// Loading into the system properties makes the file's entries readable by the
				// System.getProperty and Integer.getInteger calls elsewhere.
				props = System.getProperties();
				props.load(fis);
				fis.close();
				fis = null;
			} catch (Throwable e) {
				e.printStackTrace();
				shutdown("loadProperties");
			}
		}
		File lc = new File(fsjHome + File.separator + "conf" + File.separator + "log4j.xml");
		if (!lc.exists()) {
			p(" logProperty file not found " + lc.toString());
			shutdown("loadProperties");
		}
		p(" logProperty file " + lc.toString());
		try {
			DOMConfigurator.configure(lc.toString());
			// serverLog receives the forwarded server lines, and localLog this program's own
			// messages.
			serverLog = Logger.getLogger("COM.RalbeTo.dbcp");
			serverLog.info(
				" Starting new Server Log Session " + System.getProperty("FirstSQL_host") + " " + System.getProperty("FirstSQL_port"));
			localLog = Logger.getLogger("COM.RalbeTo.tools.RemoteLog");
			localLog.info(" Starting new RemoteLog Session ");
		} catch (Throwable e) {
			e.printStackTrace();
			shutdown("loadProperties");
		}

	}

	public static void p(String str) {
		System.out.println(str);
	}

	protected void close() {
		if (null != admPush) {
			admPush.close();
		}
		if (null != admEnv) {
			admEnv.close();
		}
	}

	protected void stop() {
		doRun = false;
	}

	/**
	 * The exception is thrown and caught only so that its stack trace shows where shutdown was
	 * called from; the process then exits with status 0, which also runs the shutdown hook if init
	 * has registered it.
	 */
	protected void shutdown(String fmName) {
		try {
			throw new Exception("shutdown called");
		} catch (Exception e) {
			e.printStackTrace();
			p("exit at " + fmName);
			System.exit(0);
		}
	}

}
