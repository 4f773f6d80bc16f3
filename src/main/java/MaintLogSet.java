import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBLogRecover;
import COM.RalbeTo.DBSystem.DBStnt;

import java.util.Hashtable;

/**
* Interface to external provide information about a transaction log 
* set. 
*/
public interface MaintLogSet {

  /**
  * Return the generation of the log set.
  */
  public long getGen();

  /**
  * Return the id of the log set.
  */
  public long getId();

  /**
  * Return the mode of the set.
  */
  public int getMode();

  /**
  * Return the time when the restore set was written.
  */
  public long getTimestamp();

  /**
  * Restore (redo) this set of records.
  */
  public boolean restore(DBStnt stnt, DBLogRecover logRec, Hashtable tables, 
                            Hashtable keys) throws DBException;
}
