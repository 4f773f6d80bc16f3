/*
 * Builds a command line for a server JVM from the startup properties and runs it on a background
 * thread, turning each line the process writes to stdout into an INFO ServerEvent posted to the
 * AdmSource. startupServer fills execStartup and starts the thread. run executes the command,
 * records each line in pastEvents, posts STARTUP on the completion message and SHUTDOWN with the
 * exit value, then clears thread so another start is accepted. addServerListener and the per-line
 * posting share the object lock.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/** Source of server execution. */
public class ServerSource implements Runnable {

  /** Base number of parameters of the server command line. */
  public static int BASE = 6;

  /** AdmSource. */
  protected AdmSource adm;

  /** Thread waiting for server completion. */
  protected volatile Thread thread = null;

  /** Command and parameters to execute the server. */
  protected String execStartup[];

  /** Past startup events. */
  protected Vector pastEvents = new Vector();

  /** Startup properties. */
  protected Properties startupProperties = null;

  /** Recovery mode. */
  protected boolean recovery = false;

  /** Constructor. */
  public ServerSource(AdmSource adm) {
    this.adm = adm;
  }

  /** Add server listener. */
  public synchronized Vector addServerListener(ServerListener listener) {
    // The snapshot is taken under the same lock that run holds while recording and posting each
    // line.
    Vector events = (Vector) pastEvents.clone();
    adm.addServerListener(listener);
    return events;
  }

  /** Get a prefixed property (eg "catalog", "port"). */
  public String getPrefixProperty(Properties prop, String prefix, int ident) {
    // The dotted form wins: with both "port.1" and "port1" present, "port.1" is returned.
    String value = prop.getProperty(prefix + "." + ident);
    if (value == null)
      value = prop.getProperty(prefix + ident);
    return value;
  }

  /** Get recovery mode. */
  public boolean getRecovery() {
    return recovery;
  }

  /** Get startup properties. */
  public Properties getStartupProperties() {
    return startupProperties;
  }

  /** Execute the server. */
  public void run() {

    // Clearing at each run keeps the history limited to the current server process.
    pastEvents.removeAllElements();
    Process proc;
    try {
      // The error stream is discarded, so a server writing much to it cannot block on a full pipe.
      proc = new ProcessBuilder(execStartup).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
      for (;;) {
        try {
          String msg;
          // Reading stops at end of stream, which occurs when the process closes its output.
          if ((msg = stdInput.readLine()) == null) break;
          synchronized(this) {
            ServerEvent event = new ServerEvent(adm, ServerEvent.INFO, msg);
            pastEvents.addElement(msg);
            adm.postEvent(event);
          }
          // This line is posted as usual and also raises STARTUP.
          if (msg.equals("Server Startup complete"))
            adm.postEvent(new ServerEvent(adm, ServerEvent.STARTUP, null));
        } catch (IOException ioe) {
          adm.trace("output IOException:" + ioe);
          break;
        }
      }
      stdInput.close();
      try {
        proc.waitFor();
      } catch (InterruptedException ie) {
      }
      adm.postEvent(new ServerEvent(adm, ServerEvent.SHUTDOWN, null, proc.exitValue()));
    } catch (IOException ioe) {
      adm.trace("process .. IOException:" + ioe);
    }
    // Reached after normal exit and after a failed start, so startupServer's busy check never
    // stays set.
    thread = null;
  }

  /** Set recovery mode. */
  public void setRecovery(boolean mode) {
    recovery = mode;
  }

  /** Set startup properties. */
  public void setStartupProperties(Properties prop) {
    startupProperties = prop;
  }

  /** Startup server. */
  public synchronized int startupServer(boolean recovery) {

    // -1 means a server thread is still running.
    if (thread != null) return -1;
    Properties prop = (startupProperties != null)? startupProperties : new Properties();
    Properties sysProp = System.getProperties();
    String jre = prop.getProperty("jre", "java");
    String startupClass = prop.getProperty("startupClass", "ServerStartup");
    // Hostname comes first, then ";key=value" for every other key except jre and those starting
    // with "port" or "catalog", including the counts. For example, hostname "h" and mode "disk"
    // give "h;mode=disk", with pairs in Hashtable order.
    StringBuffer appendProp = new StringBuffer(prop.getProperty("hostname", "localhost"));
    Enumeration en = prop.keys();
    while (en.hasMoreElements()) {
      String key = (String) en.nextElement();
      if (!key.equals("jre") && !key.equals("hostname") && !key.startsWith("port") && !key.startsWith("catalog"))
        appendProp.append(";" + key + "=" + prop.getProperty(key));
    }
    StringBuffer portString = new StringBuffer();
    // The array holds jre, "-cp", the class path and the class at 0–3, then "-r" at 4 when
    // recovering. Next come the property string and port string, then one catalog per slot. For
    // example, with BASE 6 and no recovery, the catalogs start at index 6.
    int baseCount = recovery? BASE + 1 : BASE;
    long ports, catalogs;
    try {
      ports = Long.parseLong(prop.getProperty("ports", "0"));
      catalogs = Long.parseLong(prop.getProperty("catalogs", "0"));
      if (ports > 0 && catalogs > 0) {
        // Ports join with ':', so ports=2 with 8000 and 8001 gives "8000:8001". A missing or
        // non-positive port returns -1.
        for (int i = 1; i <= ports; i++) {
          String port = getPrefixProperty(prop, "port", i);
          if (port == null) return -1;
          long p = Long.parseLong(port);
          if (p <= 0) return -1;
          if (i > 1)
            portString.append(':');
          portString.append(p);
        }
        execStartup = new String[baseCount + (int) catalogs];
        for (int i = 0; i < catalogs; i++) {
          String catalog = getPrefixProperty(prop, "catalog", i + 1);
          // A catalog must contain '@' after at least one character, i.e. it needs a non-empty
          // name.
          if (catalog == null || catalog.indexOf('@') <= 0)
            return -1;
          execStartup[i + baseCount] = catalog;
        }
      }
    }
    catch (NumberFormatException nfe) {
      return -1;
    }
    // When either count is zero or absent, the array gets one default catalog under user.home and
    // port 8000.
    if (portString.length() == 0) {
      execStartup = new String[baseCount + 1];
      String separator = sysProp.getProperty("file.separator");
      portString.append("8000");
      execStartup[baseCount] = "firstsql@" + sysProp.getProperty("user.home", "") + separator + "firstsql" + separator + "server" + separator + "db";
    }

    execStartup[0] = jre;
    execStartup[1] = "-cp";
    execStartup[2] = System.getProperty("java.class.path");
    execStartup[3] = startupClass;
    if (recovery)
      execStartup[4] = "-r";
    // Placing these relative to baseCount puts them just before the catalogs whether or not "-r"
    // occupies index 4.
    execStartup[baseCount - 2] = appendProp.toString();
    execStartup[baseCount - 1] = portString.toString();
    adm.trace("startupServer:");
    for (int i = 0; i < execStartup.length; i++)
      adm.trace("[" + i + "] " + execStartup[i]);

    // thread is set inside this synchronized method before starting, so a second call sees it and
    // returns -1.
    thread = new Thread(this);
    thread.start();
    return 0;
  }
}
