/*
 * Stores variable-size objects as runs of blocks, each starting with a 32-byte header that holds
 * the run length in blocks, a reference count, a free-chain pointer and the data size, with the
 * data after it. Freed runs go on free lists in the file header at HDR_FREE + class * 8, one list
 * per class that requestIndex picks from a block count. allocData pops a list head that is big
 * enough, splitting off any surplus, or else extends the file. refs holds the attached variable
 * files, and newPage first searches their tables' cached pages so that a block already loaded is
 * shared and its in-memory count raised.
 */
package COM.RalbeTo.DBSystem;

import java.util.Vector;

public class DBFileObject extends DBFileHeader {
  public static final int
    BLKLEN = 512,
    LOC_SPACE = 0,
    LOC_REF = 8,
    LOC_CHAIN = LOC_REF + 8,
    LOC_DATA_SIZE = LOC_CHAIN + 8,
    LOC_SIZE = LOC_DATA_SIZE + 8;
  /**
   * 26 size classes, which matches the iblk < 26 bound in allocData.
   */
  public static final int[] objPower = new int[] {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, Integer.MAX_VALUE};
  protected Vector refs = new Vector(); // of DBFileVariable
  public DBFileObject() {
  }
  public DBFileObject(DBImpl impl) {
    super(impl, TYPE_VARIABLE_OBJECT, objPower);
  }
  public synchronized long allocData(DBTableVariable dbTable, long size) throws DBException {
    DBPageObject dbPage;
    if (file == null) {
      exceptionClosed();
    }
    long result = 0;
    dbPage = new DBPageObject(this);
    dbPage.hdr = dbPage.data;
    long sizeHdr = 0;
    // Rounds the data plus header up to whole blocks: a size of 1000 with a blkLen of 512 gives
    // (1000 + 32 + 511) / 512 = 3.
    long sysblks = (size + LOC_SIZE + blkLen - 1) / blkLen;
    int iblksize;
    int iblk = requestIndex((int)sysblks);
    while (result == 0 && iblk < 26) {
      // Only the head of each class list is examined; if it is large enough it is popped from the
      // list.
      if ((result = Value.getLong(hdr, HDR_FREE + iblk * 8)) > 0) {
        read(dbPage.hdr, result * blkLen + hdrSize);
        if ((sizeHdr = Value.getLong(dbPage.hdr, LOC_SPACE)) >= sysblks) {
          Value.putLong(Value.getLong(dbPage.hdr, LOC_CHAIN), hdr, HDR_FREE + iblk * 8);
          hdrDirty = true;
          if (Value.getLong(dbPage.hdr, LOC_REF) == 0) {
            // The remainder stays at the front of the run and goes back on its own class list, and
            // the tail is handed out: a free run of 10 at block 40 asked for 3 keeps 7 at block 40
            // and returns block 47.
            if (sizeHdr > sysblks) {
              iblksize = requestIndex((int)(sizeHdr -= sysblks));
              Value.putLong(sizeHdr, dbPage.hdr, LOC_SPACE);
              Value.putLong(Value.getLong(hdr, HDR_FREE + iblksize * 8), dbPage.hdr, LOC_CHAIN);
              write(dbPage.hdr, result * blkLen + hdrSize);
              Value.putLong(result, hdr, HDR_FREE + iblksize * 8);
              cleanHdr();
              DBSystem.statistics.writePage(dbPage);
              result += sizeHdr;
            }
          } else {
            result = 0;
          }
        } else {
          result = 0;
        }
      }
      iblk++;
    }
    // No free run fits, so the object goes at the end of the file.
    if (result == 0) {
      result = last() + 1;
      lastBlk += sysblks;
    }
    Value.putLong(sysblks, dbPage.hdr, LOC_SPACE);
    Value.putLong(1, dbPage.hdr, LOC_REF);
    Value.putLong(size, dbPage.hdr, LOC_DATA_SIZE);
    write(dbPage.hdr, result * blkLen + hdrSize);
    // A new data buffer of the requested size; cleanPage later writes it after the header.
    dbPage.data = new byte[(int)size];
    dbPage.blkPtr = result;
    removePage(dbTable.objPage);
    dbPage.ref++;
    dbPage.update();
    dbTable.objPage = dbPage;
    DBSystem.statistics.writePage(dbPage);
    return result;
  }
  public synchronized void attach(DBStnt dbStnt, DBAccessor dbAccessor) throws DBException {
    refs.addElement(dbAccessor);
  }
  /**
   * Only the data is written, at LOC_SIZE past the run start, because the header is written
   * directly whenever it changes.
   */
  protected void cleanPage(DBPage dbPage) throws DBException {
    if (dbPage != null && dbPage.dirty) {
      write(dbPage.data, dbPage.blkPtr * blkLen + hdrSize + LOC_SIZE);
      DBSystem.statistics.writePage(dbPage);
      dbPage.dirty = false;
    }
  }
  public synchronized void closeFile(DBFileVariable dbFile) throws DBException {
    // The shared file is closed only when the caller is its one remaining reference.
    if (refs.size() == 1 && refs.firstElement() == dbFile) {
      close();
    } else {
      exceptionClosed();
    }
  }
  /**
   * Lowers the on-disk count and returns true when it was positive. At zero the run goes onto the
   * free list for its LOC_SPACE class.
   */
  public synchronized boolean freeData(DBTableVariable dbTable) throws DBException {
    DBPageObject dbPage;
    boolean result = false;
    if (file == null) {
      exceptionClosed();
    }
    if ((dbPage = dbTable.objPage) != null) {
      long ref = Value.getLong(dbPage.hdr, LOC_REF);
      if (result = ref > 0) {
        ref -= 1;
        Value.putLong(ref, dbPage.hdr, LOC_REF);
        if (ref == 0) {
          int iblk = requestIndex((int)Value.getLong(dbPage.hdr, LOC_SPACE));
          int offset = HDR_FREE + iblk * 8;
          Value.putLong(Value.getLong(hdr, offset), dbPage.hdr, LOC_CHAIN);
          write(dbPage.hdr, dbPage.blkPtr * blkLen + hdrSize);
          Value.putLong(dbPage.blkPtr, hdr, offset);
          cleanHdr();
        } else {
          write(dbPage.hdr, dbPage.blkPtr * blkLen + hdrSize);
        }
        DBSystem.statistics.writePage(dbPage);
      }
    }
    return result;
  }
  public void init(Object [] args) {
    super.init(new Object[] {
      args[0],
      new Short(TYPE_VARIABLE_OBJECT),
      objPower,
      new Integer(HDR_SIZE)
    });
  }
  /**
   * A page cached by any attached file's tables is shared by raising its count; otherwise the
   * header and then the data, sized by LOC_DATA_SIZE, are read from disk.
   */
  protected DBPage newPage(long blkPtr) throws DBException {
    DBPageObject dbPage = null;
    for (int idx = 0; dbPage == null && idx < refs.size(); idx++) {
      DBTableVariable dbTable = (DBTableVariable)(((DBFileVariable)refs.elementAt(idx)).head);
      while (dbTable != null) {
        if (dbTable.objPage != null) {
          if (dbTable.objPage.blkPtr == blkPtr) {
            (dbPage = dbTable.objPage).ref++;
            break;
          }
        }
        dbTable = (DBTableVariable)(dbTable.chain);
      }
    }
    if (dbPage == null) {
      dbPage = new DBPageObject(this);
      dbPage.blkPtr = blkPtr;
      long offset = blkPtr * blkLen + hdrSize;
      if (!read(dbPage.hdr = dbPage.data, offset)) {
        throw new DBException(DBException.DBPEOF, fileName.toString());
      }
      dbPage.data = new byte[(int)Value.getLong(dbPage.hdr, LOC_DATA_SIZE)];
      if (!read(dbPage.data, offset + LOC_SIZE)) {
        throw new DBException(DBException.DBPEOF, fileName.toString());
      }
      DBSystem.statistics.readPage(dbPage);
      dbPage.ref++;
    }
    return dbPage;
  }
  public synchronized void newPage(DBTableFile dbTable, long blkPtr) throws DBException {
    DBTableVariable dbT = ((DBTableVariable)dbTable);
    // Switching to a different block first releases the table's old cached page.
    if (dbT.objPage == null || dbT.objPage.blkPtr != blkPtr) {
      removePage(dbT.objPage);
      dbT.objPage = null;
      dbT.objPage = (DBPageObject)newPage(blkPtr);
    } else {
      exceptionClosed();
    }
  }
  public synchronized void open(DBStnt dbStnt, int mode) throws DBException {
    // When this file is already open, a request for mode 3 is lowered to mode 2.
    super.open(dbStnt, this.mode != 0 && mode == 3 ? 2 : mode);
  }
  /**
   * Raises the on-disk count of a live object and writes the header straight away; a count of zero
   * is left unchanged.
   */
  public synchronized boolean referenceData(DBTableVariable dbTable) throws DBException {
    DBPageObject dbPage;
    boolean result = false;
    if (file == null) {
      exceptionClosed();
    }
    if ((dbPage = dbTable.objPage) != null) {
      long ref = Value.getLong(dbPage.hdr, LOC_REF);
      if (result = ref > 0) {
        Value.putLong(ref + 1, dbPage.hdr, LOC_REF);
        write(dbPage.hdr, dbPage.blkPtr * blkLen + hdrSize);
        DBSystem.statistics.writePage(dbPage);
      }
    }
    return result;
  }
  public synchronized void removeFile(DBFileVariable dbFile) throws DBException {
    exceptionClosed();

    dbFile.objFile = null;
    refs.removeElement(dbFile);

    // The file is removed once its last attached variable file is gone.
    if (refs.isEmpty()) {
      remove();
    }
  }
}
