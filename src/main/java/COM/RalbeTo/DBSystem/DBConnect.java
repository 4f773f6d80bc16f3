/*
 * Implements the server side of a client connection on top of DBSession. connect resolves the
 * catalog and user, fills the session names, starts transaction logging, sets up class control,
 * runs any pending database upgrade and registers statistics, and close undoes these steps. abort,
 * commit, rollback and prepare send every Throwable they catch through dbException, which turns
 * engine, dictionary and data-type exceptions into a ServerException. prepare parses and analyses
 * SQL while holding the lock on the shared system object. The remaining methods report names,
 * functions, keywords, capability bits and options for the session.
 */
package COM.RalbeTo.DBSystem;

import COM.RalbeTo.DTSystem.BaseComponentTable;
import COM.RalbeTo.DTSystem.DDException;
import COM.RalbeTo.DTSystem.DTException;
import COM.RalbeTo.DTSystem.Edge;
import COM.RalbeTo.DTSystem.TypeDescr;
import COM.RalbeTo.Dbcp.ConnectSession;
import COM.RalbeTo.Dbcp.CtlInterface;
import COM.RalbeTo.Dbcp.ServerConnect;
import COM.RalbeTo.Dbcp.ServerDescr;
import COM.RalbeTo.Dbcp.ServerException;
import COM.RalbeTo.Dbcp.ServerStatement;

import java.io.File;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Fields used here but not declared, such as control, system, head, transaction and the user
 * names, are inherited.
 */
public class DBConnect extends DBSession implements ServerConnect  {


    /**
     * setOptions can change only the bits above the low four; the low four keep the values given
     * as flags at connect.
     */
    public final static long OPTION_SET_MASK = 0xfffffffffffffff0L;

    long options = 0;

    protected final static String stringFunc = "character_length,char_length,lower,octet_length,position,"
						+ "substring,trim,upper";
    protected final static String systemFunc = "coalesce,current_user,database,session_user,system_user,user";
    protected final static String timeDateFunc = "current_date,current_time,current_timestamp,extract";

    /**
     * Slot 0 is filled on first use from the class control; the other slots are fixed
     * comma-separated function names.
     */
    protected static String [] functions = {
	    null,
	    stringFunc,
	    systemFunc,
	    timeDateFunc
	};

    /**
     * Static and shared by all connections, so it is built once under the class lock in
     * getKeywords.
     */
    protected static String keywords = null;

    public boolean abort()
	throws ServerException
    {
	try {
	    return abortSession();
	}
	catch (Throwable ex) {
	    throw dbException(ex);
	}
    }

    public synchronized void close(boolean commit, boolean rollback)
	throws ServerException
    {
	tracel(0, 0, "connect close(" + commit + ","
	    + rollback + ")");
	// With neither flag set, close refuses if more than a lone current transaction with no chain
	// is outstanding, so that work is not committed implicitly.
	if (! commit && ! rollback && head != null
		&& (head != transaction || transaction.chain != null))
	    throw new ServerException(new int[] { 132 }, 2, 0, 0,
		new String[] { "" });
	try {
	    // A close with neither flag set still commits here.
	    if (rollback)
		rollbackSession();
	    else
		commitSession();
	    remove();
	    tracel(0, 0, "End Session <<"
		+ Runtime.getRuntime().freeMemory()
		+ ">>");
	    DBSystem.statistics.disconnect(this);
	    // control is nulled after dereference, so a second close skips the log entry and does not
	    // release the catalog twice.
	    if (control != null) {
		control.log(0, Catalog.LOG_DISCONNECT, 1,
		    "Catalog=" + catalogName + ";User=" + sessionUser);
	        control.dereference();
		control = null;
	    }
	}
	catch (Throwable ex) {
	    throw dbException(ex);
	}
    }

    public boolean commit()
	throws ServerException
    {
	try {
	    return commitSession();
	}
	catch (Throwable ex) {
	    throw dbException(ex);
	}
    }

    public void connect(CtlInterface control_, String controlInstance,
	    String authentication, String user, String passwd, String catalog_,
	    String options, long flags)
	throws ServerException
    {
	// A missing catalog is refused before any other session state is set.
	control = (DBCtl) control_.getCatalog(authentication);
	if (control == null)
	    throw refuse(DBException.DBCONNECT_CAT);
	DBSystem.init(control);
	debugOut = control.getDebugOut(id);
	// Flag 5 is the standard level passed to the engine connect and shown in the trace.
	int stdlevel = control.getFlag(5);
	try {
	    system = connect(stdlevel);
	}
	catch (Throwable ex) {
	    throw dbException(ex);
	}
	this.options = flags;
	ValueStack stack = new ValueStack();
	// A nonzero result is an exception code that refuses the connection; on success the user's
	// default database, catalog and privilege bits are popped in that order.
	int excep = connect(stack, user, passwd);
	if (excep != 0)
	    throw refuse(excep);
	userDatabase = stack.popValue().toString();
	userCatalog = stack.popValue().toString();
	privileges = stack.popValue().toLong().intValue();
	String cat;
	// An empty catalog argument picks the user's defaults; otherwise udtSearch leaves four values,
	// of which only the second, the owning catalog, is kept.
	if (catalog_.length() == 0) {
	    cat = userCatalog;
	    catalog_ = userDatabase;
	}
	else {
	    try {
		if (! catalog.udtSearch(stack, catalog_))
		    throw refuse(DBException.DBCONNECT_DB);
		stack.popValue();
		cat = stack.popValue().toString();
		stack.popValue();
		stack.popValue();
	    }
	    catch (DBException ex) {
		throw dbException(ex);
	    }
	}
	// The resolved catalog must equal the authentication string, so a user cannot open a database
	// that belongs to a different catalog.
	if (! cat.equals(authentication))
	    throw refuse(DBException.DBCONNECT_CAT);
	tracel(0, 0, "Start Session for "
	    + control.getIdString() + " mode=" + stdlevel
	    + " traceLevel=" + control.getFlag(1));
	tracel(0, 0, "options=" + options + " mode="
	    + ConnectSession.getOption(options, "mode")
	    + "," + control.getFlag(5)
	    + "," + Integer.toHexString(control.getCatalogMode()));
	// Engine debug output is attached only when one of the two low bits of flag 2 is set.
	if (debugOut != null
		&& (control.getFlag(2) & 3) != 0)
	    system.debug = debugOut;
	control.log(0, Catalog.LOG_CONNECT, 1,
	    "Catalog=" + catalogName + ";User=" + user);
	systemUser = user;
	sessionUser = systemUser;
	currentUser = systemUser;
	database = catalog_;
	File logFile = system.appendDefault(control.getPath(Catalog.LOG_PATH),
	    "log00001.log");
	try {
	    startTransactions(logFile);
	}
	catch (Throwable ex) {
	    throw dbException(ex);
	}
	// A class control that fails or is absent is reported through control.fail, but the connect
	// still goes on.
	if (classCtl != null)
	    try {
		classCtl.initializeDBClass(control_);
	    }
	    catch (Throwable ex) {
		control.fail("Unable to initialize COM.RalbeTo.Dbcp.Database: " + ex);
	    }
	else
	    control.fail("Unable to initialize COM.RalbeTo.Dbcp.Database: Not Supported");
	// upgrade runs after logging and class setup are in place and before statistics register the
	// session.
	upgrade();
	try {
	    DBSystem.statistics.connect(this);
	}
	catch (DBException ex) {
	    throw dbException(ex);
	}
	tracel(0, 0, "start " + user + "  timeZone="
	    + timeZone + " <<"
	    + Runtime.getRuntime().freeMemory() + ">>");
    }

    /**
     * A refused connect removes the session and lets go of the catalog, so none is left behind.
     */
    ServerException refuse(int code) {
	// A failure to remove the half-built session is ignored, so the caller still gets the refusal
	// code.
	try {
	    remove();
	}
	catch (DBException ex) {
	}
	if (control != null) {
	    control.dereference();
	    control = null;
	}
	return new ServerException(new int[] { code }, 2, 0, 0, null);
    }

    public ServerException dbException(Throwable ex) {
	return dbException(ex, null);
    }

    /**
     * stnt is only passed on to the recursive call for wrapped exceptions; line and column stay 0,
     * so no position is ever reported.
     */
    ServerException dbException(Throwable ex, DBStatement stnt) {
	ServerException result = null;
	int line = 0, column = 0;
	int breakException = 0;
	String txt;
	if (debugOut != null) {
	    tracel(0, 0, "ex---" + ex);
	    ex.printStackTrace(debugOut);
	}
	if (ex instanceof DDException) {
	    DDException e = (DDException) ex;
	    result = new ServerException(e.flags(), 5, line, column,
		    e.strings());
	    if (e.getMode() == 1)
		result.setMsgId(25);
	}
	else if (ex instanceof DBException) {
	    DBException e = (DBException) ex;
	    int excep = e.getException();
	    txt = e.getString();
	    switch (excep) {
		// File and catalog corruption also fail the catalog control, but the session still gets a
		// normal ServerException.
		case DBException.DBPEOF:
		case DBException.DBCORRUPT:
		    control.fail("Corrupt Database File: " + txt);
		    if (debugOut != null)
			ex.printStackTrace(debugOut);
		    break;
		case DBException.DBFILE:
		    control.fail("Database File Error: " + txt);
		    break;
		case DBException.DBCATALOGCORRUPT:
		    control.fail("Corrupt Database Catalog: " + txt);
		    break;
	    }
	    result = new ServerException(new int[] { excep }, 2, line, column,
		    new String[] { txt });
	    if (e.getMode() == 1)
		result.setMsgId(25);
	    if (e.isBreak())
		result.setBreak();
	}
	else if (ex instanceof DTException) {
	    DTException e = (DTException) ex;
	    // A wrapped DBException takes precedence and is converted recursively, so its corruption
	    // handling and break flag apply.
	    DBException ex2 = e.getException();
	    if (ex2 != null)
		result = dbException(ex2, stnt);
	    else {
		result = new ServerException(e.flags(), 1, line, column,
			e.strings());
	    }
	}
	else {
	    // For any other Throwable, control.setBreak returns a nonzero code when it counts as a
	    // break; errors and runtime exceptions without one become DBENGINEERROR and are logged as
	    // system failures.
	    breakException = control.setBreak(ex);
	    if (ex instanceof Error || ex instanceof RuntimeException) {
		int exception = (breakException != 0? breakException:DBException.DBENGINEERROR);
		result = new ServerException(new int[] { exception }, 2, line, column,
			new String[] { ex.toString() });
		control.fail(ex);
		if (breakException == 0)
		    control.log(0, Catalog.LOG_SYSTEM_FAILURE, 0, ex);
	    }
	    else
		result = new ServerException(new int[] { breakException },
			3, line, column, new String[] { ex.toString() });
	    if (breakException != 0)
		result.setBreak();
	}
	return result;
    }

    public String getDatabaseName(int what) {
	// Unknown selectors return null; the catalog list is fetched from the catalog control on every
	// call.
	switch (what) {
	case USER_CATALOG_NAME:
	    return userCatalog;
	case USER_SCHEMA_NAME:
	    return userDatabase;
	case DATABASE_CATALOG_NAME:
	    return catalogName;
	case DATABASE_SCHEMA_NAME:
	    return database;
	case CATALOG_NAME_LIST:
	    return control.getCatalogList();
	default:
	    return null;
	}
    }

    public String[] getFunctions() {
	// Without a class control the slot becomes an empty string, so the lookup is not retried.
	if (functions[0] == null) {
	    if (classCtl != null)
		functions[0] = classCtl.getFunctions();
	    else
		functions[0] = "";
	}
	return functions;
    }

    public long getInfo() {
	// base capability flags, completed by the dialect and subquery flags
	long result = 78419325219L;
	// Exactly one privilege bit is added, from the first mode that matches: full, then basic,
	// otherwise the third bit.
	if (checkMode(MODE_PRIVILEGE_FULL))
	    result |= 0x1000000000000000L;
	else if (checkMode(MODE_PRIVILEGE_BASIC))
	    result |= 0x2000000000000000L;
	else
	    result |= 0x4000000000000000L;
	// One more capability bit is set when the session is not in file mode.
	if (! checkMode(MODE_FILE))
	    result |= 0x2000000000L;
	return result;
    }

    public ServerDescr getJavaDescr(Class cls, String typeName, boolean asObject)
    {
	TypeDescr descr;
	String name = cls.getName();
	// Statement and ResultSet are matched by class name, and only when asObject is true.
	if (asObject && name.equals(java.sql.Statement.class.getName()))
	    descr = new TypeDescr((byte) -95, 0, 0, 0, 0, 0L);
	else if (asObject && name.equals(java.sql.ResultSet.class.getName()))
	    descr = new TypeDescr((byte) -94, 0, 0, 0, 0, 0L);
	else {
	    // Any other class is described by the class control; a DTException means no mapping and
	    // makes the method return null.
	    try {
		descr = system.classCtl.class2Descr(cls, null);
	    }
	    catch (DTException ex) {
		descr = null;
	    }
	}
	return descr != null ? new DBDescr(descr, typeName) : null;
    }

    public String getKeywords() {
	synchronized (DBConnect.class)
	{
	    if (keywords == null) {
		StringBuffer buffer = new StringBuffer();
		for (Enumeration e = BaseComponentTable.lexicalTable.keys();
					e.hasMoreElements();)
		{
		    try {
			String key = (String) e.nextElement();
			// Only entries whose first character is a lowercase ASCII letter are listed, and the
			// _|_ entry is excluded.
			char firstChar = key.charAt(0);
			if (firstChar >= 'a' && firstChar <= 'z'
			    && ! key.equals("_|_")) {
			    if (buffer.length() > 0)
				buffer.append(",");
			    buffer.append(key);
			}
		    }
		    catch (NoSuchElementException ex) {
		    }
		}
		// An empty table still caches an empty string, so the scan runs only once.
		keywords = buffer.toString();
	    }
	}
	return keywords;
    }

    
    public long getOptions()
    {
  	// Adds the isolation bit from catalog flag 6: serializable when it equals OPTION_SERIALIZABLE,
  	// read uncommitted for any other value.
  	return options | (control.getFlag(6)
  	    == OPTION_SERIALIZABLE ? OPTION_SERIALIZABLE
  	    : OPTION_READ_UNCOMMITTED);
    }

    public String getProduct() {
	return "FirstSQL/J";
    }

    public short getVersion() {
	return 260;
    }

    public ServerStatement prepare(String sql, int cursor, int type,
	    long options)
	throws ServerException
    {
	DBStatement stnt = null;
	try {
	    DBStnt stnt2;
	    // Parsing and analysis use the shared system object's parser and debug stream, so sessions
	    // take turns on its lock.
	    synchronized (system) {
		system.debug.println("<<" + Runtime.getRuntime().freeMemory() + ">>" + sql);
		tracel(0, 0, "<<" + Runtime.getRuntime().freeMemory()
		    + "," + System.currentTimeMillis() + ">>" + sql);
		Edge treeTop = system.parse(sql);
		// A null tree raises a ServerException before any statement object exists.
		if (treeTop == null)
		    throw new ServerException(new int[] { 1, 0, 0 },
			    1, 0, 0, null);
		if (debugLevel > 0)
		    treeTop.publish(system.debug, 0);
		system.debug.flush();
		stnt2 = new DBStnt(null);
		stnt2.session = this;
		system.analyse(treeTop, stnt2);
		// The analysed statement is registered with the session before the DBStatement wrapper is
		// built and opened; if an earlier step throws, dbException gets a null stnt.
		addStnt(stnt2);
		stnt = new DBStatement(this, cursor, stnt2, treeTop);
		stnt2.open();
	    };
	    return stnt;
	}
	catch (Throwable ex) {
	    throw dbException(ex, stnt);
	}
    }

    public boolean rollback()
	throws ServerException
    {
	try {
	    return rollbackSession();
	}
	catch (Throwable ex) {
	    throw dbException(ex);
	}
    }

    public void setOptions(long options)
	throws ServerException
    {
	// Keeps the low four bits and takes the rest from the argument, e.g. current 0x5 and argument
	// 0x32 give 0x35.
	this.options = (this.options & ~OPTION_SET_MASK) 
	    		| (options & OPTION_SET_MASK);
    }

    protected void upgrade() {
	// Runs only in upgrade mode and under the catalog monitor, so two connects cannot upgrade the
	// same catalog at once.
	if (checkMode(MODE_UPGRADE_DATABASE)) {
	    synchronized (control.getCatalogMonitor()) {
		    // A null instance skips the upgrade without logging anything.
		    Object udt = new DBIndirectClass("COM.RalbeTo.DTSystem.ExecDDLu",
			MODE_UPGRADE_DATABASE).makeInstance(this, new Object[] { 
			    system });
		    tracel(0, 0, "upgrade instance=" + udt);
		    if (udt != null) {
			try {
			    control.log(0, Catalog.LOG_SYSTEM_MSG, 0, "Upgrading database to current version");
			    ((Executable) udt).exec(system.stack, -1);
			}
			catch (DBException ex) {
			}
			// Success means the upgrade mode has been cleared; if the flag is still set, including
			// after a swallowed DBException, it counts as a failure.
			boolean failure = checkMode(MODE_UPGRADE_DATABASE);
			control.log(0, Catalog.LOG_SYSTEM_MSG, 0, failure ? "Upgrade failed"
				: "Upgrade succeeded");
			if (failure)
			    control.fail("Database Upgrade Failed");
		    }
	    }
	}
    };

}
