import COM.RalbeTo.DBSystem.DBBlockStream;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBLogRecover;
import COM.RalbeTo.DBSystem.DBLogStream;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.Value;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;

/**
* Implementation of the MaintLogSet.  All parsing of restore sets
* is performed here.
* @see MaintLogSet
*/
class MaintLogSetImplementation 
             implements MaintLogSet, DBBlockStream {

  protected long id=0;
  protected long gen=0;
  protected long timestamp=0;

  protected int mode=0;

  protected long logGen=1;

  protected MaintLogFile file;
  protected byte[] buffer;
  protected DBLogStream logStream;

  protected long base;
  protected boolean firstRead=true;
  protected boolean parsed=false;
  
  protected PrintWriter debugOut;

  /**
  * Create a set object based on a log file and a base address where the set 
  * header is written.
  */
  public MaintLogSetImplementation(MaintLogFile file, long base) {
    // The database's ctl must be a MaintCtlImplementation, or the cast fails.
    this.debugOut=((MaintCtlImplementation)
         file.getLog().db.ctl).debugOut;

    this.file=file;
    this.base=base;

    logStream=new DBLogStream();
    // The log stream pulls its blocks through getNextRead on this object.
    logStream.set(this, 17, 512);
    // One buffer serves every read, so each block overwrites the last.
    buffer=new byte[512];
  }

  /**
  * Return the generation of the set.
  */
  public long getGen() { return gen; }

  /**
  * Return the id of the set.
  */
  public long getId() { return id; }

  /**
  * Return the mode of the set.
  */
  public int getMode() { return mode; }

  /**
   * The first call reads the set header at base. Later calls follow the link at offset 1 of the
   * block currently in the buffer.
   */
  public byte[] getNextRead() throws DBException {
    long li;
    if (firstRead) {
      li=base;
    }
    else {
      li=Value.getLong(buffer, 1);
    }
    tracel("getNextRead("+li+") first="+firstRead);
    // Reaching a zero link rearms firstRead, so the next call starts again at base.
    firstRead=(li==0);

    // Null ends the stream at the end of the chain or on a failed read.
    return (li>0) && file.read(buffer, li) ? buffer : null;
  }
  
  //-----------------------------------------------------
  // No-ops for DBBlockStream interface

  public byte[] getNextWrite(long blockAddress) throws DBException { return null; }
  public byte[] getPriorRead() throws DBException { return null; }
  public byte[] restoreNextRead() throws DBException { return null; }
  public byte[] restoreNextWrite() throws DBException { return null; }
  public byte[] restorePriorRead() throws DBException { return null; }
  public void saveNextRead() {}

  //-----------------------------------------------------

  /**
  * Return the time when this set was written.
  */
  public long getTimestamp() { return timestamp; }

  /**
  * Parse the base block of the set to locate the mode controls and
  * generic information.
  */
  public boolean parse() {

    // Nothing to do when this has already been parsed.
    if (parsed) return true;

    // The flag is set before reading, so later calls return true even when this attempt failed.
    parsed=true;
    firstRead=true;
    boolean anMode=false;
    boolean anSet=false;
    try {

      // Read the set header.

      if (!file.read(buffer, base)) {
        return false;
      }

      // Setup the log stream to process the log controls.  Bail when we 
      // find the mode record (op 6) or an unexpected record; a set record 
      // (op 11) supplies the id, generation and timestamp.

      logGen=Value.getLong(buffer, 25);
      // Every scan starts from the generation stored at offset 25 of the header block.
      logStream.resetLog(2);
      logStream.setGen(logGen);
      boolean more=false;
      // Scanning stops at the first mode record or at any unexpected op. If several set records
      // come first, the last one wins.
      while ((!more)&&logStream.scanLog()) {
        switch (logStream.getOp()&0xFF) {
          case 6 :
            anMode=true;
            more=true;
            // The mode is the OR of both controls. Bit 0x4000 marks roll forward, as toString
            // shows.
            mode=(int)(logStream.getCtl1()|logStream.getCtl2());
            break;
          case 11 :
            id=logStream.getCtl1();
            gen=logStream.getCtl2();
            timestamp=logStream.getTrans();
            anSet=true;
            break;
          default :
            more=true;
        }
      }
    }
    catch (DBException e) { }

    // Without a set record, id and gen come from the database, and timestamp stays 0.
    if (anMode&!anSet) {
      MaintDatabase db=file.getLog().getDatabase();
      id=db.getId();
      gen=db.getGen();
    }

    // Only a mode record makes the set valid. A set record alone does not.
    return anMode;
  }
  
  /**
  * Restore this set of records.
  */
  public boolean restore(DBStnt stnt, DBLogRecover logRec, Hashtable tables, 
                            Hashtable keys) throws DBException {
    tracel("<<"+this);
    boolean anSet=false;
    try {

      // Process the records in the set.  Call the log manager to redo the 
      // mode records; stop at the first one that cannot be redone.

      if (file.open()) {

        // Rewinds to the header block so the scan repeats what parse saw.
        firstRead=true;
        logStream.resetLog(2);
        logStream.setGen(logGen);
        while (logStream.scanLog()) {
      
          // The generation follows whichever block is currently in the buffer.
          logStream.setGen(Value.getLong(buffer, 25));
          if ((logStream.getOp()&0xFF)==6) {
            try {
              // Redo stops at the first record that cannot be redone. The result is true if any
              // earlier record was redone.
              if (logRec.redoLog(1, stnt, logStream, tables, keys, 
                                    (int)
                                    (logStream.getCtl1()|
                                     logStream.getCtl2()))) {
                anSet=true;
              }
              else {
                break;
              }
            }
            catch (DBException e) {
              tracel("redo "+e);
              // The exception is rethrown after tracing. The finally block still closes the file.
              throw e;
            }
          }
        }
      }
    }
    catch (IOException e) { anSet=false; }
    finally {
      try { file.close(); } catch (IOException e) { }
    }
    return anSet;
  } 
  
  /**
   * Return a summary of this object
   */
  public java.lang.String toString() {
     // The columns are padded to widths 13, 8 and 19.
     MaintCtl m = file.getLog().getDatabase().getCtl();
    return
        m.format((mode&0x4000)!=0 ? "Roll Forward" : "Roll Backward", 13)+" "+
        m.format(gen, 8)+" "+
        m.format(new Date(timestamp), 19);
  }

  /**
  * Trace to the output file if available
  */
  public void tracel(String msg) {
    if (debugOut!=null) {
      debugOut.println(msg);
    }
  }
}
