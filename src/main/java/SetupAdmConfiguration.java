/*
 * Builds the installer description for an administrator package. init picks platform-specific
 * script settings and derives the install and home folders. It then creates file maps keyed by
 * name plus the bundle extension and groups file-selection criteria into three installable units
 * under one SetupSystem. Last, it registers parameters and attaches text and property filters to
 * chosen output files. The getters hand back what init stored, so they return null until init has
 * run.
 */
import java.io.File;
import java.util.Hashtable;

public class SetupAdmConfiguration
  implements SetupConfiguration
{
  /**
   * Both paths are created in init and also passed to SetupSystem, so later setPath calls on them
   * affect the same objects the system holds.
   */
  protected SetupPath  installPath;
  protected SetupPath  homePath;

  /**
   * Filled in by init; getSystem returns null before that.
   */
  protected SetupSystem    system;
  protected SetupMap       lib;
  protected SetupMap       admdoc;
  protected SetupMap       entdoc;
  protected SetupMap       admsrc;
  protected SetupMap       template;
  protected SetupMap       shell;
  protected SetupMap       conf;
  protected SetupMap       home;
  /**
   * One shared criterion for the script suffix, reused by every shell block in the system unit and
   * passed to SetupSystem.
   */
  protected SetupCriteria  shellCriteria;

  /**
   * Rejects any location, matching needSerial and the all-null array from getSerials.
   */
  public
  boolean acceptSerial
    (String  location
    ){
    return false;
  }

  /**
   * No database map exists here; the name table built in init has no such entry either.
   */
  public
  SetupMap getDbMap (
    ){
    return null;
  }

  public
  SetupMap getHomeMap (
    ){
    return home;
  }

  public
  SetupPath getHomePath (
    ){
    return homePath;
  }

  public
  SetupPath getInstallPath (
    ){
    return installPath;
  }

  /**
   * The same "adm" string is passed as the second argument of every SetupParameter and stored as
   * user.name.
   */
  public
  String getPrefix (
    ){
    return "adm";
  }

  /**
   * Returns a new two-element array on each call, both entries null.
   */
  public
  String[] getSerials (
    ){
    return new String[] {null, null};
  }

  public
  SetupSystem getSystem (
    ){
    return system;
  }

  /**
   * Steps depend on order: paths exist before the maps that take them, and maps exist before
   * criteria refer to them. The system exists before its parms table is filled, and the table is
   * filled before the filters that read it are attached.
   */
  public
  void init
    (SetupBundle      bundle
    ){
    File                             directory;
    int                              platform;
    String                           extension;
    String                           serverURL;
    Hashtable                        map;
    String                           suffix;

    // Windows uses platform 2 and ".bat" scripts, other systems use 1 and ".sh". The suffix is used
    // by shellCriteria and by the filter names at the end, so both agree on script names.
    if (File.separator.equals ("\\")){
      platform = 2;
      suffix = ".bat";
    } else {
      platform = 1;
      suffix = ".sh";
    }

    extension = bundle.getExtension ();

    directory = new File (System.getProperty ("user.home"));
    installPath = new SetupPath ("install.path", "Install Folder", null, 1);
    // For a home of /home/u this gives /home/u/firstsql/adm.
    installPath.setPath (new File (new File(directory, "firstsql"), "adm"));

    homePath = new SetupPath ("home.path", null, null, 2);
    // The home map is based here, so the property files it selects go straight into the user's
    // home folder.
    homePath.setPath (directory);

    // lib and template use the install folder itself, while the other maps name a subfolder such
    // as "doc", "src" or "conf".
    lib = new SetupMap
      ("lib" + extension, installPath);
    admdoc = new SetupMap
      ("admdoc" + extension, installPath,
        "doc");
    entdoc = new SetupMap
      ("entdoc" + extension, installPath,
        "doc");
    admsrc = new SetupMap
      ("admsrc" + extension, installPath,
        "src");
    template = new SetupMap
      ("template" + extension, installPath);
    conf  = new SetupMap
      ("conf" + extension, installPath,
        "conf");
    shell  = new SetupMap
      ("shell" + extension, installPath,
        null, false, "scripts");
    // The home map has no subfolder, unlike the script map, which also passes "scripts".
    home  = new SetupMap
      ("home" + extension, homePath,
        null, false);

    SetupExtractBlock            extractBlock;

    // Both entries read from template and write into admdoc, one for admindex.html and one for
    // index.html, each with "server" and a criterion over admdoc.
    extractBlock = new SetupExtractBlock (new SetupExtract [] {
      new SetupExtract (
        null, template, admdoc, "admindex.html", "server",
        new SetupCriteria (admdoc, 1, null, false)),
      new SetupExtract (
        null, template, admdoc, "index.html", "server",
        new SetupCriteria (admdoc, 1, null, false)),
      });

    // Keys repeat the exact names given to each map, so a lookup by name plus extension finds the
    // same object.
    map = new Hashtable ();
    map.put ("lib" + extension, lib);
    map.put ("admdoc" + extension, admdoc);
    map.put ("entdoc" + extension, entdoc);
    map.put ("admsrc" + extension, admsrc);
    map.put ("home" + extension, home);
    map.put ("shell" + extension, shell);
    map.put ("conf" + extension, conf);
    map.put ("template" + extension,
      template);

    shellCriteria =
      new SetupCriteria (shell, 3, suffix, false);

    // Shared by serverURL, the adm.url parameter and the port parameter default, so changing it
    // here keeps the three in step.
    String      port = "8000";

    String      systemText [] = {
      "             FirstSQL/J Enterprise Administrator",
      "",
      "The FirstSQL/J Enterprise Administator is a set of",
      "utilities for administrating the FirstSQL/J Enterprise",
      "Server. The utilities can executed locally (on the server",
      "system) or remotely. The administrator utilities are:",
      "",
      "+  GUI Administrator -- general purpose tool for all",
      "   Administrative functions",
      "",
      "+  Monitor -- Graphical Monitor of Server activies",
      "",
      "+  Shutdown -- command line shutdown of server",
      "",
      "+  AdmOptions -- setting up GUI Administrator properties",
      };

    String      docText [] = {
      "               Documentation Component",
      "",
      "Full user documentation in HTML format, viewable with any",
      "standard browser. The Server Administrative Reference",
      "Manual documents:",
      "",
      "+  Administration and Operation of the DBMS",
      "",
      "+  Administrative Tools",
      "",
      "+  Administrative API (creation of Administrative Tools)",
      "",
      "The documentation component includes the Release Notes",
      "plus support and license information."};

    String      srcText [] = {
      "              Java Adm Sources Component",
      "",
      "Java source files for Administrative Utilities:",
      "",
      "+  Adm.java",
      "",
      "+  Monitor.java",
      "",
      "+  ServerShutdown.java",
      "",
      "+  AdmOptions.java",
      "",
      "and full source for the GUI Administrator API"};

    String      portText [] = {
      "            Server Port Number Parameter",
      "",
      "Server TCP/IP Port Number, used in client communication",
      "with the server. This is the default port where the",
      "FirstSQL/J Server listens for client connections.",
      "",
      "Both SQL and Administrative connects can be made to this",
      "port number. The client lists the port in the connection",
      "URL. For example using the port number - 8000:",
      "",
      "  dbcp://localhost:8000;user=adm",
      "",
      "Note: port number must be integer (numeric)"};

    String      hostText [] = {
      "             Server Host Name Parameter",
      "",
      "Server Host Name, used in client communication with the",
      "FirstSQL/J Server.",
      "",
      "Both SQL and Administrative connects can be made to this",
      "host name. The client lists the host name in the",
      "connection URL. For example using the host name -",
      "'myserver':",
      "",
      "  dbcp://myserver:8000;user=adm"};

    String      jreText [] = {
      "                  Java (JVM) Path",
      "",
      "The operating system path to invoke the Java Virtual",
      "Machine (JVM). This is used in shell scripts to run",
      "system utilities/servers.",
      "",
      "If the PATH environment variable has been set, it",
      "could simply be:",
      "",
      "    java",
      "",
      "or a full path specification may be needed",
      "",
      "    /jdk1.2.2/bin/java"};

    // Each script block pairs a name criterion with the shared suffix criterion. Only the "sys"
    // unit passes null text and true as its last argument; the documentation and source units pass
    // their help text and false.
    SetupUnit      units [] = {
      new SetupUnit (
        new SetupBlock (new SetupAction [] {
          new SetupCriteria
            (lib, 4, 
              "fsjadm" + extension, false),
          new SetupCriteria
            (lib, 4, 
              "log4j" + extension, false),
          new SetupBlock (new SetupAction [] {
            new SetupCriteria (shell, 2, 
              "ServerShutdown", false),
            shellCriteria}, true, true),
          new SetupBlock (new SetupAction [] {
            new SetupCriteria (shell, 2, 
              "Shutdown", false),
            shellCriteria}, true, true),
          new SetupBlock (new SetupAction [] {
            new SetupCriteria (shell, 2, 
              "Adm", false),
            shellCriteria}, true, true),
          new SetupBlock (new SetupAction [] {
            new SetupCriteria (shell, 2, 
              "Monitor", false),
            shellCriteria}, true, true),
          new SetupBlock (new SetupAction [] {
            new SetupCriteria (shell, 2, 
              "logger", false),
            shellCriteria}, true, true),
          new SetupCriteria (home, 4, "adm.prop", false,
            false),
          new SetupCriteria (home, 4, "login.prop", false,
            false),
          new SetupCriteria (home, 4, "monitor.prop",
            false, false),
          new SetupCriteria (conf, 1, null, false),
            }, true, false),
        "sys", "System", null, true),
      new SetupUnit (
        new SetupBlock (new SetupAction [] {
          new SetupCriteria (admdoc, 2, "admindex", false),
          new SetupCriteria (admdoc, 2, "admcmd", false),
          new SetupCriteria (admdoc, 2, "admapi", false),
          new SetupCriteria (admdoc, 2, "admadm", false),
          new SetupCriteria (admdoc, 2, "admgui", false),
          new SetupCriteria (admdoc, 2, "admlog", false),
          new SetupCriteria (admdoc, 2, "qwk", false),
          new SetupCriteria (admdoc, 2, "javado", false),
          new SetupCriteria (admdoc, 2, "index", false),
          new SetupCriteria (admdoc, 3, ".txt", false),
          new SetupCriteria (entdoc, 1, null, false),
          }, true, false),
        "documentation", "Documentation", docText, false),
      new SetupUnit (
        new SetupBlock (new SetupAction [] {
          new SetupCriteria
            (admsrc, 2, "ServerStartup", true),
          new SetupCriteria
            (admsrc, 2, "COM/RalbeTo/tools", true),
          }, true, true),
        "source", "Java Source", srcText, false)
        };
    serverURL =
      "dbcp://:" + port + ";user=adm";
    // The units array is passed twice. The license, readme and support criteria go in as a
    // separate action list, alongside the extract block, the name table and both paths.
    system = new SetupSystem (units, "system",
      "FirstSQL/J Enterprise Administrator", systemText, units,
      new SetupAction [] {
        new SetupCriteria (admdoc, 4, "license.txt", false),
        new SetupCriteria (admdoc, 4, "readme.txt", false),
        new SetupCriteria (admdoc, 4, "support.txt", false),
        }, true, extractBlock,  map, new SetupPath [] {installPath, homePath},
        serverURL, shellCriteria, platform);
    // This table is written by the puts below, handed to the three parameters and read by every
    // filter created afterwards.
    Hashtable   parms = system.getParms ();
    parms.put ("jar", extension.substring (1));
    parms.put ("adm.url", "localhost:" + port);
    parms.put ("shutdown.jar", "fsjadm");
    parms.put ("user.name", "adm");
    parms.put ("client.jar", "fsjadm");
    parms.put ("main.jar", "fsjadm");
    parms.put ("port.delimiter", ":");
    parms.put ("driver.class", "COM.RalbeTo.Dbcp.DbcpDriver");
    // Each parameter writes into parms under its key, with the defaults "8000", "localhost" and
    // "java".
    SetupParameter portParm = new SetupParameter
      (parms, "port.number", "adm", "Server TCP/IP Port Number",
        2, portText, port);
    SetupParameter hostParm = new SetupParameter
      (parms, "host.name", "adm", "Server Host Name", 
        1, hostText, "localhost");
    SetupParameter jreParm = new SetupParameter
      (parms, "jre", "adm", "Java (JVM) Path", 
        4, jreText, "java");
    system.setParameters (new SetupParameter [] {portParm, hostParm, jreParm});

    // One filter instance serves all seven script names. Names get the platform suffix, so on
    // Windows the admin script is registered as "Adm.bat".
    SetupTextFilter  tf = new SetupTextFilter (parms);
    shell.putFilter ("Shutdown" + suffix, tf);
    shell.putFilter ("ServerShutdown" + suffix, tf);
    shell.putFilter ("Adm" + suffix, tf);
    shell.putFilter ("AdmOptions" + suffix, tf);
    shell.putFilter ("Monitor" + suffix, tf);
    shell.putFilter ("AdmCmd" + suffix, tf);
    shell.putFilter ("logger" + suffix, tf);
    // Each property file gets its own filter over the shared parms, differing only in its title
    // text.
    home.putFilter ("adm.prop",
      new SetupPropFilter (parms, "FirstSQL/J Adm Properties"));
    home.putFilter ("login.prop",
      new SetupPropFilter (parms, "FirstSQL/J Login Properties"));
    home.putFilter ("monitor.prop",
      new SetupPropFilter (parms, "FirstSQL/J Performance Monitor Properties"));
    // logger.prop is filtered inside the conf map, not in home with the other property files.
    conf.putFilter ("logger.prop",
      new SetupPropFilter (parms, "FirstSQL/J Remote Logger Properties"));
  }

  /**
   * Always false, so no serial is requested for this configuration.
   */
  public
  boolean needSerial (
    ){
    return false;
  }
}
