import java.net.MalformedURLException;
import java.util.Vector;

/**
* Manage access to the transaction log files of a database.
*/
public class MaintLog {

  protected MaintDatabaseDir db;
  protected MaintLogFile[] files=null;
  protected boolean parsed=false;

  public MaintLog(MaintDatabaseDir db) { this.db=db; }

  /**
  * Return a handle to the database holding the log.
  */
  public MaintDatabase getDatabase() { return db; }

  /**
  * Obtain a handle to a directory where a log file may be located.
  */
  public MaintDir getDir(int dir) throws MalformedURLException {
    return new MaintDir(
             "file:" + db.getPath(dir).getPath(), null);
  }

  /**
  * Return all of the log files for this database.
  */
  public MaintLogFile[] getFiles() {
    parse();
    return files;
  }

  /**
  * Parse all the log files for this database.  
  */
  public boolean parse() {
    // Only the first call does work. Later calls return true without rescanning, even if no log
    // was found.
    boolean anLog=parsed;
    if (!anLog) {

      parsed=true;
      Vector logs=new Vector();
      MaintLogFile log;

      // Add the log file for normal recovery.

      try {
        // A malformed directory URL skips only this log. The forward log is still tried.
        log=new MaintLogFile(this, getDir(3), 
                                "log00001.log", "r", 
                                MaintLogFile.RECOVER);
        if (log.parse()) { logs.addElement(log); }
      }
      catch (MalformedURLException e) { }
      
      // Add the log file for forward recovery when we are in roll forward 
      // mode.

      try {
        if ((db.getState()&0x4000)!=0) {
          log=new MaintLogFile(this, getDir(5), 
                                  "log00002.log", "r", 
                                  MaintLogFile.RESTORE);
          if (((MaintCtlImplementation)db.ctl).trace) {
            ((MaintCtlImplementation)db.ctl).
              debugOut.println("forward journal="+log+
                                  "  ... "+log.parse());

          }

          if (log.parse()) { logs.addElement(log); }
        }
      }
      catch (MalformedURLException e) { }

      // files stays null when neither log yielded any sets, so getFiles can return null.
      if ((anLog=logs.size()>0)) {
        files=new MaintLogFile[logs.size()];
        logs.copyInto(files);
      }
    }

    return anLog;
  }

  public String toString() {
    return "Log: "+db.getURL();
  }
}
