package COM.RalbeTo.DBSystem;

import java.io.PrintWriter;

/**
 * Routes each event to the statistics object of the session, connection or file involved. It also
 * holds 32 slots that are handed out to those objects and totalled on request.
 */
public class BaseStatistics extends RawStatistics
{

   /**
    * Contructor.
    */
   public BaseStatistics()
   {
      // Every slot is filled up front, so allocStatistics never returns null.
      for (int i = 0; i < arrStatistics.length; i++)
         arrStatistics[i] = new RawStatistics();
   }

   /**
    * Abort transaction.
    */
   public void abortTransaction(DBTransaction trans) throws DBException
   {
      // Like the other event methods, this forwards to the session's statistics and never touches
      // this object's own counters.
      trans.session.statistics.abortTransaction(trans);
   }

   /**
    * Allocate a statistics slot, cycling round-robin through the slots.
    */
   public DBStatistics allocStatistics()
   {
      int id;

      // Only the cursor update is locked. After 32 allocations slots are shared; the 33rd call
      // gets slot 0 again.
      synchronized (this)
      {
         id = idStatistics;
         idStatistics = (idStatistics + 1) % arrStatistics.length;
      }

      return allocStatistics(id);
   }

   public DBStatistics allocStatistics(int id)
   {
      // Any non-negative id maps to a slot, for example 40 to slot 8. A negative id gives a
      // negative index and throws.
      return arrStatistics[id % arrStatistics.length];
   }

   /**
    * Begin transaction.
    */
   public void beginTransaction(DBTransaction trans) throws DBException
   {
      trans.session.statistics.beginTransaction(trans);
   }

   /**
    * Call sql.
    */
   public void callSql(DBStnt stnt) throws DBException
   {
      stnt.session.statistics.callSql(stnt);
   }

   /**
    * Close table.
    */
   public void closeTable(DBTable ptr) throws DBException
   {
      ptr.stnt.session.statistics.closeTable(ptr);
   }

   /**
    * Commit transaction.
    */
   public void commitTransaction(DBTransaction trans) throws DBException
   {
      trans.session.statistics.commitTransaction(trans);
   }

   public void connect(DBConnect ptr) throws DBException
   {
      ptr.statistics.connect(ptr);
   }

   public void ddlSql(DBStnt stnt) throws DBException
   {
      stnt.session.statistics.ddlSql(stnt);
   }

   public void deleteSql(DBStnt stnt) throws DBException
   {
      stnt.session.statistics.deleteSql(stnt);
   }

   public void disconnect(DBConnect ptr) throws DBException
   {
      ptr.statistics.disconnect(ptr);
   }

   public void fetchRow(DBTable ptr, int rowId) throws DBException
   {
      ptr.stnt.session.statistics.fetchRow(ptr, rowId);
   }

   public String getDebug(int id)
   {
      return "resources=" + DBSystem.resourceTab.size();
   }

   /**
    * Sum of this object's and all slots' statistics.
    */
   public synchronized long[] getStatistics()
   {
      // One array is passed to this object and then to every slot, so all results land together.
      // Its length follows NAMES.
      long arr[] = new long[NAMES.length];

      getStatistics(arr);

      for (int i = 0; i < arrStatistics.length; i++)
         arrStatistics[i].getStatistics(arr);

      return arr;
   }

   public String getStatistics(char c)
   {
      StringBuffer  str = new StringBuffer();
      long         value[] = getStatistics();

      // With c = ',' the result reads "page.reads=5,page.writes=2,...", followed by free and total
      // JVM memory in bytes.
      for (int i = 0; i < value.length; i++)
      {
         if (i > 0)
            str.append(c);
         str.append(NAMES[i]);
         str.append('=');
         str.append(value[i]);
      }

      Runtime runtime = Runtime.getRuntime();

      str.append(c);
      str.append("memory.free=");
      str.append(runtime.freeMemory());
      str.append(c);
      str.append("memory.total=");
      str.append(runtime.totalMemory());

      return str.toString();
   }

   public void insertRow(DBTable ptr, int rowId) throws DBException
   {
      ptr.stnt.session.statistics.insertRow(ptr, rowId);
   }

   public void insertSql(DBStnt stnt) throws DBException
   {
      stnt.session.statistics.insertSql(stnt);
   }

   public void openTable(DBTable ptr, int flag) throws DBException
   {
      ptr.stnt.session.statistics.openTable(ptr, flag);
   }

   public void publish(PrintWriter out)
   {
      // Slots are published first, then this object's own counters.
      for (int i = 0; i < arrStatistics.length; i++)
         arrStatistics[i].publish(out);

      super.publish(out);
   }

   public void purgeRow(DBTable ptr, int rowId) throws DBException
   {
      ptr.stnt.session.statistics.purgeRow(ptr, rowId);
   }

   /**
    * Read a page from a file.
    */
   public void readPage(DBPage ptr) throws DBException
   {
      ptr.file.statistics.readPage(ptr);
   }

   public void rollbackTransaction(DBTransaction trans) throws DBException
   {
      trans.session.statistics.rollbackTransaction(trans);
   }

   public void selectSql(DBStnt stnt) throws DBException
   {
      stnt.session.statistics.selectSql(stnt);
   }

   /**
    * Simple sql.
    */
   public void sql(DBStnt stnt) throws DBException
   {
      stnt.session.statistics.sql(stnt);
   }

   public void updateRow(DBTable ptr, int rowId) throws DBException
   {
      ptr.stnt.session.statistics.updateRow(ptr, rowId);
   }

   public void updateSql(DBStnt stnt) throws DBException
   {
      stnt.session.statistics.updateSql(stnt);
   }

   /**
    * Write a page to a file.
    */
   public void writePage(DBFile ptr) throws DBException
   {
      ptr.statistics.writePage(ptr);
   }

   /**
    * Write a page to a file.
    */
   public void writePage(DBPage ptr) throws DBException
   {
      ptr.file.statistics.writePage(ptr);
   }

   /**
    * The order sets each counter's index in the arrays from getStatistics; reordering changes what
    * each index means.
    */
   public static final String NAMES[] =
   {
      "page.reads",                 "page.writes",
      "file.opens",                 "file.closes",
      "row.fetchs",                 "row.updates",
      "row.purges",                 "row.inserts",
      "table.opens",                   "table.closes",
      "sql.selects",                "sql.updates",
      "sql.deletes",                "sql.inserts",
      "transaction.begins",         "transaction.commits",
      "transaction.rollbacks",      "transaction.aborts",
      "connects",                   "disconnects",
      "sql.ddls",                   "sql.calls",
      "sql.commands",
      "row.locks",                  "row.unlocks"
   };

   protected RawStatistics  arrStatistics[] = new RawStatistics[32];
   private int idStatistics;
}
