package COM.RalbeTo.DBSystem;

import java.io.PrintWriter;

/**
 * System wide statistics. Counters are handed out from a pool of RawStatistics objects
 * and summed up on request.
 */

public class BaseStatistics extends RawStatistics {
    /**
     * Index i of the array from getStatistics() is the counter named NAMES[i]. getStatistics(char)
     * reads NAMES for every slot, so these 25 names must match the array length of 25.
     */
    public static final String NAMES[] =
        { "page.reads", "page.writes", "file.opens", "file.closes", "row.fetchs", "row.updates",
          "row.purges", "row.inserts", "table.opens", "table.closes", "sql.selects", "sql.updates",
          "sql.deletes", "sql.inserts", "transaction.begins", "transaction.commits",
          "transaction.rollbacks", "transaction.aborts", "connects", "disconnects",
          "sql.ddls", "sql.calls", "sql.commands", "row.locks", "row.unlocks"
        };

    /**
     * There are 32 shared slots. Allocations wrap round, so the 33rd caller gets slot 0 again and
     * shares it with the first.
     */
    protected RawStatistics[] arrStatistics = new RawStatistics[32];
    private int idStatistics;

    /**
     * Every slot is filled up front, so allocStatistics never hands out null.
     */
    public BaseStatistics() {
        for (int i = 0; i < arrStatistics.length; i++) {
            arrStatistics[i] = new RawStatistics();
        }
    }

    /**
     * Records an aborted transaction in the statistics of its session
     * @param transaction DBTransaction object
     */
    public void abortTransaction(DBTransaction transaction) throws DBException {
        // Like the other recording methods, this forwards to the statistics object reached through
        // its argument and changes none of this object's own counters. Every reference on that
        // path must be non-null.
        transaction.session.statistics.abortTransaction(transaction);
    }

    /**
     * Hands out the pooled statistics objects in turn
     */
    public DBStatistics allocStatistics() {
        int id;
        // Reading and advancing the counter under one lock gives concurrent callers consecutive
        // slots. The modulo keeps it in 0..31, so after 31 it returns to 0.
        synchronized (this) {
            id = idStatistics;
            idStatistics = (idStatistics + 1) % arrStatistics.length;
        }
        return allocStatistics(id);
    }

    /**
     * Returns the pooled statistics object for the given id
     */
    public DBStatistics allocStatistics(int sid) {
        // sid must be non-negative. 40 maps to slot 8, but -1 gives index -1 and throws
        // ArrayIndexOutOfBoundsException.
        return arrStatistics[sid % arrStatistics.length];
    }

    /**
     * Records a started transaction in the statistics of its session
     * @param transaction DBTransaction object
     */
    public void beginTransaction(DBTransaction transaction) throws DBException {
        transaction.session.statistics.beginTransaction(transaction);
    }

    /**
     * Records a call statement in the statistics of its session
     * @param stnt DBStnt object
     */
    public void callSql(DBStnt stnt) throws DBException {
        stnt.session.statistics.callSql(stnt);
    }

    /**
     * Records a table close in the statistics of its session
     * @param table Table object
     */
    public void closeTable(DBTable table) throws DBException {
        table.stnt.session.statistics.closeTable(table);
    }

    /**
     * Records a committed transaction in the statistics of its session
     * @param transaction DBTransaction object
     */
    public void commitTransaction(DBTransaction transaction) throws DBException {
        transaction.session.statistics.commitTransaction(transaction);
    }

    /**
     * Records a connect in the statistics of the connection
     * @param dbConnect DBConnect (DBSession) object
     */
    public void connect(DBSession dbConnect) throws DBException {
        // Connects and disconnects go to the connection's own statistics object, not to a
        // session's.
        dbConnect.statistics.connect(dbConnect);
    }

    /**
     * Records a DDL statement in the statistics of its session
     * @param stnt DBStnt object
     */
    public void ddlSql(DBStnt stnt) throws DBException {
        stnt.session.statistics.ddlSql(stnt);
    }

    /**
     * Records a delete statement in the statistics of its session
     * @param stnt DBStnt object
     */
    public void deleteSql(DBStnt stnt) throws DBException {
        stnt.session.statistics.deleteSql(stnt);
    }

    /**
     * Records a disconnect in the statistics of the connection
     * @param dbConnect DBConnect (DBSession) object
     */
    public void disconnect(DBSession dbConnect) throws DBException {
        dbConnect.statistics.disconnect(dbConnect);
    }

    /**
     * Records a row fetch in the statistics of its session
     * @param table Table object
     */
    public void fetchRow(DBTable table, int lid) throws DBException {
        table.stnt.session.statistics.fetchRow(table, lid);
    }

    /**
     * @return the number of registered resources
     */
    public String getDebug(int grouping) {
        // grouping is not used; only the resource count is reported.
        return "resources="+DBSystem.resourceTab.size();
    }

    /**
     * Returns cumulative statistics.
     * @return cumulative DBMS statistics values, in the order of NAMES
     */
    public synchronized long[] getStatistics() {
        // This method holds the same lock as allocStatistics(); the recording methods do not take
        // it. This object's own counters go into the array first, then each pooled slot's, all
        // into that one array.
        long[] stats = new long[STATISTICS_LENGTH];
        getStatistics(stats);
        for (int i = 0; i < arrStatistics.length; i++) {
            arrStatistics[i].getStatistics(stats);
        }
        return stats;
    }

    /**
     * Formats the cumulative statistics as name=value pairs, followed by the free and total
     * heap memory.
     *
     * @param separator separator between the pairs
     * @return string representation of the statistics
     */
    public String getStatistics(char separator) {
        StringBuffer buffer = new StringBuffer();
        long[] stats = getStatistics();

        // The separator goes only between pairs, e.g. with ',' the text starts
        // "page.reads=3,page.writes=0".
        for (int i = 0; i < stats.length; i++) {
            if (i > 0) {
                buffer.append(separator);
            }
            buffer.append(NAMES[i]);
            buffer.append('=');
            buffer.append(stats[i]);
        }
        // Free and total heap in bytes are read at call time and are not part of the counter
        // array. A separator always precedes them because the array is never empty.
        Runtime rt = Runtime.getRuntime();
        buffer.append(separator);
        buffer.append("memory.free=" + rt.freeMemory());
        buffer.append(separator);
        buffer.append("memory.total=" + rt.totalMemory());
        return buffer.toString();
    }

    /**
     * Records a row insert in the statistics of its session
     * @param table Table object
     */
    public void insertRow(DBTable table, int lid) throws DBException {
        table.stnt.session.statistics.insertRow(table, lid);
    }

    /**
     * Records an insert statement in the statistics of its session
     * @param stnt DBStnt object
     */
    public void insertSql(DBStnt stnt) throws DBException {
        stnt.session.statistics.insertSql(stnt);
    }

    /**
     * Records a table open in the statistics of its session
     * @param table Table object
     */
    public void openTable(DBTable table, int lockMode) throws DBException {
        table.stnt.session.statistics.openTable(table, lockMode);
    }

    /**
     * Publishes the pooled statistics and then this object's own.
     * @param out output stream to which text display will be sent
     */
    public void publish(PrintWriter out) {
        // Pooled slots print first, then this object's own counters.
        for (int i = 0; i < arrStatistics.length; i++) {
            arrStatistics[i].publish(out);
        }
        super.publish(out);
    }

    /**
     * Records a row purge in the statistics of its session
     * @param table Table object
     */
    public void purgeRow(DBTable table, int lid) throws DBException {
        table.stnt.session.statistics.purgeRow(table, lid);
    }

    /**
     * Records a page read in the statistics of its file
     * @param page DBPage object
     */
    public void readPage(DBPage page) throws DBException {
        // Page reads and writes are recorded on the file's statistics object rather than on a
        // session's.
        page.file.statistics.readPage(page);
    }

    /**
     * Records a rolled back transaction in the statistics of its session
     * @param transaction DBTransaction object
     */
    public void rollbackTransaction(DBTransaction transaction) throws DBException {
        transaction.session.statistics.rollbackTransaction(transaction);
    }

    /**
     * Records a select statement in the statistics of its session
     * @param stnt DBStnt object
     */
    public void selectSql(DBStnt stnt) throws DBException {
        stnt.session.statistics.selectSql(stnt);
    }

    /**
     * Records a statement in the statistics of its session
     * @param stnt DBStnt object
     */
    public void sql(DBStnt stnt) throws DBException {
        stnt.session.statistics.sql(stnt);
    }

    /**
     * Records a row update in the statistics of its session
     * @param table Table object
     */
    public void updateRow(DBTable table, int lid) throws DBException {
        table.stnt.session.statistics.updateRow(table, lid);
    }

    /**
     * Records an update statement in the statistics of its session
     * @param stnt DBStnt object
     */
    public void updateSql(DBStnt stnt) throws DBException {
        stnt.session.statistics.updateSql(stnt);
    }

    /**
     * Records a page write in the statistics of the file
     * @param file DBFile object
     */
    public void writePage(DBFile file) throws DBException {
        file.statistics.writePage(file);
    }

    /**
     * Records a page write in the statistics of its file
     * @param page DBPage object
     */
    public void writePage(DBPage page) throws DBException {
        page.file.statistics.writePage(page);
    }
}
