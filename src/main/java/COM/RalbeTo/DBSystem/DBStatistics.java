/*
 * Supplies a statistics collector whose event hooks all do nothing and whose reports are empty
 * strings. allocStatistics returns this same object whatever id is given, so every session shares
 * it. The integer constants are counter indexes 0 to 24, with STATISTICS_LENGTH giving the 25
 * counters.
 */
package COM.RalbeTo.DBSystem;

public class DBStatistics {
	public final static int PAGE_READS	= 	0;
	public final static int PAGE_WRITES	= 	1;
	public final static int FILE_OPENS	= 	2;
	public final static int FILE_CLOSES	= 	3;
	public final static int ROW_FETCHS	= 	4;
	public final static int ROW_UPDATES	= 	5;
	public final static int ROW_PURGES	= 	6;
	public final static int ROW_INSERTS	= 	7;
	public final static int TABLE_OPENS	= 	8;
	public final static int TABLE_CLOSES	=	9;
	public final static int SQL_SELECTS	=	10;
	public final static int SQL_UPDATES	=	11;
	public final static int SQL_DELETES	=	12;
	public final static int SQL_INSERTS	=	13;
	public final static int TRANSACTION_BEGINS = 14;
	public final static int TRANSACTION_COMMITS = 15;
	public final static int TRANSACTION_ROLLBACKS = 16;
	public final static int TRANSACTION_ABORTS = 17;
	public final static int CONNECTS = 18;
	public final static int DISCONNECTS = 19;
	public final static int DDLS = 20;
	public final static int SQL_CALLS = 21;
	public final static int SQLS = 22;
	public final static int ROW_LOCKS = 23;
	public final static int ROW_UNLOCKS = 24;
	/**
	 * One past the last counter index, so it fits as the length of a counter array.
	 */
	public final static int STATISTICS_LENGTH	=	25;
	
	public void abortTransaction(DBTransaction transaction) throws DBException {}
	
	public DBStatistics allocStatistics() {
		return this;
	}
	
	/**
	 * The id is ignored; each session gets this shared instance.
	 */
	public DBStatistics allocStatistics(int id) {
		
		return this;
	}
	
	public void beginTransaction(DBTransaction transaction) throws DBException {}
	
	public void callSql(DBStnt stnt) throws DBException {}
	
	public void closeFile(DBFile file) throws DBException {}
	
	public void closeTable(DBTable table) throws DBException {}
	
	public void commitTransaction(DBTransaction transaction) throws DBException {}
	
	public void connect(DBSession connect) throws DBException {}

	public void ddlSql(DBStnt stnt) throws DBException {}

	public void deleteSql(DBStnt stnt) throws DBException {}

	public void disconnect(DBSession connect) throws DBException {}
	
	public void fetchRow(DBTable table, int lock)	throws DBException {}
	
	public String getDebug(int debug) {
		
		return "";
	}
	
	/**
	 * The separator is not used and the result is always empty.
	 */
	public String getStatistics(char separator) {
		
		return "";
	}
	
	/**
	 * Leaves the caller's array unchanged.
	 */
	protected void getStatistics(long[] statistics) {}

	public void insertRow(DBTable table, int lock)	throws DBException{}
	 
	public void insertSql(DBStnt stnt) throws DBException {}

	public void lockRow(DBCtl control) {}

	public void openFile(DBFile file, int lock) throws DBException {}
	
	public void openTable(DBTable table, int lock) throws DBException {}

	public void purgeRow(DBTable table, int lock)	throws DBException {}

	public void readPage(DBPage page) throws DBException {}

	public void rollbackTransaction(DBTransaction transaction) throws DBException {}
	
	public void selectSql(DBStnt stnt) throws DBException {}

	public void sql(DBStnt stnt) throws DBException {}
	
	public void unlockRow(DBCtl control) { }
		
	public void updateRow(DBTable table, int lock)	throws DBException{}
	
	public void updateSql(DBStnt stnt) throws DBException {}
	
	public void writePage(DBFile page) throws DBException {}

	public void writePage(DBPage page) throws DBException {}
		
}
