/*
 * AdmDatabaseDisk gives the administrator its view of an on-disk catalog header. lockDatabase
 * takes the file lock, checks the cache mode, assigns a new logical id from the shared
 * Administrator counter and picks the log file. When the lock result is negative, it runs recovery
 * through RecoverCtl, and that result decides whether the log is deleted. closeDown opens a
 * temporary AdmServerCtl session to run a system shutdown, and removes that control on both
 * success and DBException. Failures go through exception(), which records the last AdmException
 * for getException; the journal is loaded lazily and detached in unlock.
 */
package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.CatalogHeader;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.DBSystem;

import java.io.File;

public class AdmDatabaseDisk extends CatalogHeader
	implements AdmDatabase {
	protected int  type;
	protected long flags;
	protected File databasePath;
	protected AdmJournal journal = null;
	protected File logFile = null;
	protected File logForwardFile = null;
	protected Administrator adm;
	/**
	 * Holds the last error thrown through exception(int, Throwable); nothing in this class clears
	 * it afterwards.
	 */
	protected Throwable exception = null;
	/**
	 * Passed to the journal's init when makeAdmJournal creates it.
	 */
	protected boolean stayActive;

	public void closeDown() throws AdmException {
		adm.trace("closeDown(" + this + ")");
		adm.trace("logFile(" + this + ") " + logFile);
		AdmServerCtl ctl = new AdmServerCtl(this.adm, this);
		try {
			DBSession session = ctl.makeSession(adm.cacheMode);
			DBStnt stnt = new DBStnt(null);
			stnt.session = session;
			DBSystem.closeDown(stnt);
		} catch (DBException dbex) {
			 // A removal failure is swallowed here, so the caller sees the shutdown error as code
			 // 7.
			 try { ctl.remove(); } catch (DBException ex) { }
			throw new AdmException(7, dbex);
		}
		try { ctl.remove(); } catch (DBException ex) {
			 throw new AdmException(7, ex);
		}
		return;
	}

	protected void exception(int code) throws AdmException {
		exception(code, null);
	}

	/**
	 * The exception is stored before it is thrown, so getException can still report it after a
	 * caller catches it.
	 */
	protected void exception(int code, Throwable cause) throws AdmException {
		AdmException ee =
			new AdmException(code, cause);
		exception = ee;
		throw  ee;
	}

	public static long extractLong(String str, int radix) {
		return  CatalogHeader.extractLong(str, radix);
	}

	public synchronized AdmJournal getAdmJournal() {
		return  journal;
	}

	public Throwable getException() {
		return  exception;
	}

	public long getFlags() {
		return  flags;
	}

	public File getLogFile() {
		return  this.logFile;
	}

	public File getLogForwardFile() {
		return  this.logForwardFile;
	}

	/**
	 * Worked example: a raw catalog mode of 0x1800 yields 3 and 0x0800 yields 1; all other bits
	 * are dropped.
	 */
	public int getModeConnects() {
		// connect mode is held in bits 11-12 of the catalog mode
		return  (this.getRawCatalogMode()&
			 0x1800)>> 11;
	}

	public File getPath() {
		return  databasePath;
	}

	public long getReference() {
		return  ref;
	}

	public int getState() {
		return  state;
	}

	public String getStateString() {
		// The journal-forward part is passed as empty here, whereas writeState passes
		// journalForward.
		return  CatalogHeader.makeStateString(id, state, gen, copy, "");
	}

	/**
	 * Must run before lockDatabase or closeDown, because both use adm and databasePath.
	 */
	public void init(Administrator adm, File databasePath, int type,
            long flags, boolean stayActive) {
		this.adm = adm;
		this.databasePath = databasePath;
		this.type = type;
		this.flags = flags;
		this.stayActive = stayActive;
		return;
	}

	public boolean isOnlineBackup() {
		return  (state&
			 (STATE_SYNC_BACKUP|STATE_PRIOR_BACKUP)) !=
			0;
	}

	/**
	 * Returns null for a read-only header, since no log file is chosen in that case.
	 */
	public File lockDatabase(String logging) throws AdmException {
		int c =
			lock(this.databasePath, "firstsql", logging);
		adm.trace("lock(" + this.databasePath + ",firstsql," + logging + "):" +
			  c);
		// A zero lock result is rejected with code 1 before any state is changed.
		if (c == 0) 
			exception(1);
		// If checkCache rejects the administrator's cache mode, the lock is undone before code 2
		// is thrown.
		if (!checkCache(adm.cacheMode)) {
			 unlock();
			exception(2);
		}
		// Locking on the Administrator class makes the increment of the shared logicalId atomic
		// across all database instances.
		synchronized (Administrator.class) {
			setCatalogProp(PROP_LOGICAL_ID, ++
				       Administrator.logicalId);
		}
		if ((state&
		     STATE_MASK) !=
		    STATE_READONLY)
			this.logFile = new File(getPath(LOG_PATH),
					  "log00001.log");
		// By default the log is deleted unless the cache mode is MODE_FLASH; after recovery,
		// recover's result decides instead.
		boolean deleteLog =
			adm.cacheMode != MODE_FLASH;
		if (c<0) {
			// The lock is let go but the header keeps its holder, so the database still asks
			// for recovery.
			if ((type&
			     1) ==
			    0) {
				release();
				exception(3);
			}
			if (this.logFile != null) {
				deleteLog = recover(this.logFile);
				 // If any bit of 0x900 is set, the bits of 0x9f0 are cleared and 0x10 is set, in
				 // memory only; for example 0x9f5 becomes 0x015.
				 if ((state&
				      0x900) != 0) {
					 state =
						(state&
						 ~0x9f0)|
						0x10;
				}
				adm.trace("$$deleteLog(" + this.logFile + ") " + deleteLog);
			}
		}
		if (deleteLog&&
		    this.logFile != null) 
			this.logFile.delete();
		return  this.logFile;
	}

	/**
	 * Creates the journal by reflection on the first successful call. A load or init failure is
	 * only traced and leaves journal null, so callers must check for null.
	 */
	public synchronized AdmJournal makeAdmJournal() {
		if (journal == null) 
			try {
			    journal =
					  (AdmJournal)Class.forName("COM.RalbeTo.Dbcp.Adm.AdmJournalCtl").newInstance();
			     journal.init(adm, this, stayActive);
			} catch (Throwable ee) {
				 journal = null;
				adm.trace("unable to load AdmJournal: " + ee);
			}
		return  journal;
	}

	/**
	 * Returns the recovery result, which lockDatabase uses to decide whether to delete the log. If
	 * recovery fails, a removal error is ignored, the lock is let go (the header still asks for
	 * recovery) and code 4 is thrown.
	 */
	protected boolean recover(File log) throws AdmException {
		boolean r = true;
		RecoverCtl ctl = new RecoverCtl(adm, this);
		try {
			r = ctl.recover(log);
		} catch (DBException dbex) {
			 try { ctl.remove(); } catch (DBException ex) { }
			release();
			exception(4, dbex);
		}
		try { ctl.remove(); } catch (DBException ex) { 
			release();
			exception(4, ex);
		}
		return  r;
	}

	public void reference() {
		ref++ ;
		return;
	}

	public void setFlags(long flags) {
		this.flags = flags;
		return;
	}

	/**
	 * The forward log is chosen once, and only during an online backup; a sync backup deletes any
	 * existing file first.
	 */
	public void setLogForwardFile() {
		if (logForwardFile == null&&
		    isOnlineBackup()) {
			this.logForwardFile =
				new File(getPath(JOURNAL_FORWARD_PATH),
					 "log00002.log");
			if ((this.state&
			     STATE_SYNC_BACKUP) != 0) 
				this.logForwardFile.delete();
		}
		return;
	}

	/**
	 * Only the MODE_READONLY bit of mode changes; other bits are kept.
	 */
	public void setReadonly(boolean on) {
		if (on) 
			this.mode|= MODE_READONLY;
		else 
			this.mode&= ~MODE_READONLY;
		return;
	}

	public void setState(int state) {
		this.state = state;
		return;
	}

	public String toString() {
		return  databasePath.toString();
	}

	/**
	 * Detaches the journal client, if any, before the inherited unlock.
	 */
	public int unlock() {
		if (journal != null) 
			journal.clientRemove();
		return  super.unlock();
	}

	/**
	 * The in-memory state is set while the state string is built, even if the write returns false.
	 * Only the fifth entry is supplied; the others are null.
	 */
	public boolean writeState(int state) {
		return  super.write(path, header, 
							new String[] {null, null, null, 
							null, 
							CatalogHeader.makeStateString(this.id, this.state = 
														state, this.gen, 
							this.copy, 
							this.journalForward)});
	}
}
