package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.CatalogHeader;
import COM.RalbeTo.DBSystem.DBCtl;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBLock;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.DBTransaction;
import COM.RalbeTo.DBSystem.DBVersion;
import COM.RalbeTo.DTSystem.DTCompile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

/******************************************************************************
*	LocalLink maintains a LocalSession and Database instance for
*	"embedded" database applications, with ServerLog functionality.
*******************************************************************************
*/
public abstract class LocalLink extends ProxyDatabase implements DBCtl, MetaTypes {

	/**
	*	console sign-on
	*/
	public static String SIGN_ON =
		"Examplebase/J Enterprise Local  "+DBVersion.stringVersion+"  Copyright 2002-2004 Examplebase, Inc.";

	public static final String
		OPTION_RECOVER= "recover",
		OPTION_DB_PATH= "database.path";

	public static final String
		LOCAL_NAME = "firstsql",
		LOCAL_CONTROL = "local",
		LOCAL_ID = "<local>",
		LOCAL_ID_STRING = "<local>:0:0";

	public static final String LOG_FILE = "log00001.log";
	public static final String JOURNAL_FORWARD_FILE = "log00002.log";

	/**
	*	unique catalog instance id for Buffer Pool lookup.
	*/
	protected static int logicalId = 0;

	public ServerLog log = null;

	protected PrintWriter logOut = null;
	protected PrintWriter debugOut = null;
	protected File logFile = null;
	protected File journalForwardFile = null;

	protected LocalSession session = null;

	protected int cacheMode = 0;
	protected int traceLevel = 0;
	protected String catalog = LOCAL_NAME;

	public int checkBreak() {
		return 0;
	}


	/**
	*	Connect a session to the opened database.
	*/
	protected DbcpConnection connect(DBCtl ctl, String split[]) throws DbcpException {
		// An empty split[2] means no user= was given. dereference releases the lock and closes the
		// writers that connectEx opened.
		if (split[2].length() == 0) {
			dereference();
			throw DbcpException.exception(2,
				"Connect failure -- user= not specified");
		}

		// A catalog= option overrides the default name, and an unknown catalog fails with
		// exception 12.
		catalog = ConnectSession.getOption(split[5],"catalog");

		if (catalog == null)
			catalog = super.getCatalogName();
		else if (!isCatalog(catalog)) {
			dereference();
			throw DbcpException.exception(12);
		}

		// cacheMode is tested first because in flash mode connectEx installs a FlashDatabase, so
		// the cast is reached only for the other modes.
		if (cacheMode != MODE_FLASH &&
			!((CatalogHeader)super.database).checkCache(cacheMode))
		{
			dereference();
			throw DbcpException.exception(2,
				"Connect failure -- cache mode= not supported");
		}

		String mode = "disk";

		// Any mode not listed, including 0, is reported as disk.
		switch(cacheMode) {
		case MODE_FLASH:
			mode = "flash"; break;
		case MODE_TRANSIENT:
			mode = "memory"; break;
		case MODE_JIT:
			mode = "jit"; break;
		default:
			break;
		}

		if (log != null)
			log.log(LOCAL_ID, 0L,0L,0L,
				7,1,0L,
				"Mode "+mode+"  "+
				(((getMode() & MODE_READONLY) != 0) ?
					"ReadOnly" : "ReadWrite"));


		session = new LocalSession(ctl,this);

		int connectId = 0;
		DbcpException exception = null;

		// This handshake is the session's first request, so an accepted reply has op 3, a positive
		// id, and echoes sequence flag 1.
		LinkMessage input = session.newMessage((short) 2,1);
		input.putString(split[1]);
		LinkMessage output;

		if ((output = session.request(input)) != null &&
			output.op == 3 &&
			output.id > 0 &&
			output.flag == 1)
		{
			session.setSessId(output.id);
			try {
				connectId = session.connect(split);
			} 
			catch (DbcpException e) {
				exception = e;
			}
		}
		else exception = DbcpException.exception(1);

		// session.remove also calls dereference on this control, so the lock and writers are
		// released before the exception leaves.
		if (exception != null) {
			session.remove();
			throw exception;
		}
		DbcpConnection connection =
			makeConnection(session,connectId,split,session.catalogName);

		// The hook is loaded reflectively. Any failure leaves the connection without a shutdown
		// hook instead of failing the connect.
		try {
			connection.hook = (DbcpHook)Class.forName(
				"COM.RalbeTo.Dbcp.DbcpHookImplementation").newInstance();
			connection.hook.set(connection);
		} 
		catch (Throwable e) {
			connection.hook = null;
		}

		return connection;
	}

	/**
	*	Connect from a {@link DriverEnvironment}. Options read:
	*	<pre>
	*		trace=_level_
	*		mode=flash|memory|jit
	*		log=on|off
	*		catalog=_name_
	*		database.path=_path_
	*		recover=yes
	*	</pre>
	*/
	public DbcpConnection connectEx(DbcLogin login) throws DbcpException {
		// split[5] holds the connection option string read below.
		String split[] = login.makeLog();
		String value = split[5];

		try {
			// A missing or non-numeric trace= is ignored and leaves traceLevel unchanged. A
			// positive level opens firstsql.out in the working directory, overwriting it.
			traceLevel = Integer.parseInt(ConnectSession.getOption(value,"trace",""));
			if (traceLevel > 0) {
				debugOut = new PrintWriter(new FileWriter("firstsql.out"),true);
				debugOut.println(SIGN_ON);
			}
		} 
		catch (IOException e) {
		}
		catch (NumberFormatException e) {
		} 

		// An unrecognised mode leaves cacheMode as it was, which is 0 (disk) for a new instance.
		String mode = ConnectSession.getOption(value,"mode","");
		if (mode.equalsIgnoreCase("flash"))
			cacheMode = MODE_FLASH;
		else if (mode.equalsIgnoreCase("memory"))
			cacheMode = MODE_TRANSIENT;
		else if (mode.equalsIgnoreCase("jit"))
			cacheMode = MODE_JIT;

		// Logging defaults to off for flash and on otherwise. log=on or log=off overrides the
		// default.
		boolean logOn = (cacheMode == MODE_FLASH) ? false : true;
		String logValue = ConnectSession.getOption(value,"log","");
		if (logValue.equalsIgnoreCase("on"))
			logOn = true;
		else if (logValue.equalsIgnoreCase("off"))
			logOn = false;

		if (logOn == true) {

			try {
				logOut = new PrintWriter(new FileWriter("firstsql.log"),true);
				logOut.println(SIGN_ON);
				log = new ServerLog(logOut);
			} 
			catch (IOException e) {
				logOut = null;
				log = null;
			} 
		}

		if (cacheMode == MODE_FLASH) {

			// Flash mode uses the working directory and skips locking, the logical id, recovery
			// and journal cleanup. An empty path would put the log file in the root directory.
			File dir = new File("").getAbsoluteFile();
			String catalog =
				ConnectSession.getOption(value, "catalog", LocalLink.LOCAL_NAME);

			setDatabase(new FlashDatabase(dir, catalog));

			logFile = new File(getPath(LOG_PATH), LOG_FILE);
		}
		else {

			CatalogHeader catalog = new CatalogHeader();

			setDatabase(catalog);

			// True only when the lock asked for recovery and recover=yes was given.
			boolean exclusive = lockDatabase(catalog,value);

			/**
			*	assign a unique logical id to this catalog instance
			*/
			synchronized (LocalLink.class) {
				setCatalogProp(PROP_LOGICAL_ID, ++logicalId);
			}

			/** 
			* 	recover open transactions from the log file
			*/
			if ((catalog.state & STATE_MASK) != STATE_READONLY) {

				logFile = new File(getPath(LOG_PATH), LOG_FILE);

				if (exclusive == true)
					recover(logFile);

				logFile.delete();
			}

			/** 
			* 	clean up pending journal forward operations
			*/
			if ((catalog.state & (STATE_SYNC_BACKUP | STATE_PRIOR_BACKUP)) != 0) {

				if (cacheMode == MODE_TRANSIENT) {
					// Clearing both bits also keeps the STATE_SYNC_BACKUP test below false, so the
					// unset journalForwardFile is never dereferenced in memory mode.
					fail("Online Backup Cancelled; not supported for mode=memory");
					catalog.state &= ~(STATE_SYNC_BACKUP | STATE_PRIOR_BACKUP);
				}
				else
					journalForwardFile = 
						new File(getPath(JOURNAL_FORWARD_PATH), JOURNAL_FORWARD_FILE);

				if ((catalog.state & STATE_SYNC_BACKUP) != 0)
					journalForwardFile.delete();
			}
		}
		
		return connect(this,split);
	}

	public void dereference() {

		// Each writer is nulled after closing, so a repeated call only unlocks again.
		unlock();

		if (logOut != null) {
			logOut.println("Database Exit.");
			logOut.close();
			logOut = null;
		}

		if (debugOut != null) {
			debugOut.println("Database Exit.");
			debugOut.close();
			debugOut = null;
		}		
	}

	public void fail(Object object) {

		if (log != null)
			log.log(LOCAL_ID,0L,0L,0L,
				8,0,0L,object.toString());

		return;
	}

	/**
	*	Catalog name of the current connection.
	*/
	public String getCatalogName() {
		return catalog;
	}

	public abstract String getClass(int info_id);

	public Object getClientSession() {
		return session != null ? session.server : null;
	}

	/**
	*	Debug output writer, the same for every client.
	*/
	public PrintWriter getDebugOut(long client_id) {
		return debugOut;
	}

	/**
	*	Control connection option flags.
	*/
	public int getFlag(int info_id) {
		int flag;
		switch(info_id) {
		case 1:
			flag = traceLevel; break;
		case 2:
			flag = 4; break;
		case 4:
			// Only bits 3 to 8 of the catalog mode count. For example, 0x1B gives 24 and so flag
			// 3, and any unlisted value gives 14.
			switch(getCatalogMode() & MODE_CONFIG_MASK) {
			case MODE_CONFIG_MICRO1:
				flag = 1; break;
			case MODE_CONFIG_MICRO2:
				flag = 2; break;
			case MODE_CONFIG_STANDALONE1:
				flag = 3; break;
			case MODE_CONFIG_STANDALONE2:
				flag = 4; break;
			case MODE_CONFIG_STANDALONE3:
				flag = 5; break;
			case MODE_CONFIG_STANDALONE4:
				flag = 14; break;
			case MODE_CONFIG_MICROA:
			case MODE_CONFIG_MICROB:
			case MODE_CONFIG_MICROC:
				flag = 4; break;
			case MODE_CONFIG_MINIMAL:
			case MODE_CONFIG_BASIC:
				flag = 5; break;
			case MODE_CONFIG_NORMAL:
			case MODE_CONFIG_FULL:
			case MODE_CONFIG_MACRO:
				flag = 14; break;
			default:
				flag = 14; break;
			}
			break;
		case 5:
			flag = cacheMode; break;
		default:
			flag = 0; break;
		}
		return flag;
	}

	public String getIdString() {
		return LOCAL_ID_STRING;
	}

	public int getInt(int info_id) {
		return getType(info_id).intValue();
	}

	public long getLong(int info_id) {
		return getType(info_id).longValue();
	}

	public abstract Long getType(int info_id);

	public boolean isShutdown() {
		return true;
	}

	protected int lock(CatalogHeader catalog, String path) {
		return catalog.lock(new File(path), LOCAL_NAME, LOCAL_CONTROL);
	}

	/**
	*	Lock the database at the database.path= option, the database.path
	*	system property, a db directory under install.root, or a db
	*	directory under user.home/firstsql, in that order.
	*	@param value the connection options
	*	@return true if the database needs recovery
	*/
	protected boolean lockDatabase(CatalogHeader catalog, String value) throws DbcpException {

		int lock_mode = 0;

		// The first source that yields a path is used: the option, then the system property, then
		// install.root/db, then user.home/firstsql/db.
		String name = ConnectSession.getOption(value,OPTION_DB_PATH);
		if (name != null) 
			lock_mode = lock(catalog, name);
		else {
			Properties property = System.getProperties();

			name = property.getProperty(OPTION_DB_PATH);
			if (name != null) 
				lock_mode = lock(catalog, name);
			else if (
				(lock_mode =
					lockSub(catalog, property.getProperty("install.root"))) == 0)
				lock_mode =
					lockSubFirstSQL(catalog, property.getProperty("user.home"));
		}

		// Zero means no candidate directory could be locked. dereference closes the writers that
		// connectEx opened, and for 13 releases the lock.
		if (lock_mode == 0) {
			dereference();
			throw DbcpException.exception(1);
		}

		// A negative lock result means the database needs recovery, and without recover=yes the
		// connect fails with exception 13. The lock is let go but its owner stays in the header,
		// so that the database still asks for recovery.
		if (lock_mode < 0 &&
			ConnectSession.getOption(value,OPTION_RECOVER,"").equalsIgnoreCase("yes") == false) {
			catalog.release();
			dereference();
			throw DbcpException.exception(13);
		}

		return lock_mode < 0;
	}

	protected int lockSub(CatalogHeader catalog, File path) {
		int lock_mode = 0;
		try {
			if (path.isDirectory()) {
				File db = new File(path, "db");
				if (db.isDirectory()) 
					lock_mode = catalog.lock(db,LOCAL_NAME, LOCAL_CONTROL);
			}
		} 
		catch (SecurityException e) {
		}
		
		return lock_mode;
	}

	protected int lockSub(CatalogHeader catalog, String path) {
		return path != null ? lockSub(catalog,new File(path)) : 0;
	}

	protected int lockSubFirstSQL(CatalogHeader catalog, String path) {
		return path != null ? lockSub(catalog,new File(path, LOCAL_NAME)) : 0;
	}

	/**
	*	ServerLog functionality.
	*/
	public void log(long clientId, int code, long info, Object message) {

		if (log != null) 
			log.log(LOCAL_ID, 0L,0L,clientId,
				4,code,info,message);

		return;
	}

	protected abstract DbcpConnection makeConnection(
		ClientSession session, int connectId, String split[], String catalog);

	protected void recover(File logFile) throws DbcpException {

		DBSession dbSession = new DBSession();

		boolean pass = true;

		try {
			dbSession.control = this;
			DBSystem.init(this);
			DTCompile dtCompile = dbSession.connect(0);
			dbSession.debugOut = debugOut;
			if (debugOut != null) 
				dtCompile.debug = debugOut;
			dbSession.startTransactions(logFile);
			dbSession.transaction.recover();
		} 
		catch (DBException e) {
			pass = false;
		}
		// The session is removed even after a failed recovery. A failure in either step raises a
		// single "Recovery Failure", and the lock is let go with its owner kept in the header, so
		// that the database still asks for recovery.
		try {
			dbSession.remove();
		}
		catch (DBException e) {
			pass = false;
		}

		if (!pass) {
			((CatalogHeader)super.database).release();
			dereference();
			throw DbcpException.exception(1, "Recovery Failure");
		}
	}

	public int response(long clientId, int code, long info, Object message) {

		int response;

		if (log != null)
			response =
				log.response(LOCAL_ID, 
					0L,0L,clientId,4,code,info,message);
		else
			response = -1;

		return response;
	}

	public int setBreak(Throwable e) {
		return 0;
	}

	public Object setLogLock(DBTransaction transaction, long connect_id) {

		if (logFile != null)
			transaction.attachLog(logFile, 8448, 0, false);

		// In memory mode the standard log file is attached with its own flags, whether or not
		// logFile is set.
		if (cacheMode == MODE_TRANSIENT)
			transaction.attachLog(new File(getPath(LOG_PATH), LOG_FILE),
				51712, 0, false);

		if (journalForwardFile != null)
			transaction.attachLog(journalForwardFile,
				0x4200 |
				((cacheMode == MODE_TRANSIENT) ?
					2048 : 0), 
				0, false);

		return DBLock.lockSession(this, connect_id,
			131072, 65536);
	}

	public void setProcessNameEx(String processName) {
	}
}
