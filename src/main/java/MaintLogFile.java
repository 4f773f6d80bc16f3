import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.Value;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
* Parse & process a log file.
*/
class MaintLogFile {

  /**
   * Values for type, telling the normal recovery log from the forward log.
   */
  public static final int RECOVER=1;
  public static final int RESTORE=2;

  protected RandomAccessFile file=null;

  protected MaintDir dir;
  protected String fileName;
  protected String mode;
  protected MaintLog log;
  protected boolean parsed=false;
  protected MaintLogSet[] sets=null;
  protected int type;

  public MaintLogFile(MaintLog log, MaintDir dir, 
                         String fileName, String mode, int type) {
    this.log=log;
    this.dir=dir;
    this.fileName=fileName;
    this.mode=mode;
    this.type=type;
  }

  /**
  * Close the log file.
  */
  public void close() throws IOException {
    // The field is cleared before closing, so the file counts as closed even if close throws.
    if (file!=null) {
      RandomAccessFile f=file;
      file=null;
      f.close();
    }
  }

  /**
  * Return a handle to the log that contains the file.
  */
  public MaintLog getLog() { return log; }

  public MaintLogSet[] getSets() {
    parse();
    return sets;
  }

  /**
  * Return the log file type (see constants).
  */
  public int getType() { return type; }

  /**
  * Open the log file.
  */
  public boolean open() throws IOException {
    // Repeated calls reuse the open file. If the directory has no such file, open returns false.
    if (file==null) {
      File f=dir.getFile(fileName);
      if (f!=null) {
        file=new RandomAccessFile(f, mode);
      }
    }
    return (file!=null);
  }

  /**
  * Parse the log file to locate any restore sets contained.
  */
  public boolean parse() {
    // The file is scanned at most once. Later calls return true without rescanning, and sets stays
    // null when no set was found.
    boolean anSets=parsed;
    if (!anSets) {

      // Locate the restore sets from this log.

      sets=null;
      parsed=true;
      // This local vector shadows the field, and the field is filled from it below.
      Vector sets=new Vector();
      parse(sets);
      if ((anSets=sets.size()>0)) {
        this.sets=new MaintLogSet[sets.size()];
        sets.copyInto(this.sets);
      }
    }
    return anSets;
  }

  /**
  * Parse the log file and create set records for each set found.
  */
  public boolean parse(Vector sets) {
    boolean anSet=false;
    try {

      // Open the log file.

      if (open()) {

        // Walk the chain of header blocks starting at block 1.  Add a set 
        // record for each set header found.

        byte[] buf=new byte[512];
        // Header blocks are numbered from 1. The chain ends at a link of 0 or at a failed read.
        long li=1;
        while ((li>0)&&read(buf, li)) {

          // Scan the set headers of this block to pick off set start 
          // addresses.  The implementation class will take care of the 
          // parsing.  

          int start=34;
          // The pointer table starts at byte 34, and its count comes from offset 21 with 8 bytes
          // per pointer. A count of 3 gives end=58, with pointers at 34, 42 and 50.
          int end=start+Value.getInt(buf, 21)*8;
          if (((MaintCtlImplementation)log.db.ctl).
                                            debugOut!=null) {
            ((MaintCtlImplementation)log.db.ctl).
                                              debugOut.println(
                                                           "offset="+start+
                                                           " size="+end);
          }
          for (; start<end; start+=8) {
            long s=Value.getLong(buf, start);
            if (((MaintCtlImplementation)log.db.ctl).
                                              debugOut!=null) {
              ((MaintCtlImplementation)log.db.ctl).
                                                debugOut.println(
                                                             "offset="+start+
                                                             " size="+end+
                                                             " ptr="+s);
            }
            // A zero pointer is an empty slot. Sets whose header does not parse are dropped.
            if (s>0) {
              MaintLogSetImplementation set=
                new MaintLogSetImplementation(this, s);
              
              if (set.parse()) {
                sets.addElement(set);
                anSet=true;
              }
            }
          }

          // Offset 1 holds the number of the next header block.
          li=Value.getLong(buf, 1);
        }
      }
    }
    catch (IOException e) { }
    catch (DBException e) { }
    finally {
      // The file is always closed, and errors are swallowed. The result reports the sets found
      // before any failure.
      try { close(); } catch (IOException e) { }
    }
    return anSet;
  }
  
  /**
  * Read a block from the log file, reading until the whole buffer
  * is filled.
  */
  public boolean read(byte[] buf, long li) throws DBException {
    boolean isOk=(file!=null);
    if (isOk) {
      try {
        // Block li starts at byte (li-1)*512, so block 3 is at 1024.
        file.seek((li-1)*512);
        // Reads repeat until the buffer is full. Hitting end of file before that returns false,
        // even if part of the buffer was filled.
        int iresult = file.read(buf);
        isOk = (iresult > 0);
        if (isOk && (buf.length > iresult)) {
          int inext = iresult;
          while ( (inext < buf.length) &&
                   (isOk = ( (iresult = file.read(buf, inext, buf.length-inext) ) > 0 ) ) ) {
            inext += iresult;
          }
        }
     }
      catch (IOException e) { throw new DBException(129, fileName); }
    }
    return isOk;
  }

  public String toString() {
    String sFile;
    try {
      // If the directory lookup fails or finds no file, the bare file name is shown.
      File f = dir.getFile(fileName);
      sFile = f != null ? f.toString() : fileName;
    } catch (IOException ignore) {
      sFile = fileName;
    }
    return
        "LogFile: "+sFile+
        " type="+getType();
  }
}
