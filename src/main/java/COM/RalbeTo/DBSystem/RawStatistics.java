/*
 * Counts engine events in per-instance tallies. Each event method bumps one counter under this
 * object's monitor and then runs a break check that may throw, so the event is counted even if the
 * check aborts. Row events count only when lock is zero, transaction ends only for an active
 * transaction, and table closes only for a table with a resource. getStatistics adds every counter
 * into a caller's array at the DBStatistics index constants, and publish prints that array as one
 * comma-separated line.
 */
package COM.RalbeTo.DBSystem;

import java.io.PrintWriter;

public class RawStatistics extends DBStatistics {
	protected long pageReads;
	protected long pageWrites;
	protected long fileOpens;
	protected long fileCloses;
	protected long tableOpens;
	protected long tableCloses;
	protected long rowFetchs;
	protected long rowInserts;
	protected long rowUpdates;
	protected long rowPurges;
	protected long selects;
	protected long updates;
	protected long deletes;
	protected long inserts;
	protected long connects;
	protected long disconnects;
	protected long ddls;
	protected long calls;
	protected long sqls;
	protected long transactionBegins;
	protected long transactionCommits;
	protected long transactionRollbacks;
	protected long transactionAborts;
	protected long rowLocks;
	protected long rowUnlocks;

	public RawStatistics() {
		pageReads = pageWrites = fileOpens = fileCloses = 0;
		rowFetchs = rowUpdates = rowPurges = rowInserts = 0;
		tableOpens = tableCloses = 0;
		selects = updates = deletes = inserts = 0;
		ddls = calls = 0;
		sqls = 0;
		rowLocks = rowUnlocks = 0;
		transactionBegins = transactionCommits = transactionRollbacks = 0;
		transactionAborts = 0;
		connects = disconnects = 0;
	}
	/**
	 * Only an active transaction is counted; commitTransaction and rollbackTransaction follow the
	 * same rule.
	 */
	public void abortTransaction(DBTransaction trans) throws DBException {
		if (trans.active == true) {
			synchronized(this) {
				transactionAborts++;
			}
		}
	}
	public synchronized void beginTransaction(DBTransaction trans) throws DBException {
		transactionBegins++;
	}
	public void callSql(DBStnt stnt) throws DBException {
		synchronized(this) {
			calls++;
		}
		// Statement-level events always ask the statement for a break check after counting.
		stnt.checkBreak();
	}
	public void closeFile(DBFile file) throws DBException {
		synchronized(this) {
			fileCloses++;
		}
		// File and page events read the server-wide break flag first and call checkBreak only when
		// it is set.
		if (DBSystem.serverBreak == true)
			DBSystem.checkBreak();
	}
	public void closeTable(DBTable table) throws DBException {
		// A table with no resource is not counted as closed, but the break check still runs.
		if (table.getResource() != null) {
			synchronized(this) {
				tableCloses++;
			}
		}
		table.stnt.checkBreak();
	}
	public void commitTransaction(DBTransaction trans) throws DBException {
		if (trans.active == true) {
			synchronized(this) {
				transactionCommits++;
			}
		}
	}
	public synchronized void connect(DBSession connect) throws DBException {
		connects++;
	}
	public void ddlSql(DBStnt stnt) throws DBException {
		synchronized(this) {
			ddls++;
		}
		stnt.checkBreak();
	}
	public void deleteSql(DBStnt stnt) throws DBException {
		synchronized(this) {
			deletes++;
		}
		stnt.checkBreak();
	}
	public synchronized void disconnect(DBSession connect) throws DBException {
		disconnects++;
	}
	public void fetchRow(DBTable table,int lock) throws DBException {
		// A fetch made with a nonzero lock value is not counted; insertRow, purgeRow and updateRow
		// do the same.
		if (lock == 0) {
			synchronized(this) {
				rowFetchs++;
			}
		}
		table.stnt.checkBreak();
	}
	/**
	 * Adds rather than assigns, so a caller can sum several instances into one array; holding the
	 * monitor keeps the counters from moving during the copy.
	 */
	protected synchronized void getStatistics(long tally[]) {
		tally[PAGE_READS] += pageReads;
		tally[PAGE_WRITES] += pageWrites;
		tally[FILE_OPENS] += fileOpens;
		tally[FILE_CLOSES] += fileCloses;
		tally[ROW_FETCHS] += rowFetchs;
		tally[ROW_UPDATES] += rowUpdates;
		tally[ROW_PURGES] += rowPurges;
		tally[ROW_INSERTS] += rowInserts;
		tally[TABLE_OPENS] += tableOpens;
		tally[TABLE_CLOSES] += tableCloses;
		tally[SQL_SELECTS] += selects;
		tally[SQL_UPDATES] += updates;
		tally[SQL_DELETES] += deletes;
		tally[SQL_INSERTS] += inserts;
		tally[SQL_CALLS] += calls;
		tally[DDLS] += ddls;
		tally[SQLS] += sqls;
		tally[ROW_LOCKS] += rowLocks;
		tally[ROW_UNLOCKS] += rowUnlocks;
		tally[TRANSACTION_BEGINS] += transactionBegins;
		tally[TRANSACTION_COMMITS] += transactionCommits;
		tally[TRANSACTION_ROLLBACKS] += transactionRollbacks;
		tally[TRANSACTION_ABORTS] += transactionAborts;
		tally[CONNECTS] += connects;
		tally[DISCONNECTS] += disconnects;
	}
	public void insertRow(DBTable table,int lock) throws DBException {
		if (lock == 0) {
			synchronized(this) {
				rowInserts++;
			}
		}
		table.stnt.checkBreak();
	}
	public void insertSql(DBStnt stnt) throws DBException {
		synchronized(this) {
			inserts++;
		}
		stnt.checkBreak();
	}
	/**
	 * Lock counting has no break check and throws nothing; unlockRow is the same.
	 */
	public synchronized void lockRow(DBCtl control) {
		rowLocks++;
	}
	public void openFile(DBFile file,int condition) throws DBException {
		synchronized(this) {
			fileOpens++;
		}
		if (DBSystem.serverBreak == true)
			DBSystem.checkBreak();
	}
	public void openTable(DBTable table,int access) throws DBException {
		synchronized(this) {
			tableOpens++;
		}
		table.stnt.checkBreak();
	}
	public void publish(PrintWriter out) {
		// Slots that getStatistics does not fill stay 0 in the printed line.
		long tally[] = new long[STATISTICS_LENGTH];
		int index;

		getStatistics(tally);
		for (index = 0; index < tally.length; index++) {
			// A comma precedes every value after the first, e.g. three values print as 3,0,12.
			out.print((index > 0) ? ",":"");
			out.print(tally[index]);
		}
		out.println();
	}
	public void purgeRow(DBTable table,int lock) throws DBException {
		if (lock == 0) {
			synchronized(this) {
				rowPurges++;
			}
		}
		table.stnt.checkBreak();
	}
	public void readPage(DBPage page) throws DBException {
		synchronized(this) {
			pageReads++;
		}
		if (DBSystem.serverBreak == true)
			DBSystem.checkBreak();
	}
	public void rollbackTransaction(DBTransaction trans) throws DBException {
		if (trans.active == true) {
			synchronized(this) {
				transactionRollbacks++;
			}
		}
	}
	public void selectSql(DBStnt stnt) throws DBException {
		synchronized(this) {
			selects++;
		}
		stnt.checkBreak();
	}
	public void sql(DBStnt stnt) throws DBException {
		synchronized(this) {
			sqls++;
		}
		stnt.checkBreak();
	}
	public synchronized void unlockRow(DBCtl control) {
		rowUnlocks++;
	}
	public void updateRow(DBTable table,int lock) throws DBException {
		if (lock == 0) {
			synchronized(this) {
				rowUpdates++;
			}
		}
		table.stnt.checkBreak();
	}
	public void updateSql(DBStnt stnt) throws DBException {
		synchronized(this) {
			updates++;
		}
		stnt.checkBreak();
	}
	/**
	 * Both writePage overloads feed the same counter.
	 */
	public void writePage(DBFile file) throws DBException {
		synchronized(this) {
			pageWrites++;
		}
		if (DBSystem.serverBreak == true)
			DBSystem.checkBreak();
	}
	public void writePage(DBPage page) throws DBException {
		synchronized(this) {
			pageWrites++;
		}
		if (DBSystem.serverBreak == true)
			DBSystem.checkBreak();
	}
}
