/*
 * Holds the per-connection state of the database server: user identity, catalog, transaction, lock
 * handle, cache mode, tracing and a list of open statements. Each new session is pushed onto a
 * global linked list under the class lock and gets the next id. The usual order is construction,
 * then connect(int) to pick the cache mode and build the catalog, then connect(stack, user,
 * password) to authenticate, then startTransactions to create the transaction and lock session.
 * remove() commits, tears down every statement and the catalog, and unlinks the session, shutting
 * the system down if the control asks for it.
 */
package COM.RalbeTo.DBSystem;

import COM.RalbeTo.DTSystem.DTCompile;
import COM.RalbeTo.Dbcp.ServerException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.util.Calendar;

/**
* Server Session context and resources.
**/

public class DBSession {
	/**
	 * Head of the global session list; the newest session is first and older ones follow through
	 * chain.
	 */
	public static DBSession base = null;
	public static final int baseTimezone;
	static {
		Calendar calendar = Calendar.getInstance();
		// The local zone offset in milliseconds for the current date and time of day, so daylight
		// saving in effect at class load is included.
		int millis = calendar.getTimeZone().getOffset(calendar.get(Calendar.ERA), calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.DAY_OF_WEEK), ((calendar.get(Calendar.HOUR_OF_DAY) * 60
				+ calendar.get(Calendar.MINUTE)) * 60 + calendar.get(Calendar.SECOND)) * 1000
				+ calendar.get(Calendar.MILLISECOND));
		// Negated so zones east of UTC are negative: at UTC+1 the offset is 3600000 ms, giving
		// -3600.
		baseTimezone = -(millis / 1000); // seconds west of UTC
	}
	/**
	 * Last id handed out by add; the first session gets 1.
	 */
	static public long lastId = 0;

	public final static int	READ		= 0x01;
	public final static int	READFOR 	= 0x02;
	public final static int	UPDATE	= 0x03;
	public final static int	DELETE	= 0x04;
	public final static int	INSERT	= 0x05;
	public final static int	START		= 0x06;
	public final static int	END		= 0x07;
	public final static int	ABORT		= 0x08;
	public final static int	UNINSERT	= 0x09;
	public final static int	DDL		= 0x0A;
	public final static int	PREAMBLE	= 0x0B;
	public final static int	PREPARE	= 0x0C;

	public final static int READTEMP	= 	0x0D;

	public final static int MASK_OP	=	0xff;
	
	public final static int LOCK_READTEMP		= 	262157;
	public final static int LOCK_READ		= 	266241;
	public final static int LOCK_READFOR	= 	462850;
	public final static int LOCK_READUPDATE=	462851;
	public final static int LOCK_UPDATE		= 	489219;
	public final static int LOCK_DELETE		= 	488708;
	public final static int LOCK_INSERT		= 	488965;
	public final static int LOCK_UNINSERT	= 	487433;
	public final static int LOCK_MASK		= 	2147483647;
	
	public final static int TRANSACTION_COMMIT    = 1;
	public final static int TRANSACTION_ROLLBACK  = 2;
	public final static int TRANSACTION_ABORT			= 3;

	public final static int CREATE_TABLE     = 1;
	public final static int DROP_TABLE       = 2;
	public final static int CREATE_INDEX     = 3;
	public final static int CREATE_UNIQUE    = 4;
	public final static int DROP_INDEX       = 5;
	public final static int CREATE_VIEW      = 6;
	public final static int DROP_VIEW        = 7;
	public final static int REINDEX          = 10;
	public final static int DROP_FK          = 11;

	public final static int CREATE_USER	    = 20;
	public final static int DROP_USER        = 21;
	public final static int ALTER_USER       = 23;

	public final static int GRANT_PRIVILEGE  = 30;
	public final static int REVOKE_PRIVILEGE = 31;
	
	public final static int CREATE_CLASS      = 40;
	public final static int DROP_CLASS        = 41;

	//Mode queries for checkMode()
	public final static int MODE_UPGRADE_DATABASE       = 1;
	
	public final static int MODE_LEVEL_BETA2            = 2;
	public final static int MODE_DDL_USER               = 3;
	public final static int MODE_PRIVILEGE_IMPLICIT     = 4;
	public final static int MODE_PRIVILEGE_BASIC        = 5;
	public final static int MODE_PRIVILEGE_FULL         = 6;
	public final static int MODE_DDL                    = 7;
	public final static int MODE_FILE                   = 8;
	public final static int MODE_CACHE                  = 9;
	public final static int MODE_PERSISTENT             = 10;
	public final static int MODE_JIT                    = 11;
	public final static int MODE_OBJECTS                = 12;
	public final static int MODE_DDL_CLASS              = 13;
	public final static int MODE_BUILTIN_CLASS          = 14;
	public final static int MODE_READONLY               = 15;
	public final static int MODE_SET                    = 16;

	public final static int FLAG_SYSTEM = 1;
	
	public final static int LOCK_READ_AFTER		= 1;
	public final static int LOCK_READ_TEMP		= 2;
	public final static int LOCK_READ_UNLOCK	= 4;
	public final static int LOCK_MODE_READ_UNCOMMITTED	= 4;
	/**
	 * Both the temp and unlock bits, 2|4 = 6.
	 */
	public final static int LOCK_MODE_READ_COMMITTED	= LOCK_READ_TEMP|LOCK_READ_UNLOCK;
	public final static int LOCK_MODE_READ_REPEATABLE	= LOCK_READ_AFTER;
	public final static int LOCK_MODE_SERIALIZABLE		= 0;

	/**
	 * Unique id from add, also used as the trace prefix and the statistics slot.
	 */
	public long id;
	/**
	 * Next older session in the global list starting at base.
	 */
	public DBSession chain;
	/**
	 * Newest open statement; statements link through their own chain field.
	 */
	public DBStnt head = null;
	public DBTransaction transaction = null;

	public DBUserCatalog catalog = null;
	/**
	 * Handle passed to every DBLock call; null until startTransactions obtains it from the
	 * control.
	 */
	public Object lockSession = null;

	/**
	 * Starts as the server's offset in seconds west of UTC.
	 */
	public int timeZone = baseTimezone;
	protected DTCompile system = null;
	public DBCtl control      = null;
	public DBStatistics statistics;

	public PrintWriter debugOut  = null;
	public int debugLevel = 0;
	public int debugMask = 0;
	
	public String currentUser = null;
	public String sessionUser = null;
	public String systemUser = null;
	public String userPassword = null;
	public String database = null;
	public String userDatabase = null;
	public String userCatalog = null;
	
	protected boolean updated = false;
	public String catalogName = "firstsql";
	/**
	 * Set by connect(int) to the catalog mode it was given; checkMode tests it for file, cache,
	 * persistent and JIT modes.
	 */
	public int cacheMode = 0;
	public int catMeta = 1;
	public int baseMeta = 1;
	public int tempMeta = 1;
	public int indexMeta = 1;
	public int sessionFlag = 0;	
	public int privileges = 0;
	/**
	 * Bit set of the LOCK_READ_* flags chosen by setTransactionIsolation; lock and unlock consult
	 * it.
	 */
	public int lockMode = 0;
	public int transactionIsolation = 0;

	public ClassCtl classCtl;
	/**
	 * Text collected by trace until tracel prints it with the session prefix.
	 */
	private StringBuffer traceSave = new StringBuffer();
	/**
	 * Class control is built indirectly by name, so connect works through the ClassCtl interface.
	 */
	public static DBIndirectClass classCtlIndirect = 
		new DBIndirectClass("COM.RalbeTo.DBSystem.DBClassCtl", false, MODE_OBJECTS);

	public DBSession() {

		// Registration happens in the constructor, so every session is in the global list and has
		// an id before connect runs.
		add(this);
	}

	public boolean abortSession()
	throws DBException
	{
		return endLock(TRANSACTION_ABORT);
	}
	
	/**
	 * Synchronized on the class so base and lastId change together when sessions are created on
	 * several threads.
	 */
	public synchronized static void add(DBSession session) {
		session.chain = base;
		base = session;
		session.id = ++lastId;

	}

	/**
	 * New statements are pushed at the head, so removal in remove() goes from newest to oldest.
	 */
	public synchronized void addStnt(DBStnt stnt) {
		stnt.session = this;
		stnt.chain = head;
		head = stnt;
	}
	
	public void checkBreak()
	throws DBException
	{
		// Needs control to be non-null; the full check runs only when a kill is pending or the
		// server-wide break flag is set.
		if ((control.checkBreak() != 0) || DBSystem.serverBreak) {
			checkBreak(control);
		}
	}
	
	public static void checkBreak(DBCtl control)
	throws DBException
	{
		try {
			// The server-wide break is checked first and rethrown after logging, so it takes
			// priority over a session kill.
			DBSystem.checkBreak();
		}
		catch (DBException breakE) {
			PrintWriter debugOut = control.getDebugOut(0L);
			if (debugOut != null)
				debugOut.println("!!!!"+breakE);
			throw breakE;
		}
		// The kill code is read and cleared under the control's lock, so it is thrown exactly
		// once.
		synchronized (control) {
			int kill = control.checkBreak();
			if (kill != 0) {
				DBException e = new DBException(kill, "Kill Session");
				e.setBreak();

				PrintWriter debugOut = control.getDebugOut(0L);
				if (debugOut != null)
					debugOut.println(">>>>"+e);

				// Clearing the break before throwing keeps the next check from killing the session
				// again.
				control.setBreak(null);
				
				throw e;
			}
		}
	}
	
	public boolean checkClass(String name) {
		
		return (classCtl == null) ? false : classCtl.checkClass(name);
	}

	public boolean checkMode(int mode) {
		// Without a control, and for any unlisted mode, the answer is false.
		boolean value = false;
		if (control != null) {
			switch (mode) {
				case MODE_FILE:
					value = cacheMode != Catalog.MODE_FLASH;
					break;
				case MODE_CACHE:
					value = cacheMode != Catalog.MODE_PERSISTENT;							
					break;
				case MODE_READONLY:
					value = ((sessionFlag & FLAG_SYSTEM) == 0) && ((control.getMode() & Catalog.MODE_READONLY) != 0);
					break;
				case MODE_DDL:
					value = true;
					break;
				case MODE_UPGRADE_DATABASE:
					value = ((control.getCatalogMode() & Catalog.MODE_UPGRADE_DATABASE) != 0);
					break;
				case MODE_LEVEL_BETA2:
					value = (control.getUpgrade() >= 2);
					break;
				case MODE_DDL_USER:
					value = true;
					break;
				case MODE_PRIVILEGE_IMPLICIT: {
						int level =  (control.getCatalogMode() & Catalog.MODE_PRIVILEGE_MASK);
						// A catalog with no privilege level counts as implicit only before upgrade
						// level 2; from level 2 on it counts as basic.
						value = (level ==  Catalog.MODE_PRIVILEGE_IMPLICIT) || ((level == Catalog.MODE_PRIVILEGE_NONE) && (control.getUpgrade() < 2));
					}
					break;
				case MODE_PRIVILEGE_BASIC: {
						int level =  (control.getCatalogMode() & Catalog.MODE_PRIVILEGE_MASK);
						value = (level ==  Catalog.MODE_PRIVILEGE_BASIC) || ((level == Catalog.MODE_PRIVILEGE_NONE) && (control.getUpgrade() >= 2));
					}
					break;
				case MODE_PRIVILEGE_FULL:
					value =  ((control.getCatalogMode() & Catalog.MODE_PRIVILEGE_MASK) == Catalog.MODE_PRIVILEGE_FULL);
					break;
				case MODE_PERSISTENT:
					value = (cacheMode == Catalog.MODE_PERSISTENT) || (cacheMode == Catalog.MODE_JIT);
					break;
				case MODE_OBJECTS:
					value = (control.getCatalogMode() & Catalog.MODE_CLASS_MASK) >=  Catalog.MODE_CLASS_SQL;
					break;
				case MODE_DDL_CLASS:
					value = (control.getCatalogMode() & Catalog.MODE_CLASS_MASK) >=  Catalog.MODE_CLASS_DDL;
					break;
				case MODE_BUILTIN_CLASS:
					value = (control.getCatalogMode() & Catalog.MODE_CLASS_MASK) >=  Catalog.MODE_CLASS_BUILTIN;
					break;
				case MODE_JIT:
					value = cacheMode == Catalog.MODE_JIT;
					break;
				case MODE_SET:
					value = true;
					break;
			}
		}
		return value;
	}

	public boolean commitSession()
	throws DBException
	{
		return endLock(TRANSACTION_COMMIT);
	}

	public DTCompile connect(int mode)
	throws DBException
	{
		// Statistics and the class control are set up before the mode checks, since checkMode and
		// later catalog work may rely on them.
		statistics = DBSystem.statistics.allocStatistics((int)id);
		classCtl = (ClassCtl)classCtlIndirect.makeInstance(new Object[]{this});
		// Evaluated before cacheMode changes; it is false when control is null.
		boolean upgrade = checkMode(MODE_UPGRADE_DATABASE);
		
		cacheMode = mode;
		// Flash and transient catalogs refuse to open a database that needs an upgrade; any other
		// mode sets every meta value to 1.
		switch (mode) {
			case Catalog.MODE_FLASH:
			catMeta =  2;
			baseMeta =  2;
			tempMeta =  2;
			indexMeta =  2;
			
			if (upgrade)
				throw new DBException(DBException.DBUPGRADEREQUIRED, "");
			break;
			case Catalog.MODE_TRANSIENT:
			catMeta =  26;
			baseMeta =  26;
			tempMeta =  2;
			indexMeta =  2;
			
			if (upgrade)
				throw new DBException(DBException.DBUPGRADEREQUIRED, "");
			break;
			default:
			catMeta =  1;
			baseMeta =  1;
			tempMeta =  1;
			indexMeta =  1;
		}
		// Stays null when there is no control, so callers get no catalog in that case.
		DTCompile session = null;
		if (control != null) {
			this.catalogName = control.getCatalogName();
			session = new DTCompile(this);
			catalog = session;
			catalog.session = this;
			// Debug level and mask come from control flags 1 and 2 and gate trace and tracel.
			this.debugLevel = control.getFlag(1);	
			this.debugMask = control.getFlag(2);
		}
		return session;
	}
	
	public int connect(ValueStack stack, String user, String password)
	throws ServerException
	{
		if (cacheMode == Catalog.MODE_FLASH && user.equals("adm")) {
			DBTable table = catalog.user;
			DBResource fctl = table.getResource();
			try {
				synchronized (fctl) {
					if (table.fetch(1L, false) == 2) {
						if (table.append(false) == 0) {
							table.putValue(new ValueDescr((byte) 66, "adm"),0, 0);
							table.putValue(new ValueDescr((byte) 66, ""), 1, 0);
							table.putValue(new ValueDescr((byte) 66, "firstsql"), 2, 0);
							table.putValue(new ValueDescr((byte) 66, "adm"), 3, 0);
							table.putValue(new ValueDescr((byte) 19, new Long(2096896L)), 4, 0);
							table.update();
						}
					}
				}
			}
			catch (DBException e) {
			}
		}
		
		int status;
		try {
			// On a match the search leaves the user's values on the stack, topmost first:
			// privilege, level, type, then the stored password.
			if (catalog.udtSearch(stack, user)) {
				Value privilege = stack.popValue();
				Value level = stack.popValue();
				Value type = stack.popValue();
				String pwd = stack.popValue().toString();
				if ((pwd.length() != 0) && !pwd.equals(DBSystem.code(DBSystem.code(password, (int)control.getEncryptDecrypt(Catalog.DBCP_DECRYPT)&0x7fffffff, 1), (int)control.getEncryptDecrypt(Catalog.PWD_ENCRYPT)&0x7fffffff, 1))) {
					status = DBException.DBCONNECT_PWD;
				}
				else {
					// After a successful check type, level and privilege are pushed back in their
					// original order for the caller; the password is left off the stack.
					status = 0;
					stack.pushValue(type);
					stack.pushValue(level);
					stack.pushValue(privilege);
				}
			}
			else
				status = DBException.DBCONNECT_UID;
		}
		catch (DBException e) {
			// Returns null in this class, so throw would raise a NullPointerException unless a
			// subclass overrides it.
			throw dbException(e);
		}
			
		this.userPassword = password;
		return status;
	}
	
//Hook for converting an exception to a ServerException; returns null here
	public ServerException dbException(Throwable error)
	{
		return null;	
	}
	
	public Object deserialize(byte[] bytes)
	throws IOException, StreamCorruptedException, ClassNotFoundException
	{

		return (classCtl != null) ? classCtl.deserialize(bytes) : null;
	}

	/**
	 * dbLevel 20 or more adds each session's locks, 30 or more adds detail, and 10 or more adds
	 * detail to the global lock dump.
	 */
	public synchronized static void dumpAll(PrintWriter out, int dbLevel) {
		DBSession session = base;
		out.println("dumpAll()");
		for (; session != null; session=session.chain) {
			out.println("session:"+session.id
							+" lockSession="+session.lockSession
							+" ...");
			if ((session.lockSession != null) && (dbLevel >= 20)) {
				DBLock.publishLocks(session.lockSession, out, dbLevel >= 30);
			}
		}
		DBLock.publishLocks(out, dbLevel >= 10);
	}
	
	/**
	 * The transaction log is closed before the locks are cleared, both with the same commit,
	 * rollback or abort code; the result is false when there is no transaction.
	 */
	public boolean endLock(int how)
	throws DBException
	{
		boolean active = transaction == null ? false : transaction.endLog(how);
		if (lockSession != null) 
			DBLock.clear(lockSession, how);
		return active;
	}

	public byte[] findDBClass(ValueStack stack)
	throws DBException
	{

		return (classCtl != null) ? classCtl.findDBClass(stack) : null;
	}

	public byte[] findDBClassDomain(ValueStack stack)
	throws DBException
	{

		return (classCtl != null) ? classCtl.findDBClassDomain(stack) : null;
	}
	
	public Class getDBClass(String name) {
		
		return (classCtl == null) ? null : classCtl.getDBClass(name);
	}

	public File getDataSpace(String schema, int kind) {
		File path;
		// Kind 4 selects the catalog path; every other kind, listed or not, uses the default path.
		switch (kind) {
			case 1:
			case 2:	
			case 5:
			default:
				path = control.getPath(Catalog.DEFAULT_PATH);
				break;
			case 4:
				path = control.getPath(Catalog.CATALOG_PATH);
				break;
		}
		return path;
	}
	
	public File getFilePath(String schema, String name, int kind) {
		// A null name gives null instead of a file.
		return name == null ? null : new File(getDataSpace(schema, kind), name); 
	}
	
	public byte[] loadClassBytes(String name)
	{
		return (classCtl == null) ? null : classCtl.loadClassBytes(name);
	}

	public int lock(DBTable table, int flags)
	throws DBException
	{
		// A status of 0 means the row was locked, and only then is the change logged.
		int status = DBLock.lockRow(lockSession, table, flags);
		if (status == 0)
			log(table, flags);
		// Under read committed (lockMode 6), a plain read lock on a type 1 table is dropped right
		// after it is taken.
		if (status == 0 && flags == LOCK_READ && (lockMode & LOCK_READ_TEMP) != 0 && table.getType() == 1)
			unlock(table);
		return status;
	}

	public void log(DBTable table, int mode)
	throws DBException
	{
		if (transaction != null)
			transaction.log(table, mode);
	}
	
	public void remove()
	throws DBException
	{
		// Committing first releases the transaction's locks before its statement is torn down.
		commitSession();
		DBException exception = null;
		while (head != null) {
			// removeStnt unlinks head even when removal throws, so the loop moves on; only the
			// first error is kept and rethrown at the end.
			while (true) {
				try {
					if (!removeStnt(head)) 
						break;
				}
				catch (DBException e) {
					if (exception == null)
						exception = e;
				}	
			}
		}
		removeStnt(transaction);
		if (catalog != null) {
			try {
				catalog.remove();
			}
			catch (DBException e) {
				if (exception == null)
					exception = e;
			}
		}
		// The session leaves the global list only if no statements remain; shutdown is checked
		// only in that case.
		if (remove(this)) {
			if (control != null) {
				if (control.isShutdown()) {
					DBStnt stnt = new DBStnt(null);
					stnt.session = this;
					tracel(1, 0, "shutdown");
					DBSystem.closeDown(stnt);
				}
			}
		} 
		
		if (exception != null)
			throw exception;
			
	}
	
	public synchronized static boolean remove(DBSession session)
	throws DBException
	{

		// A session that still has statements stays in the list and false is returned.
		if (session.head == null) {
			if (base == session)
				base = session.chain;
			else {
				DBSession prev = base;
				while ((prev != null) && (prev.chain != session))
					prev = prev.chain;
				if (prev != null)
					prev.chain = session.chain;
			}
		}
		return session.head == null;
	}
	
	public synchronized boolean removeStnt(DBStnt stnt)
	throws DBException
	{
	
		// A null statement does nothing and returns false, which ends the caller's loop.
		boolean more = stnt != null;
		if (more) {
			try {
				stnt.remove();
			}
			finally {
				// Unlinking is in finally so a failing stnt.remove() still leaves the list without
				// that statement.
				if (stnt == head) 
					head = stnt.chain;
				else {
					DBStnt prev = head;
					while ((prev != null) && (prev.chain != stnt))
						prev = prev.chain;
					if (prev != null)
						prev.chain = stnt.chain;
				}

			}
		}
		return more;
	}
	
	public boolean rollbackSession()
	throws DBException
	{
		return endLock(TRANSACTION_ROLLBACK);
	}
	

	public byte[] serialize(Object obj)
	throws IOException
	{
		return classCtl == null ? null : classCtl.serialize(obj);
	}

	synchronized public void setTransactionIsolation(int level)
	throws DBException
	{
		tracel(0, 0, "setTransactionIsolation("+level+") old="+transactionIsolation);		
		// Setting the current level again does nothing, even while a transaction is active.
		if (level == transactionIsolation)
			return;
		else if ((transaction != null) && transaction.active)
			throw new DBException(116, "Transaction is active");
		int mode;
		// Levels 2 to 5 set lockMode to 4, 6, 1 and 0 and pick the DBLock mode; any other level is
		// rejected before state changes.
		switch (level) {
			case 2:
				lockMode = LOCK_READ_UNLOCK;
				mode = DBLock.LOCK_BASIC;
				break;
			case 3:
				lockMode = LOCK_MODE_READ_COMMITTED;
				mode = DBLock.LOCK_FULL;
				break;
			case 4:
				lockMode = LOCK_MODE_READ_REPEATABLE;
				mode = DBLock.LOCK_FULL;
				break;
			case 5:
				lockMode = LOCK_MODE_SERIALIZABLE;
				mode = DBLock.LOCK_FULL;
				break;
			default:
				throw new DBException(116, "Transaction isolation mode not supported");
		}
		transactionIsolation = level;
		DBLock.setMode(lockSession, mode, DBLock.LOCK_SINGLE);
		tracel(0, 0, "setTransactionIsolation("+level+","+lockMode+","+Integer.toHexString(mode)+")");		
	}	

	synchronized public void setUpdated() {
		// Marks the catalog updated once per session; system sessions never mark it.
		if (!updated && ((sessionFlag & FLAG_SYSTEM) == 0)) {
			updated = true;
			control.setCatalogFlag(Catalog.FLAG_UPDATED, true);
		}
	}	

	public void startTransactions(File log)
	throws DBException
	{
		transaction = new DBTransaction();
		// Registering the transaction as a statement lets remove() tear it down with the others.
		addStnt(transaction);
		// The lock session must exist before setTransactionIsolation, which passes it to
		// DBLock.setMode.
		lockSession = control.setLogLock(transaction, id);
		// A nonzero control flag 6 gives the starting isolation level; zero keeps the default.
		int transactionIsolation = control.getFlag(6);
		if (transactionIsolation != 0)
			setTransactionIsolation(transactionIsolation);
		transaction.open();
	}
	
	/**
	 * Buffers text without printing it; the next tracel that passes its own filter prints it.
	 */
	public void trace(int level, int debug, String extra) {
		if (debugOut != null)
			if (debugLevel > level)
				if ((debug == 0) || ((debugMask & debug) != 0))
					traceSave.append(extra);
	}

	public void tracel(int level, int debug, String extra) {
		if (debugOut != null) {
			if (debugLevel > level) {
				if ((debug == 0) || ((debugMask & debug) != 0)) {
					synchronized (traceSave) {
						traceSave.append(extra);
						// Inserting at index 0 in reverse order builds the prefix: with id 7,
						// buffered "a" and extra "b", the line is "<7>ab".
						traceSave.insert(0, '>');
						traceSave.insert(0, id);
						traceSave.insert(0, '<');
						debugOut.println(traceSave);
						traceSave.setLength(0);
					}
				}
			}
		}
	}
	
	public synchronized void unlock(DBTable table)
	throws DBException
	{
		// The flag tells DBLock whether read locks are released on unlock; it is set under read
		// uncommitted and read committed.
		DBLock.unlockRow(lockSession, table, (lockMode & LOCK_READ_UNLOCK) != 0);
	}
	
}
