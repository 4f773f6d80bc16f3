/*
 * Sets up the client installer. The init method reads the platform from the file separator. It
 * puts an install path under the user's home folder and a home path at that folder, builds one
 * named file map per kind of content, and wires these into components, three configurations and
 * one system object. Each map is keyed by its name plus the bundle extension, so all keys depend
 * on the suffix read once from the bundle. Once the system exists, its parameter table is filled
 * and shared by three parameters and by the filters on the shell, deploy and home maps. The
 * getters for paths, the home map and the system return null until init has run.
 */
import java.io.File;
import java.util.Hashtable;

public class SetupClientConfiguration implements SetupConfiguration {
  /**
   * Both paths are set in init: the install path to a client folder two levels under the user's
   * home directory, and the home path to the home directory itself.
   */
  protected SetupPath installPath, homePath;
  protected SetupSystem system;
  /**
   * Each map is created under its name plus the bundle extension and is put into the table given
   * to the system under that same key; the field home is the map, distinct from the local File of
   * the same name in init.
   */
  protected SetupMap lib, admdoc, entdoc, doc, src, sql,
                     template, shell, deploy, home, wrapper;
  /**
   * One instance is shared by every script block in the utilities component, the standard and
   * custom configurations, and the system; it matches shell entries by the platform script
   * extension.
   */
  protected SetupCriteria shellCriteria;
  /**
   * Two null slots that getSerials hands out directly; acceptSerial rejects every serial and
   * needSerial is false, so nothing here ever fills them.
   */
  protected String[] serials = {null, null};

  public boolean acceptSerial (String s) {return false;}
  /**
   * The client install defines no database map, so callers get null.
   */
  public SetupMap getDbMap () {return null;}
  public SetupMap getHomeMap () {return home;}
  public SetupPath getHomePath () {return homePath;}
  public SetupPath getInstallPath () {return installPath;}
  /**
   * The same "client" string is passed to the extract and to each of the three parameters built in
   * init.
   */
  public String getPrefix () {return "client";}
  public String[] getSerials () {return serials;}
  public SetupSystem getSystem () {return system;}
  public boolean needSerial () {return false;}

  /**
   * Must run once before the getters are used; later steps read fields set by earlier ones, so the
   * maps must exist before the extract, the criteria and the units, and the system before its
   * parameter table is filled.
   */
  public void init (SetupBundle bundle) {
    // platform code handed to the system: 2 on Windows, 1 elsewhere
    int platform = (File.separator.equals ("\\"))? 2: 1;
    // Picks the script extension for the shell criteria and filter keys from the separator: a "\\"
    // separator gives ".bat", so filters are keyed as "ijdbc.bat"; any other separator gives
    // ".sh".
    String ext = (File.separator.equals ("\\"))? ".bat": ".sh";
    String suffix = bundle.getExtension ();
    // This local File hides the field of the same name, which is why the map below is assigned
    // through this.home.
    File home = new File (System.getProperty ("user.home"));
    // The label and flag differ between the two paths: the install path has a title and is passed
    // 1, the home path has no title and is passed 2.
    installPath = new SetupPath ("install.path", "Install Folder", null,
                        1);
    installPath.setPath (new File (new File (home, "firstsql"), "client"));
    homePath = new SetupPath ("home.path", null, null,
                     2);
    homePath.setPath (home);

    lib = new SetupMap ("lib" + suffix,
                 installPath);
    // Only admdoc and entdoc use the three-argument form, with an extra "doc" argument; both still
    // sit under the install path.
    admdoc = new SetupMap ("admdoc" + suffix,
                    installPath, "doc");
    entdoc = new SetupMap ("entdoc" + suffix,
                    installPath, "doc");
    doc = new SetupMap ("doc" + suffix,
                 installPath);
    src = new SetupMap ("src" + suffix,
                 installPath);
    sql = new SetupMap ("sql" + suffix,
                 installPath);
    template = new SetupMap ("template" + suffix,
                 installPath);
    // Only shell gets the extra "scripts" argument; shell, home and wrapper all pass null and
    // false, and home alone is rooted at the home path.
    shell = new SetupMap ("shell" + suffix,
                 installPath, null, false, "scripts");
    deploy = new SetupMap ("deploy" + suffix,
                 installPath);
    this.home = new SetupMap ("home" + suffix,
                 homePath, null, false);
    wrapper = new SetupMap ("wrapper" + suffix,
                 installPath, null, false);

    // The extract is tied to the template and doc maps and to "index.html"; its block matches doc
    // entries by four name prefixes with 2 and by "txt" with 3.
    SetupExtract extract = new SetupExtract (null, template, doc, "index.html",
                                             "client",
      new SetupBlock (new SetupAction[] {
        new SetupCriteria (doc, 2, "fsjmain", false),
        new SetupCriteria (doc, 2, "ijdbc", false),
        new SetupCriteria (doc, 2, "impexp", false),
        new SetupCriteria (doc, 2, "j2ee", false),
        new SetupCriteria (doc, 3, "txt", false)},
      true, false));
    // Every map built above is registered under the same key it was created with, so the system
    // can find each map by name; a key mismatch here would leave that map unreachable by lookup.
    Hashtable maps = new Hashtable ();
    maps.put ("lib" + suffix, lib);
    maps.put ("admdoc" + suffix, admdoc);
    maps.put ("entdoc" + suffix, entdoc);
    maps.put ("doc" + suffix, doc);
    maps.put ("src" + suffix, src);
    maps.put ("sql" + suffix, sql);
    maps.put ("deploy" + suffix, deploy);
    maps.put ("home" + suffix, this.home);
    maps.put ("wrapper" + suffix, wrapper);
    maps.put ("shell" + suffix, shell);
    maps.put ("template" + suffix, template);

    // need criteria for the script files
    shellCriteria = new SetupCriteria (shell, 3, ext, false);

    // define default port to use
    String port = "8000";

    // define components and configurations
    SetupUnit []configurations, components;
    // Help texts for the system, the three configurations, the four optional components and the
    // three parameters; each starts with a centred title line followed by a blank line.
    String []systemText =
      {"              FirstSQL/J Enterprise Client",
        "",
        "The FirstSQL/J Enterprise Client provides facilities for",
        "accessing the Server using SQL Commands. It contains the",
        "Jdbc Driver for the FirstSQL/J Enterprise Server. It also",
        "includes Client SQL Documentation and Utilities.",
        "",
        "The Jdbc Driver can be used locally (on the server",
        "system) or remotely. "
      },
      classStd =
      {"               Standard Configuration",
        "",
        "The Standard Install is the recommended configuration.",
        "It includes the Jdbc Driver and the following components:",
        "",
        "+  Documentation -- full user documentation in HTML",
        "",
        "+  Utilities -- client utilities for database access",
        "",
        "+  SQL Examples -- example scripts for catalog query",
        "",
        "+  Java Source -- source for client classes"
      },
      classMin =
      {"                Minimal Configuration",
        "",
        "The Minimal Install is the smallest configuration. It",
        "contains:",
        "",
        "+  JDBC Driver"
      },
      classFull =
      {"                 Custom Configuration",
        "",
        "The Custom Install allows selection of optional components:",
        "",
        "+  Documentation -- full user documentation in HTML",
        "",
        "+  Utilities -- client utilities for database access",
        "",
        "+  SQL Examples -- example scripts for catalog query",
        "",
        "+  Java Source -- source for client classes"
      },
      compDoc =
      {"               Documentation Component",
        "",
        "Full user documentation in HTML format, viewable with",
        "any standard browser. The User Reference Manual documents:",
        "",
        "+  Installation and Operation of the DBMS",
        "",
        "+  SQL and JDBC Support",
        "",
        "+  Using Java Objects in the Database",
        "",
        "The documentation component includes the Release Notes",
        "plus support and license information."
      },
      compSrc =
      {"                Java Sources Component",
        "",
        "Java source files for client classes:",
        "",
        "+  SQL92 Datetime Interval Values",
        "",
        "+  Database Access for Client Objects in Server",
        "",
        "See the Documentation Component for Javadocs on each",
        "class source."
      },
      compUtil =
      {"                 Utilities Component",
        "",
        "This component consists of client utilities for SQL",
        "execution and import/export",
        "",
        "+  Ijdbc -- command-line SQL execution",
        "",
        "+  IjdbcWin -- GUI SQL execution plus import/export",
        "",
        "+  Import, Export -- command-line import/export",
        "",
        "The utilities include class files, documentation,",
        "source, plus shell scripts to execute the utilities."
      },
      compQuery =
      {"               SQL Examples Component",
        "",
        "A set of script files that demonstrate queries on the",
        "database catalog. Each file contains a SQL query on",
        "specific catalog objects -- tables, columns, privileges,",
        "views, ...",
        "",
        "The script files are formatted for use with the Ijdbc",
        "and IjdbcWin utilities."
      },
      parmPort =
      {"            Server Port Number Parameter",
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
        "Note: port number must be integer (numeric)"
      },
      parmHost =
      {"             Server Host Name Parameter",
        "",
        "Server Host Name, used in client communication with the",
        "FirstSQL/J Server.",
        "",
        "Both SQL and Administrative connects can be made to this",
        "host name. The client lists the host name in the",
        "connection URL. For example using the host name -",
        "'myserver':",
        "",
        "  dbcp://myserver:8000;user=adm"
      },
      parmJre =
      {"                  Java (JVM) Path",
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
        "    /jdk1.2.2/bin/java"
      };

    // Each component wraps one action tree under a key, a title and its help text. Only "sys"
    // passes true as the last argument and has no help text, so its Details dialog falls back to
    // the placeholder. Script blocks pair a name such as "import" with the shared shellCriteria,
    // which matches the platform extension.
    components = new SetupUnit[] {
      // sys component
      new SetupUnit (
        new SetupBlock (new SetupAction[] {
          new SetupCriteria (lib, 2, "fsjclient.", false),
          new SetupCriteria (lib, 2, "fsjjca", false),
          new SetupCriteria (deploy, 1, null, false),
          new SetupCriteria (wrapper, 1, null, false)},
        true, false),
        "sys", "System", null,
        true),
      // doc component
      new SetupUnit (
        new SetupBlock (new SetupAction[] {
          new SetupBlock (new SetupAction[] {
            new SetupCriteria (doc, 2, "ijdbc", true),
            new SetupCriteria (doc, 2, "impexp", true)},
            true, true),
          new SetupCriteria (entdoc, 1, null, false)},
        true, false),
        "documentation", "Documentation", compDoc,
        false),
      // utilities component
      new SetupUnit (
        new SetupBlock (new SetupAction[] {
          new SetupCriteria (lib, 2, "ijdbc.", false),
          new SetupCriteria (this.home, 2, "IjdbcWin", false, true),
          new SetupCriteria (src, 2, "Ijdbc", false),
          new SetupCriteria (doc, 2, "ijdbc", false),
          new SetupCriteria (doc, 2, "impexp", false),
          new SetupBlock (new SetupAction[] {
            new SetupCriteria (shell, 2, "ijdbc", false),
            shellCriteria},
            true, true),
          new SetupBlock (new SetupAction[] {
            new SetupCriteria (shell, 2, "import", false),
            shellCriteria},
            true, true),
          new SetupBlock (new SetupAction[] {
            new SetupCriteria (shell, 2, "export", false),
            shellCriteria},
            true, true)},
        true, false),
        "utilities", "Utilities", compUtil,
        false),
      // source component
      new SetupUnit (
        new SetupBlock (new SetupAction[] {
          new SetupCriteria (src, 2, "Ijdbc", true),
          new SetupCriteria (src, 2, "Recovery", true)},
        true, true),
        "source", "Java Source", compSrc,
        false),
      // sql component
      new SetupUnit (
        new SetupCriteria (sql, 1, null, false),
        "sql", "SQL Examples", compQuery,
        false)
    };

    // Each configuration repeats the same four lib, deploy and wrapper criteria as "sys". Standard
    // also adds doc and src entries named "recovery"/"Recovery" and ends with an extra true that
    // Minimal omits. Custom is a SetupGroup of fresh copies of the five components, not the
    // objects in the components array, so a change to a component must be repeated in this group.
    configurations = new SetupUnit[] {
      // std configuration
      new SetupUnit (
        new SetupBlock (new SetupAction[] {
          new SetupCriteria (lib, 2, "fsjclient.", false),
          new SetupCriteria (lib, 2, "fsjjca", false),
          new SetupCriteria (deploy, 1, null, false),
          new SetupCriteria (wrapper, 1, null, false),
          new SetupCriteria (doc, 2, "recovery", true),
          new SetupCriteria (entdoc, 1, null, false),
          new SetupCriteria (lib, 2, "ijdbc.", false),
          new SetupCriteria (this.home, 2, "IjdbcWin", false),
          new SetupCriteria (src, 2, "Recovery", true),
          new SetupBlock (new SetupAction[] {
            new SetupCriteria (shell, 2, "ijdbc", false),
            shellCriteria},
            true, true),
          new SetupBlock (new SetupAction[] {
            new SetupCriteria (shell, 2, "import", false),
            shellCriteria},
            true, true),
          new SetupBlock (new SetupAction[] {
            new SetupCriteria (shell, 2, "export", false),
            shellCriteria},
            true, true),
          new SetupCriteria (sql, 1, null, false)},
        true, false),
        "Standard", "Standard", classStd,
        false, 1, true),
      // min configuration
      new SetupUnit (
        new SetupBlock (new SetupAction[] {
          new SetupCriteria (lib, 2, "fsjclient.", false),
          new SetupCriteria (lib, 2, "fsjjca", false),
          new SetupCriteria (deploy, 1, null, false),
          new SetupCriteria (wrapper, 1, null, false)},
        true, false),
        "Minimal", "Minimal", classMin,
        false, 1),
      // full configuration
      new SetupGroup (new SetupUnit[] {
        new SetupUnit (
          new SetupBlock (new SetupAction[] {
            new SetupCriteria (lib, 2, "fsjclient.", false),
            new SetupCriteria (lib, 2, "fsjjca", false),
            new SetupCriteria (deploy, 1, null, false),
            new SetupCriteria (wrapper, 1, null, false)},
          true, false),
          "sys", "System", null,
          true, 1),
        new SetupUnit (
          new SetupBlock (new SetupAction[] {
            new SetupBlock (new SetupAction[] {
              new SetupCriteria (doc, 2, "ijdbc", true),
              new SetupCriteria (doc, 2, "recovery", true),
              new SetupCriteria (doc, 2, "impexp", true)},
              true, true),
            new SetupCriteria (entdoc, 1, null, false)},
          true, false),
          "documentation", "Documentation", compDoc,
          false, 1, true),
        new SetupUnit (
          new SetupBlock (new SetupAction[] {
            new SetupCriteria (lib, 2, "ijdbc.", false),
            new SetupCriteria (this.home, 2, "IjdbcWin", false),
            new SetupCriteria (src, 2, "Ijdbc", false),
            new SetupCriteria (doc, 2, "ijdbc", false),
            new SetupCriteria (doc, 2, "impexp", false),
            new SetupBlock (new SetupAction[] {
              new SetupCriteria (shell, 2, "ijdbc", false),
              shellCriteria},
              true, true),
            new SetupBlock (new SetupAction[] {
              new SetupCriteria (shell, 2, "import", false),
              shellCriteria},
              true, true),
            new SetupBlock (new SetupAction[] {
              new SetupCriteria (shell, 2, "export", false),
              shellCriteria},
              true, true)},
          true, false),
          "utilities", "Utilities", compUtil,
          false, 1, true),
        new SetupUnit (
          new SetupBlock (new SetupAction[] {
            new SetupCriteria (src, 2, "Ijdbc", true),
            new SetupCriteria (src, 2, "Recovery", true)},
          true, true),
          "source", "Java Source", compSrc,
          false, 1, true),
        new SetupUnit (
          new SetupCriteria (sql, 1, null, false),
          "sql", "SQL Examples", compQuery,
          false, 1, true)},
        "Custom", "Custom", classFull,
        false, true, 1)};

    // default connection url
    String dbcpUrl = "dbcp://localhost:" + port + ";user=demo";

    system = new SetupSystem (configurations,
                              "system", "FirstSQL/J Enterprise Client",
                              systemText, components,
                              new SetupAction[] {
                                new SetupCriteria (doc, 4, "license.txt", false),
                                new SetupCriteria (doc, 4, "readme.txt", false),
                                new SetupCriteria (doc, 4, "support.txt", false)},
                              true, extract, maps,
                              new SetupPath[] {installPath, homePath},
                              dbcpUrl, shellCriteria, platform);
    // The same table is handed to every parameter and filter below, so the fixed entries put here
    // are visible to all of them.
    Hashtable sysProps = system.getParms ();
    // Drops the first character of the bundle extension, so ".zip" is stored as "zip"; an empty
    // extension makes substring throw StringIndexOutOfBoundsException.
    sysProps.put ("jar", suffix.substring (1));
    sysProps.put ("user.name", "demo");
    sysProps.put ("client.jar", "fsjclient");
    sysProps.put ("main.jar", "fsjclient");
    sysProps.put ("port.delimiter", ":");
    sysProps.put ("driver.class", "COM.RalbeTo.Dbcp.DbcpDriver");
    // The port, host and JVM-path parameters default to "8000", "localhost" and "java", under the
    // keys "port.number", "host.name" and "jre".
    SetupParameter p1 = new SetupParameter (sysProps, "port.number", "client",
                                         "Server TCP/IP Port Number", 2, parmPort,
                                         port),
                   p2 = new SetupParameter (sysProps, "host.name", "client",
                                         "Server Host Name", 1, parmHost,
                                         "localhost"),
                   p3 = new SetupParameter (sysProps, "jre", "client",
                                         "Java (JVM) Path", 4, parmJre,
                                         "java");
    // Parameters are handed over only after the table holds the fixed entries above.
    system.setParameters (new SetupParameter[] {p1, p2, p3});
    // set up filters here
    SetupTextFilter ftr = new SetupTextFilter (sysProps);
    // One text filter serves all four scripts; each key must equal the file name with the platform
    // extension, such as "export.sh", or that script is not filtered.
    shell.putFilter ("ijdbc" + ext, ftr);
    shell.putFilter ("ijdbcwin" + ext, ftr);
    shell.putFilter ("import" + ext, ftr);
    shell.putFilter ("export" + ext, ftr);
    // A second text filter over the same table covers the two deploy descriptors.
    ftr = new SetupTextFilter (sysProps);
    deploy.putFilter ("firstsql-xa-ds.xml", ftr);
    deploy.putFilter ("firstsql-ds.xml", ftr);
    // The home properties file gets a property filter with its own title instead of a text filter.
    this.home.putFilter ("IjdbcWin.prop", new SetupPropFilter (sysProps, "IjdbcWin Properties"));
  }
}
