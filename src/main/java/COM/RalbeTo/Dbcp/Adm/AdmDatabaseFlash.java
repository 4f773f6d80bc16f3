/*
 * AdmDatabaseFlash implements AdmDatabase for a flash database with fixed answers: no journal, no
 * exception, no backup, state 1, and state changes that do nothing. Only lockDatabase does real
 * work: it takes a logical id and chooses the log file, while reference and dereference keep a
 * count.
 */
package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.Dbcp.FlashDatabase;

import java.io.File;

public class AdmDatabaseFlash extends FlashDatabase
    	implements AdmDatabase {
	protected long flags;
	/**
	 * Number of reference() calls minus dereference() calls.
	 */
	protected long ref = 0;
	protected File logFile;

	public void closeDown() throws AdmException {
	    }

	public void dereference() {
			ref-- ;
			return;
	    }

	public AdmJournal getAdmJournal() {
			return  null;
	    }

	public Throwable getException() {
			return  null;
	    }

	public long getFlags() {
			return  flags;
	    }

	public File getLogFile() {
			return  this.logFile;
	    }

	public File getLogForwardFile() {
			return  null;
	    }

	public int getModeConnects() {
			return  0;
	    }

	public File getPath() {
			return  path;
	    }

	public long getReference() {
			return  ref;
	    }

	public int getState() {
			return  1;
	    }

	public String getStateString() {
			// A fixed state string built from the path hash; for example, a hash of 42 gives
			// "42;1;1;1".
			return  path.hashCode() + ";" + 1 + ";" + 1 + ";" + 1;
	    }

	/**
	 * Only path and flags are kept; adm, type and stayActive are not stored.
	 */
	public void init(Administrator adm, File path, int type, long flags,
					 boolean stayActive) {
			this.path = path;
			this.flags = flags;
			return;
	    }

	public boolean isOnlineBackup() {
			return  false;
	    }

	/**
	 * Never fails. It assigns the next logical id under the same class lock as the disk variant
	 * and always returns the log under getPath(LOG_PATH).
	 */
	public File lockDatabase(String logging) throws AdmException {
			synchronized (Administrator.class) {
					setCatalogProp(PROP_LOGICAL_ID, ++
								   Administrator.logicalId);
			}
			this.logFile = new File(getPath(LOG_PATH),
									  "log00001.log");
			return  this.logFile;
	    }

	public AdmJournal makeAdmJournal() {
			return  null;
	    }

	public void reference() {
			ref++ ;
			return;
	    }

	public void setFlags(long flags) {
			this.flags = flags;
			return;
	    }

	public void setLogForwardFile() {
			return;
	    }

	public void setReadonly(boolean on) {
			return;
	    }

	public void setState(int state) {
			return;
	    }

	/**
	 * Reports success without writing anything.
	 */
	public boolean writeState(int state) {
			return  true;
	    }
}
