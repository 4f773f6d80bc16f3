import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBStatistics;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.DBTable;
import COM.RalbeTo.DBSystem.DBTransaction;

import java.io.File;

//
// This class is designed to support a user or system-defined interface
// to a "session" for using database maintenance functions.
//
class MaintSession extends DBSession
{
  private File path; 

  public MaintSession(MaintDatabaseDir db)
    throws ClassNotFoundException, DBException
  {
    super.debugOut = ((MaintCtlImplementation) db.ctl).debugOut;
    path = db.maintURL.getFile();
    tracel(0,0,"MaintSession path="+path);
    // Statistics and control are installed before connect(0), and the transaction is created after
    // it.
    DBSystem.statistics = new DBStatistics();
    super.control  = new MaintDBCtl(db);
    super.system = connect(0);
    super.transaction = new DBTransaction();
    addStnt(super.transaction);
    super.debugLevel = 2;
  }

  // checkMode - check if an operation is valid
  public boolean checkMode(int req)
  {
    boolean ok = false;
    
    switch (req) {
    default:
      ok = false;
      break;
    case 2:
    case 3:
    case 5:
    case 7:
    case 8:
    case 10:
    case 12:
    case 13:
    case 14:
        ok = true;
        break;
    case 1:
    case 4:
    case 6:
    case 9:
    case 15:
        ok = false;
        break;
    }

    return ok;
  }

  public void checkBreak() throws DBException
  {
  }

  /**
   * Every schema and kind maps to the same maintenance directory.
   */
  public File getDataSpace(String schema, int kind)
  {
    return path;
  }

  /**
   * Always grants the lock; unlock does nothing.
   */
  public int lock(DBTable table, int mode) throws DBException
  {
    return 0;
  }

  public synchronized void unlock(DBTable table) throws DBException
  {
  }

}
