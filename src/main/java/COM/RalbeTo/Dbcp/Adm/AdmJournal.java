package COM.RalbeTo.Dbcp.Adm;

/**
 * The standby journal of a database (AdmJournalCtl, loaded by name).
 */
public interface AdmJournal {

	public void init(Administrator adm, AdmDatabase database, boolean stayActive);

	/**
	 * Detaches the journal's client before the database is unlocked.
	 */
	public void clientRemove();
}
