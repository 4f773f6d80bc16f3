/*
 * Reads a host with optional properties, a port list and catalog@path entries from the command
 * line, and hands them to the server interface obtained from AdmManager. The database descriptors
 * are built first, because each port descriptor takes its primary value from them. Each distinct
 * port is then started and probed by opening an administrative dialog through the DBCP driver. The
 * process exits with 0 or one of the FAIL_ codes, chosen by the first or most significant failure.
 */
import COM.RalbeTo.Dbcp.Adm.AdmDescr;
import COM.RalbeTo.Dbcp.Adm.Administrator;
import COM.RalbeTo.Dbcp.Adm.AdmEnvironment;
import COM.RalbeTo.Dbcp.Adm.AdmImmediate;
import COM.RalbeTo.Dbcp.Adm.AdmLink;
import COM.RalbeTo.Dbcp.Adm.AdmManager;

import java.util.Properties;
import java.util.Vector;

/**
 * ServerStartup
 *
 * Boots the DBCP server.
 */
public class ServerStartup {

  /**
   * Exit codes passed to System.exit; 0 means at least one port started.
   */
  static public final int FAIL_PROPERTY = 101;

  static public final int FAIL_ADM = 102;

  static public final int FAIL_RECOVERY_REQUIRED = 103;

  static public final int FAIL_NO_INTERFACE = 104;

  static public final int FAIL_NO_CONNECTION = 105;

  /**
   * Class loaded and instantiated by portCheck before it asks AdmManager for an environment.
   */
  static public final String ADM_DRIVER = "COM.RalbeTo.Dbcp.Adm.DbcpAdmDriver";

  /**
   * Main.
   *
   * @param args The command line arguments:
   *          <p>
   *          <tt>[-r] host-name[;key=value...] port-list catalog@path ...</tt>
   *          <p>
   *          [-r] - perform recovery if required
   *          <p>
   *          host-name - a host, or a comma separated list of hosts when
   *          bracketed by parenthesis
   *          <p>
   *          port-list - colon separated list of ports
   *          <p>
   */
  static public void main(String[] args) {
    int exitCode = 0;
    int argOffset = 0;
    // The recovery flag is recognised only as the first argument; it becomes 1 in every database
    // descriptor.
    boolean recover = args.length > 0 && args[0].equals("-r");

    if (recover)
      argOffset++;

    // After the optional flag, a host, a port list and at least one catalog@path are required.
    if (args.length - argOffset < 3) {
      System.out.println("java "+ServerStartup.class.getName()+" [-r] host-name port-list catalog@path ...");
      exitCode = FAIL_PROPERTY;
    } else {
      AdmImmediate admServer = AdmManager.getAdmImmediate();
      Properties properties = new Properties();

      if (admServer == null) {
        System.out.println("Unable to load server interface");
        exitCode = FAIL_NO_INTERFACE;
      } else {
        System.out.println(admServer.getSignOn());
        // One descriptor per trailing argument; for example, "-r h 1:2 a@x b@y" gives 5 - (1 + 2)
        // = 2.
        AdmDescr database[] = new AdmDescr[args.length - (argOffset + 2)];
        int pos = 0;
        String host = args[argOffset];
        String msg;
        int length;
        int endpos;

        // Properties may follow the host as ";key=value" pairs
        if ((pos = host.indexOf(';')) >= 0) {
          String s = host;

          host = host.substring(0, pos);
          length = s.length();
          while (++pos < length) {
            endpos = pos;
            pos = s.indexOf(';', endpos);
            if (pos < 0)
              pos = length;
            int index = (s.substring(endpos, pos)).indexOf('=');
            if (index > 0) {
              String key = ((s.substring(endpos, endpos + index)).trim());
              if (key.length() > 0)
                properties.put(key,((s.substring(endpos + index + 1, pos)).trim()));
            }
          }
        }
        pos = 0;
        // Stops at the first argument lacking '@'; the check below reports that argument. Catalog
        // and path are split at the first '@' and trimmed.
        while (pos < database.length && (endpos = (msg = args[pos + argOffset + 2]).indexOf('@')) >= 0) {
          database[pos++] = new AdmDescr((msg.substring(0, endpos)).trim(),(msg.substring(endpos + 1)).trim(),recover ? 1 : 0);
        }
        if (pos < database.length) {
          System.out.println("  Invalid catalog@path : "+ args[pos + argOffset + 2]);
          exitCode = FAIL_PROPERTY;
        } else {
          String list = args[argOffset + 1];
          Vector<AdmDescr> portList = new Vector<AdmDescr>();

          // Each colon-separated port becomes "<n>" with one descriptor per database, flagged 1
          // only for the first. For example, "1:2" with two databases gives <1>, <1>, <2>, <2>.
          while (list.length() > 0) {
            pos = list.indexOf(':');
            String port;

            if (pos < 0) {
              port = list;
              list = "";
            }
            else {
              port = list.substring(0, pos);
              list = list.substring(pos + 1);
            }
            try {
              // parseInt rejects blanks, so "1::2" fails on its empty middle entry.
              port = "<" +Integer.parseInt(port) +">";
              for (int i = 0; i < database.length; i++)
                portList.addElement(new AdmDescr(port,
                                                 database[i].getPrimary(),
                                                 i == 0 ? 1 : 0));
            }
            catch (NumberFormatException ex) {
              // Only the first invalid port is reported, but parsing continues to the end of the
              // list.
              if (exitCode == 0) {
                exitCode = FAIL_PROPERTY;
                System.out.println("  Invalid port : " + port);
              }
            }
          }
          if (exitCode == 0) {
            AdmDescr[] ports = new AdmDescr[portList.size()];
            boolean active = false;

            portList.copyInto(ports);
            if (!admServer.startupServer(host, ports, database, properties))
            {
              exitCode = FAIL_NO_INTERFACE;
              System.out.println("Unable to load server interface");
            }
            else {
              for (int i = 0; i < ports.length; i++) {
                String port = ports[i].getPrimary();

                // Descriptors for the same port are adjacent, so each port is started once.
                if (i == 0 || !port.equals(ports[i - 1].getPrimary())) {
                  boolean success = false;
                  int status = admServer.startPort(port);

                  if (status == 0) {
                    // For "(a,b)", hosts becomes "(a,b", and the loop tries "a" and then "b",
                    // stopping at the first host that accepts a connection.
                    if (host.startsWith("(")) {
                      int position = host.indexOf(")");
                      String hosts = (position < 0) ? host : host.substring(0,
                          position);

                      pos = 1;
                      while (!success) {
                        endpos = hosts.indexOf(',', pos);
                        success = portCheck(port, (endpos < 0) ?
                                            hosts.substring(pos) :
                                            hosts.substring(pos, endpos));
                        if (endpos < 0)
                          break;
                        pos = endpos + 1;
                      }
                    }
                    else
                      success = portCheck(port, host);
                    if (success) {
                      active = true;
                      System.out.println("  " +port +" Started");
                    }
                  }
                  // A zero status with a failed probe means the port started but could not be
                  // reached; status 9 maps to FAIL_RECOVERY_REQUIRED, and any other status maps to
                  // FAIL_ADM.
                  if (!success) {
                    switch (status) {
                      case 0:
                        msg = "Net connection not available";
                        exitCode = FAIL_NO_CONNECTION;
                        break;
                      case 9:
                        msg = admServer.getErrorText();
                        exitCode = FAIL_RECOVERY_REQUIRED;
                        break;
                      default:
                        msg = admServer.getErrorText();
                        exitCode = FAIL_ADM;
                        break;
                    }
                    System.out.println("  Start " + port + " fails : " + msg);
                  }
                }
              }
              // One started port is enough to clear every earlier failure code.
              if (active) {
                exitCode = 0;
                System.out.println("Server Startup complete");
              }
              else {
                System.out.println("  Unable to start any ports");
                // With no port started, the server is shut down, and a nonzero result is reported
                // with the interface's error text.
                if (admServer.shutdownServer() != 0)
                  System.out.println("Shutdown failure : " +
                                     admServer.getErrorText());
              }

              // Reached whether or not any port started; the message after it uses exitCode to
              // tell shutdown from startup failure.
              admServer.joinServer();
              System.out.println(exitCode == 0 ? "Server Shutdown complete" :
                                 "Server Startup failure");
            }
          }
        }
      }
    }

    System.exit(exitCode);

  }

  /**
   * Performs a port check (by issuing a connect to a port)
   *
   * @param port String Port spec (in &lt;xxxx&gt; format)
   * @param host String Host
   * @return boolean <code>true</code> if a connection could be made to the
   * port; otherwise <code>false</code>
   */
  protected static boolean portCheck(String port, String host) {
    boolean success = false;
    String jdbcURL = "dbcp://" + host + ':' + port.substring(1,
        port.length() - 1);

    try {
      Class.forName(ADM_DRIVER).newInstance();
      AdmEnvironment env = AdmManager.getEnvironment(jdbcURL, null);

      if (env != null) {
        try {
          // The link is closed straight away because only its creation matters.
          AdmLink link = env.getDialog(jdbcURL, null, Administrator.PROTOCOL);

          if (link != null) {
            success = true;
            link.close();
          }
        }
        finally {
          // The environment is closed whether or not the dialog could be opened.
          env.close();
        }
      }
    }
    catch (Exception ex) {}

    return success;

  }
}
