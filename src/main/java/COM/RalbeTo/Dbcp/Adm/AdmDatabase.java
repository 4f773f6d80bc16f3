package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.Catalog;

import java.io.File;

/**
 * A database the server holds (on disk or in flash).
 */
public interface AdmDatabase extends Catalog {

	/**
	 * @param type bit 0: recover when the database needs it
	 */
	public void init(Administrator adm, File path, int type, long flags, boolean stayActive);

	/**
	 * Locks the database for the server (owner logging), recovering it when asked.
	 * @return the log file
	 */
	public File lockDatabase(String logging) throws AdmException;

	public void closeDown() throws AdmException;

	public void reference();

	public void dereference();

	public File getLogFile();

	public File getLogForwardFile();

	public AdmJournal getAdmJournal();

	/**
	 * Starts the standby journal (AdmJournalCtl) once.
	 * @return the journal, or null when it cannot be started
	 */
	public AdmJournal makeAdmJournal();
}
