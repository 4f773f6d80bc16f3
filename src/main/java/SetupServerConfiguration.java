/*
 * Describes a server installation to the setup framework. init must run first: it builds the
 * install and home paths, one SetupMap per group of files, the extracts that generate the index
 * pages, the installable units and the SetupSystem that joins them, then fills the script
 * parameters and registers text, property and byte filters on the maps. Most getters return fields
 * that only init assigns, so before init they return null. getPrefix, needSerial and getSerials do
 * not depend on init. acceptSerial checks a candidate against serials[0] and stores it in
 * serials[1], the same array that init gives to the byte filter on the database header files.
 */
import java.io.File;
import java.util.Hashtable;

public class SetupServerConfiguration
    implements SetupConfiguration
{

/**
 * Each check runs only if every check before it passed, so the parse below only sees strings
 * already known to be twelve characters long and to end in the fixed tail.
 */
public boolean
acceptSerial(
    String	serial )
{
    // The rules are 12 characters, "aa0b" as the last four, and the character at index 7 equal to
    // that of serials[0]. For example, "00000013aa0b" has '3' at index 7, matching serials[0]. A
    // null serial throws NullPointerException.
    boolean accept = ( serial.length() == 12 )
	&& ( serial.substring( 8 ).equals( "aa0b" ) )
	&& ( serial.charAt( 7 ) == serials[0].charAt( 7 ) );

    if( accept ) {
	// The length check has already passed, so the eight leading characters always exist and
	// substring cannot throw here; only the parse can fail.
	try {
	    // The first eight characters must parse as an int of at least 10. "00000013" gives 13/10 =
	    // 1 and is accepted, while "00000003" gives 0 and is rejected. Negative values are also
	    // rejected.
	    accept = ( Integer.parseInt( serial.substring( 0 , 8 ) ) / 10 ) > 0;
	} catch( NumberFormatException nfe ) {
	    // A prefix that is not a number, such as one containing letters, rejects the serial
	    // instead of passing the exception on to the caller.
	    accept = false;
	}
    }
    if( accept ) {
	// Only an accepted serial replaces serials[1]; serials[0] stays the reference used above.
	serials[1] = serial;
    }
    // On any failed check serials is left unchanged, so a rejected call keeps the last accepted
    // serial in serials[1].
    return accept;
}

public boolean
needSerial()
{
    // This configuration never asks for a serial.
    return( false );
}

/**
 * Returns the map built in init, which is the only map that gets the serial byte filter; null
 * before init.
 */
public SetupMap
getDbMap()
{
    return db;
}

/**
 * Returns the map tied to homePath that carries the server, adm, login and monitor property
 * filters.
 */
public SetupMap
getHomeMap()
{
    return home;
}

/**
 * Both path getters return the objects built in init, and those same objects are passed to
 * SetupSystem, so changes made through them are seen there too.
 */
public SetupPath
getHomePath()
{
    return homePath;
}

public SetupPath
getInstallPath()
{
    return installPath;
}

/**
 * The fixed prefix equals the group name given to each SetupParameter in init and the module name
 * of both extracts.
 */
public String
getPrefix()
{
    return "server";
}

/**
 * Returns the array itself, not a copy, so a caller that writes into it changes the reference
 * value that acceptSerial compares against.
 */
public String[]
getSerials()
{
    return serials;
}

/**
 * Returns the system assembled near the end of init, or null if init has not run.
 */
public SetupSystem
getSystem()
{
    return system;
}

/**
 * The steps must run in this order: paths before the maps tied to them, maps before the extracts
 * and criteria that select from them, the system before the parameters read from it, and the parms
 * table before the filters built over it. The bundle is read only for its extension.
 */
public void
init(
    SetupBundle	bundle )
{
    // These defaults hold for any separator other than a backslash; platform is passed on to
    // SetupSystem.
    int platform = 1;
    // The suffix decides which script files the criteria and filters below match.
    String scriptSuffix = ".sh";

    // A backslash separator selects platform 2 and batch scripts, while every other separator keeps
    // platform 1 and shell scripts.
    if ( File.separator.equals("\\") )
    {
        platform = 2;
        scriptSuffix = ".bat";
    }

    // The suffix is appended to every map name and feeds the "jar" parameter with its first
    // character dropped. An empty suffix makes that substring call throw.
    String suffix = bundle.getExtension();
    // The home folder comes from the JVM's user.home property and serves both as the home path and
    // as the base of the default install folder.
    File homeDir = new File( System.getProperty( "user.home" ) );

    // The install path carries the text "Install Folder", which the home path below lacks; the
    // last number differs between the two paths.
    installPath = new SetupPath(
			"install.path", "Install Folder", null, 1);
    // The install folder defaults to <user.home>/firstsql/server.
    installPath.setPath( new File( new File( homeDir , "firstsql" ) , "server" ) );

    homePath = new SetupPath("home.path" , null , null , 2);
    // The home path points straight at user.home, so the home and svrhome maps are tied to that
    // folder rather than to the install folder.
    homePath.setPath( homeDir );

    // Each map name is a base name plus the bundle extension, and that same string becomes its key
    // in filedbs below.
    db = new SetupMap("db" + suffix , installPath );
    lib = new SetupMap("lib" + suffix , installPath );
    // svrdoc, admdoc and entdoc share the extra argument "doc", and admsrc and src share "src";
    // doc itself is built without one.
    svrdoc = new SetupMap("svrdoc" + suffix , installPath , "doc" );
    admdoc = new SetupMap("admdoc" + suffix , installPath , "doc" );
    entdoc = new SetupMap("entdoc" + suffix , installPath , "doc" );
    doc = new SetupMap("doc" + suffix , installPath );
    admsrc = new SetupMap("admsrc" + suffix , installPath , "src" );
    src = new SetupMap("src" + suffix , installPath , "src" );
    template = new SetupMap("template" + suffix , installPath );
    // shell and svrshell are the only maps given "scripts"; the script criteria and most text
    // filters below are registered on these two.
    shell = new SetupMap("shell" + suffix ,
		installPath , null , false , "scripts" );
    // home and svrhome use homePath; wrapper uses installPath. All three are built with the false
    // flag and no extra argument.
    home = new SetupMap("home" + suffix , homePath , null , false );
    wrapper = new SetupMap("wrapper" + suffix , installPath , null ,
								false );
	svrshell = new SetupMap("svrshell" + suffix ,
		installPath , null , false , "scripts" );
    svrhome = new SetupMap("svrhome" + suffix , homePath , null , false );

    // Building these extracts registers their text filters on admdoc at once. Both have a null
    // parent, so extract() only runs their criteria and stores no result.
    SetupExtractBlock extracts = new SetupExtractBlock( new SetupExtract[] {
	//
	//        Generate the admin index HTML
	//
	new SetupExtract( null , template , admdoc , "admindex.html" , "server",
	    new SetupBlock(
		new SetupAction[] {
		    new SetupCriteria( admdoc , 1 , null , false ),
			new SetupCriteria(admdoc, 2, "maint", false),
		    new SetupCriteria( admdoc , 2 , "memory" , false ) } , true , false ) ),
	//
	//        Generate the main index HTML
	//
	new SetupExtract( null , template , admdoc , "index.html" , "server",
	    new SetupBlock(
		new SetupAction[] {
		    new SetupCriteria( admdoc , 3 , ".txt"     , false ) ,
		    new SetupCriteria( admdoc , 2  , "admindex" , false ) ,
		    new SetupCriteria( doc , 2  , "ijdbc" , false ) ,
		    new SetupCriteria( doc , 2  , "impexp" , false ) ,
		    new SetupCriteria( doc , 2  , "recovery" , false ) ,} , true , false ) )
    } );

    // Each key must equal the name its map was built with, or the two drift apart when the suffix
    // changes.
    Hashtable filedbs = new Hashtable();
    // The table gets fourteen entries, one for each map field set in init, and is handed to
    // SetupSystem.
    filedbs.put( "db" + suffix      , db );
    filedbs.put( "lib" + suffix      , lib );
    filedbs.put( "svrdoc" + suffix      , svrdoc);
    filedbs.put( "admdoc" + suffix      , admdoc);
    filedbs.put( "entdoc" + suffix      , entdoc);
    filedbs.put( "doc" + suffix      , doc);
    filedbs.put( "admsrc" + suffix      , admsrc);
    filedbs.put( "src" + suffix      , src);
    filedbs.put( "home" + suffix      , home );
    filedbs.put( "wrapper" + suffix      , wrapper );
    filedbs.put( "shell" + suffix  , shell );
    filedbs.put( "svrhome" + suffix       , svrhome);
    filedbs.put( "svrshell" + suffix  , svrshell);
    filedbs.put( "template" + suffix , template );
    //
    // Script file criteria, shared by the units below.
    //
	SetupCriteria shellCriteria = new SetupCriteria(shell, 3, scriptSuffix, false);
    // Both criteria use the suffix chosen from the separator, so with a backslash separator the
    // blocks below select .bat files and otherwise .sh files.
    SetupCriteria svrShellCriteria = new SetupCriteria( svrshell , 3 ,
									scriptSuffix , false );
    // The pair is stored in the field and also passed to SetupSystem as its script criteria.
    shellCriterias = new SetupCriteria[] { shellCriteria , svrShellCriteria };

	// portNo feeds the connection spec, "adm.url" and the port parameter default. portNumText and
	// hostText spell out 8000 separately and do not follow this variable.
	String portNo = "8000";
	// Display text for the system: one string per line, with empty strings standing for blank
	// lines.
	String[] systemText = {
            "             FirstSQL/J Enterprise Server" , "",
            "FirstSQL/J Enterprise is a Server ORDMS featuring:" , "",
	    "+  SQL 92" , "" ,
	    "+  JDBC" , "" ,
	    "+  Java Objects in the Database" , "" ,
	    "+  Stored Procedures" , "" ,
	    "+  JDK 1.1 Compatibility" };

	String[] docsText = {
            "               Documentation Component" , "",
            "Full user documentation in HTML format, viewable with" ,
            "any standard browser. The User Reference Manual" +
						" documents:" , "" ,
	    "+  Installation and Operation of the DBMS" , "" ,
            "+  SQL and JDBC Support"  , "" , 
	    "+  Using Java Objects in the Database" , "" ,
            "The documentation component includes the Release Notes" ,
            "plus support and license information." };
	// Text shown for the adm unit.
	String[] admToolsText = {
            "             GUI Adm Tools" , "",
	    "The GUI Adm Tools are a set of AWT" ,
            "utilities for administrating the FirstSQL/J Enterprise" ,
	    "Server. The GUI Adm Tools are:" , "" ,
	    "+  GUI Administrator -- general purpose tool for all" , 
	    "   Administrative functions" , "" ,
	    "+  Monitor -- Graphical Monitor of Server activies" , "",
	    "+  AdmOptions -- setting up GUI Administrator properties" };
	// Text passed to the documentation unit.
	String[] docText = {
            "               Documentation Component" , "",
            "Full user documentation in HTML format, viewable with any" ,
            "standard browser. The Server Administrative Reference" ,
	    "Manual documents:" , "" ,
	    "+  Administration and Operation of the DBMS" , "" ,
	    "+  Administrative Tools" , "" , 
	    "+  Administrative API (creation of Administrative Tools)" , "",
            "The documentation component includes the Release Notes" ,
            "plus support and license information." };
	// Text passed to the source unit.
	String[] javaText = {
            "              Java Adm Sources Component" , "",
	    "Java source files for Startup/Shutdown Utilities:" , "" ,
	    "+  ServerStartup.java" , "" ,
	    "+  ServerShutdown.java" };
	// Text passed to the direct unit.
	String[] localText = {
            "                 Server Local Access Component" , "",
            "This component provides local access to the server" , 
	    "database while the server is not running. It" , 
	    "allows SQL access to the server database offline for" ,
	    "administrative tasks and general use. For example:" , "" ,
	    "+  Creating or altering user passwords, securely" , "" ,
	    "+  Database restructuring" , "" , 
	    "+  Bulk insert/update; Index maintenance" , "" ,
	    "Also includes Ijdbc, IjdbcWin and Recovery Utilities." };
	// Text for the port number parameter.
	String[] portNumText = {
            "            Server Port Number Parameter" , "",
            "Server TCP/IP Port Number, used in client communication" ,
	    "with the server. This is the default port where the" ,
	    "FirstSQL/J Server listens for client connections." , "" ,
	    "Both SQL and Administrative connects can be made to this" ,
	    "port number. The client lists the port in the connection" ,
	    "URL. For example using the port number - 8000:" , "" ,
	    "  dbcp://localhost:8000;user=adm" , "" ,
	    "Note: port number must be integer (numeric)" };
	// Text for the host name parameter.
	String[] hostText = {
            "             Server Host Name Parameter" , "",
            "Server Host Name, used in client communication with the" ,
	    "FirstSQL/J Server." , "" ,
	    "Both SQL and Administrative connects can be made to this" ,
	    "host name. The client lists the host name in the" ,
	    "connection URL. For example using the host name -" ,
	    "'myserver':" , "" ,
	    "  dbcp://myserver:8000;user=adm" };
	// Text for the JVM path parameter.
	String[] jreText = {
            "                  Java (JVM) Path" , "",
            "The operating system path to invoke the Java Virtual" ,
	    "Machine (JVM). This is used in shell scripts to run" ,
	    "system utilities/servers." , "" ,
	    "If the PATH environment variable has been set, it" ,
	    "could simply be:" , "" ,
	    "    java" , "" ,
	    "or a full path specification may be needed" , "" ,
	    "    /jdk1.2.2/bin/java" };


	// Five units in a fixed order, with the //0 to //4 markers matching each array index. The
	// first is built with null text and a true last flag, while the others get their text arrays
	// and false. Inside each unit, the nested blocks pair a name criterion with a script suffix
	// criterion, so one name matches only the script with the chosen suffix.
	SetupUnit units[] = new SetupUnit[] {
	    //
	    //                       system
	    //
	    new SetupUnit(
		new SetupBlock( //0
		    new SetupAction[] {
			new SetupCriteria( db , 1,
				null, false, false),
			new SetupCriteria(lib, 4, "fsjserver" + suffix, false),
			new SetupCriteria(lib, 4, "maint" + suffix, false),
			new SetupCriteria(lib, 4, "arbiter" + suffix, false),
			new SetupCriteria(svrhome, 2, "maint", false),
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(shell,
					2, "ServerS", false) , shellCriteria
					} , true , true ) ,
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(shell,
					2, "AdmCmd", false), shellCriteria
					} , true , true ) ,
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(shell,
					2, "Startup", false), shellCriteria
					} , true , true ) ,
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(shell,
				2, "StartupJ2EE", false), shellCriteria
					} , true , true ) ,
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(shell,
				2, "Shutdown", false), shellCriteria
					} , true , true ) ,
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(shell,
					2, "Maint", false), shellCriteria
					} , true , true ) ,
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(shell,
				2, "Build", false), shellCriteria
					} , true , true ) ,
			new SetupCriteria( home , 4 , "server.prop" , false , false ) ,
			new SetupCriteria( wrapper , 1 , null  , false )
		    } , true , false ) , "sys" , "System" , null , true ),
	    //
	    //                       adm
	    //
	    new SetupUnit(
		new SetupBlock( //1
		    new SetupAction[] {
			new SetupCriteria(lib, 4, "fsjadm" + suffix, false),
			new SetupCriteria(admdoc, 2, "admadm", false),
			new SetupCriteria(admdoc, 2, "qwkgui", false),
			new SetupCriteria(admdoc, 2, "admgui", false),
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(svrshell,
					2, "Adm.", false),
					svrShellCriteria } , true , true ),
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(shell,
					2, "AdmOptions",
					false), shellCriteria } , true , true ),
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(shell,
					2, "Monitor", false),
					shellCriteria } , true , true ),
			new SetupCriteria( home , 4 , "adm.prop" , false , false ) ,
			new SetupCriteria( home , 4 , "login.prop" , false , false ) ,
			new SetupCriteria( home , 4 , "monitor.prop" , false , false ) ,
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(admsrc,
					2, "ServerS", true),
					new SetupCriteria(admsrc,
					2,
				"COM/RalbeTo/tools", true)
					} , true , true )
		    } , true , false ) , "adm" , "GUI Adm Tools" , admToolsText , false ) ,
	    //
	    //                       documentation
	    //
	    new SetupUnit(
		new SetupBlock( //2
		    new SetupAction[] {
			new SetupCriteria(admdoc, 2, "admindex", false),
			new SetupCriteria(admdoc, 2, "admcmd", false),
			new SetupCriteria(admdoc, 2, "admback", false),
			new SetupCriteria(admdoc, 2, "event5", false),
			new SetupCriteria(admdoc, 2,
							"qwkcmd", false),
			new SetupCriteria(admdoc, 2,
							"admapi", false),
			new SetupCriteria(admdoc, 2, "maint", false),
			new SetupCriteria(admdoc, 4,
							"database.gif", false),
			new SetupCriteria(admdoc, 2,
							"memory", false),
			new SetupCriteria(svrdoc, 2,
							"javado", false),
			new SetupCriteria(admdoc, 2, "index", false),
			new SetupCriteria(admdoc, 4,
							"readme.txt", false),
			new SetupCriteria(admdoc, 4,
						"license.txt", false),
			new SetupCriteria(admdoc, 4,
						"support.txt", false),
			new SetupCriteria(admdoc, 4,
						"FAQ.txt", false),
			new SetupCriteria(entdoc, 1, null, false)
		} , true , false ) , "documentation" , "Documentation" , docText , false ) ,
	    //
	    //                       source
	    //
	    new SetupUnit(
		new SetupBlock( //3
		    new SetupAction[] {
			new SetupCriteria(admsrc, 2, "ServerS", false),
			new SetupCriteria(admsrc, 2, "COM/RalbeTo/tools", false)
		    } , true , false ) , "source" , "Java Source" , javaText , false ) ,
	    //
	    //                       direct
	    //
	    new SetupUnit(
		new SetupBlock( //4
		    new SetupAction[] {
			new SetupCriteria(lib, 4, "fsjdirect" + suffix, false),
			new SetupCriteria( admdoc , 2 ,
							"admlocal" , false ) ,
			new SetupCriteria( doc , 2 ,
							"ijdbc" , false ) ,
			new SetupCriteria( doc , 2 ,
							"impexp" , false ) ,
			new SetupCriteria( lib , 2 ,
							"ijdbc" , false ) ,
			new SetupCriteria( src , 2 ,
							"Ijdbc" , false ) ,
			new SetupCriteria( doc , 2 ,
							"recovery" , false ) ,
			new SetupCriteria( src , 2 ,
							"Recovery" , false ) ,
			new SetupCriteria( svrhome , 2,
							"IjdbcWin" , false, true) ,
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(svrshell,
					2, "ijdbc", false),
					svrShellCriteria } , true , true ),
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(svrshell,
					2, "import", false),
					svrShellCriteria } , true , true ),
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(svrshell,
					2, "export", false),
					svrShellCriteria } , true , true ),
			new SetupBlock( new SetupAction[] {
					new SetupCriteria(svrshell,
				2, "recovery", false),
					svrShellCriteria } , true , true )
		    } , true , false ) , "direct" , "Server Local Access" , localText , false ) } ;

	
	//	Now create the new SetupSystem with Portnumber, HostName and JRE Path parameters:
    String	spec = "dbcp://:" + portNo + ";user=demo";
    // The units array is passed as both the first and the fifth argument. The three admdoc text
    // files form their own action list, followed by the extract block and the map table. The
    // extracts registered their filters on admdoc when they were built above, before this system
    // existed.
    system = new SetupSystem( units , "system" ,
			"FirstSQL/J Enterprise Server" ,
			systemText , units ,
			new SetupAction[] {
			    new SetupCriteria( admdoc , 4 , "license.txt" , false ) ,
			    new SetupCriteria( admdoc , 4 , "readme.txt" , false ) ,
			    new SetupCriteria( admdoc , 4 , "support.txt" , false )
				} , true , extracts , filedbs ,
			new SetupPath[] { installPath , homePath }, 
			spec, shellCriterias, platform );

    // Parameters are read from the system, so they can only be filled after it is constructed.
    Hashtable parms = system.getParms();
    //
    // Definitions for substitute parameters for server scripts.
    // Server defaults:
    parms.put( "jar"                , suffix.substring( 1 ) ); 
    // Built from portNo once, here; it is a separate entry from the port.number parameter defined
    // below.
    parms.put( "adm.url"            , "localhost:" + portNo ); 
    // The server jar name is stored under both shutdown.jar and main.jar. They are separate keys,
    // and both match the lib criterion that the system unit builds from the same base name.
    parms.put( "shutdown.jar"       , "fsjserver"   ); 
    // The same user name is written into the connection spec passed to SetupSystem.
    parms.put( "user.name"          , "demo" );
    // Names the jar that the direct unit selects from lib, without the extension.
    parms.put( "client.jar"         , "fsjdirect"   ); 
    parms.put( "main.jar"           , "fsjserver"  );
    // Matches the ':' that separates host from port in the spec above.
    parms.put( "port.delimiter"     , ":" );
    // The driver class name is stored as a plain string and is not loaded here.
    parms.put( "driver.class"	    , "COM.RalbeTo.Dbcp.DbcpDriver" );

	// The default port equals portNo, keeping the spec and "adm.url" consistent with it.
	SetupParameter portNoParm = new SetupParameter(parms, "port.number", "server", "Server TCP/IP Port Number", 2, portNumText, portNo);
    
	// The default host matches the localhost used in adm.url.
	SetupParameter hostNameParm = new SetupParameter(parms, "host.name", "server", "Server Host Name",
		1, hostText, "localhost");
	
	// The default "java" depends on the JVM being found on the PATH, as jreText describes.
	SetupParameter jreParm = new SetupParameter(parms, "jre", "server", "Java (JVM) Path",
		4, jreText, "java");

	// The parameters are handed over in this order, and all three were built over the same parms
	// table that the filters below read.
	system.setParameters( new SetupParameter[] { portNoParm, hostNameParm, jreParm } );
    //
    // Substitute the parameters into the script files.
    //
    SetupTextFilter setupparms = new SetupTextFilter( parms );
    // Each filter key must match a file name in its map, including scriptSuffix, so the same name
    // chosen above is used here.
    shell.putFilter( "Startup" + scriptSuffix  , setupparms );
    // Every script filter below shares this single setupparms instance.
    shell.putFilter( "StartupJ2EE" + scriptSuffix  , setupparms );
    shell.putFilter( "Shutdown" + scriptSuffix , setupparms );
    shell.putFilter( "ServerStartup" + scriptSuffix  , setupparms );
    shell.putFilter( "ServerShutdown" + scriptSuffix , setupparms );
    // Adm is registered on svrshell, not shell, matching the "Adm." criteria in the adm unit.
    svrshell.putFilter( "Adm" + scriptSuffix , setupparms );
    // AdmOptions and Monitor are registered on shell, the map from which the adm unit selects
    // them.
    shell.putFilter( "AdmOptions" + scriptSuffix, setupparms );
    shell.putFilter( "Monitor" + scriptSuffix, setupparms );
    shell.putFilter( "AdmCmd" + scriptSuffix , setupparms );
    // The ijdbc, import, export and recovery filters go on svrshell, the map from which the direct
    // unit takes those scripts.
    svrshell.putFilter( "ijdbc" + scriptSuffix , setupparms );
    svrshell.putFilter( "ijdbcwin" + scriptSuffix , setupparms );
    svrshell.putFilter( "import" + scriptSuffix , setupparms );
    svrshell.putFilter( "export" + scriptSuffix , setupparms );
    svrshell.putFilter( "recovery" + scriptSuffix , setupparms );
    // Maint and Build match the shell blocks of the system unit.
    shell.putFilter( "Maint" + scriptSuffix , setupparms );
    shell.putFilter( "MaintGui" + scriptSuffix , setupparms );
    shell.putFilter( "Build" + scriptSuffix , setupparms );
    // Property files use a property filter over the same parms as the scripts, each with its own
    // title string.
    home.putFilter( "server.prop"   , 
	    new SetupPropFilter( parms , "FirstSQL/J Server Startup Properties" ) );
    // adm.prop, login.prop and monitor.prop are the three home files that the adm unit selects by
    // exact name.
    home.putFilter( "adm.prop"   , 
	    new SetupPropFilter( parms , "FirstSQL/J Adm Properties" ) );
    home.putFilter( "login.prop"    , 
	    new SetupPropFilter( parms , "FirstSQL/J Login Properties" ) );
    home.putFilter( "monitor.prop"   , 
	    new SetupPropFilter( parms , "FirstSQL/J Performance Monitor Properties" ) );
    // The direct unit selects IjdbcWin from svrhome, and the system unit selects maint from it, so
    // both property filters sit on svrhome.
    svrhome.putFilter( "IjdbcWin.prop" , 
	    new SetupPropFilter( parms , "IjdbcWin Properties" ) );
    svrhome.putFilter( "maint.prop" , 
	    new SetupPropFilter( parms , "FirstSQL/J Maint Properties" ) );

    //
    // The serial number filter is applied to the database header files.
    //
    SetupByteFilter serialfilter = new SetupByteFilter( this.serials );
    // The header and backup files get the same filter instance, so both are filtered over the one
    // serials array.
    this.db.putFilter( "firstsql.hdr" , serialfilter );
    this.db.putFilter( "firstsql.bak" , serialfilter );
}

/*
    Class Members
*/
protected  SetupPath         installPath;
/**
 * Returned by getHomePath; ties home and svrhome to user.home.
 */
protected  SetupPath         homePath;

/**
 * Assigned once in init from all the parts built before it, and returned by getSystem.
 */
protected SetupSystem        system;
/**
 * Returned by getDbMap; the system unit takes all of it, and its two header files get the serial
 * filter.
 */
protected SetupMap           db;
protected SetupMap           lib;
protected SetupMap           doc;
protected SetupMap           admdoc;
protected SetupMap           entdoc;
protected SetupMap           svrdoc;
protected SetupMap           src;
protected SetupMap           admsrc;
/**
 * The template map is used only by the two extracts, which look up their item and module templates
 * in it.
 */
protected SetupMap           template;
protected SetupMap           shell;
/**
 * Returned by getHomeMap; tied to homePath and carrying four property filters.
 */
protected SetupMap           home;
protected SetupMap           wrapper;
protected SetupMap           svrshell;
protected SetupMap           svrhome;
/**
 * Set in init to the shell and svrshell script criteria; null until then.
 */
protected SetupCriteria      shellCriterias[] = null;
/**
 * serials[0] is the reference for the index-7 check in acceptSerial, and serials[1] is overwritten
 * by an accepted serial. getSerials returns this same array.
 */
protected String	     serials[] = new String[] { "00000003aa0b" , "00000013aa0b" };

} //class
