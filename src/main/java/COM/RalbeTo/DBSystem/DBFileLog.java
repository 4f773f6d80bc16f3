/*
 * Manages a log file of linked pages together with index pages that record where each active log
 * starts. Each page header holds a next pointer at byte 1, a previous pointer at 9, a slot count
 * at 17, a count of slots in use at 21, a generation at 25 and a flag byte at 33, and index pages
 * keep 8-byte slots from byte 34. Page 1 is the first index page, and its slot at 34 is kept for a
 * forward pointer. startLog claims an index slot and allocates a log's first page, alloc adds
 * further pages, and stopLog clears the slot and returns the page run to a free list headed by
 * freePtr. Runs on that list are linked through the byte-1 pointer of each run's last page.
 */
package COM.RalbeTo.DBSystem;

public class DBFileLog extends DBFile {
  /**
   * Head of the free list of released page runs; 0 means the list is empty and alloc appends a
   * page instead.
   */
  protected long freePtr = 0;
  /**
   * Page whose byte-1 pointer storeForward fills next; while it is nonzero, startLog returns
   * false.
   */
  protected long forwardLast = 0;
  protected long forwardLogIndex = 0;
  protected int forwardLogOffset;
  public long logId = 0;
  /**
   * Largest number of 8-byte slots on an index page: 34 + 59 * 8 = 506 bytes.
   */
  public static final int MAXINDEX = 59;
  protected boolean firstTime = true;
  public DBFileLog() {
  }
  public DBFileLog(DBImpl impl) {
    super(impl);
  }
  public synchronized void alloc(DBTableLog log) throws DBException {
    alloc(log, log.gen);
  }
  /**
   * Remembers the current page pointer as the back link, takes a page from the free list or
   * appends one, then points the old page's byte-1 link at the new page.
   */
  protected void alloc(DBTableLog log, long gen) throws DBException {
    DBPage lastPage = log.page;
    long last;
    if (lastPage != null) {
      last = log.curPtr;
      log.file.cleanPage(log);
      log.page = null;
    } else {
      last = 0;
    }
    // Free pages are chained through the long at byte 1. The next free pointer is read before that
    // field is cleared below.
    if (freePtr > 0) {
      log.fetchBase(freePtr, true);
      freePtr = Value.getLong(log.getBuffer(), 1);
    } else {
      log.appendBase(true);
    }
    log.tracel("$$Log alloc(freePtr=" + freePtr + ") " + log.curPtr);
    // The forward link can only be written once the new page's pointer is known.
    if (lastPage != null) {
      Value.putLong(log.curPtr, lastPage.data, 1);
      lastPage.update();
      removePage(lastPage);
    }
    byte [] buffer = log.putBuffer();
    Value.putLong(0, buffer, 1);
    initPage(log, last, gen);
  }
  public synchronized void attach(DBStnt stnt, DBAccessor accessor) throws DBException {
    super.attach(stnt, accessor);
    ((DBTableLog)accessor).gen = ++logId;
  }
  protected synchronized void cleanLog(DBSession session) {
  }
  public boolean closeDown(DBStnt stnt) {
    try {
      super.remove();
    } catch (DBException e) {}
    return true;
  }
  /**
   * On the first call initIndex may build the index page in an empty file; otherwise page 1 is
   * loaded.
   */
  protected void fetchIndex(DBTableLog log, boolean append) throws DBException {
    if (!(firstTime && initIndex(log))) {
      log.fetchBase(1, append); // index is at page 1
    }
  }
  protected void flushLog(DBPage page) {}
  /**
   * Pointers are one-based, so newPage is given pointer minus one, here and in stopLog; the run's
   * last page links to the old head and beginLog becomes the new head.
   */
  public synchronized void free(long beginLog, long logend) throws DBException {
    DBPage lastPage = newPage(logend - 1);
    Value.putLong(freePtr, lastPage.data, 1);
    lastPage.update();
    removePage(lastPage);
    freePtr = beginLog;
  }
  /**
   * Builds the index only on the first call and only for an empty file; the count and in-use
   * values start at 1 because slot 34 is reserved and zeroed. firstTime is cleared in every case,
   * so later calls return false.
   */
  protected boolean initIndex(DBTableLog log) throws DBException {
    boolean initialized = firstTime && last() == 0;
    if (initialized) { // first time attach log file
      alloc(log, 0);
      byte[] buffer = log.putBuffer();
      Value.putInt(1, buffer, 17);
      Value.putInt(1, buffer, 21);
      Value.putLong(0, buffer, 34);
    }
    firstTime = false;
    return initialized;
  }
  /**
   * Walks the chain of index pages while a page has all 59 slots in use, moving to the next index
   * page or allocating one. Only the first page reserves slot 34, so later pages start at 34.
   */
  public DBPage initLogIndex(DBTableLog log) throws DBException {
    int offset = 42; // the first slot of the first index page holds the forward pointer
    fetchIndex(log, true);
    byte [] buffer;
    int totalRecs;
    while ((totalRecs = Value.getInt(buffer = log.putBuffer(), 17)) == MAXINDEX) {
      if (totalRecs == Value.getInt(buffer, 21)) {
        long nextPage = Value.getLong(buffer, 1);
        if (nextPage > 0) {
          log.fetchBase(nextPage, true);
        } else {
          alloc(log, 0);
        }
        offset = 34;
      } else {
        break;
      }
    }
    int pageDataMax = 34 + totalRecs * 8;
    int offsets = Value.getInt(buffer, 21);
    // More slots than slots in use means a slot was freed, so the first empty one is reused. On
    // page 1 with 3 slots (34, 42, 50), 2 in use and slot 42 empty, offset becomes 42 and the
    // count stays 3.
    if (totalRecs > offsets ) {
      for (; offset < pageDataMax; offset += 8) {
        if (Value.getLong(buffer, offset) <= 0) {
          break;
        }
      }
    } else {
      offset = pageDataMax;
    }
    // Appending past the last slot grows the slot count.
    if (offset == pageDataMax) {
      Value.putInt(++totalRecs, buffer, 17);
    }
    Value.putInt(++offsets, buffer, 21);
    // The slot's page and offset are kept on the log so that stopLog can clear the slot later; the
    // page is detached and returned so the caller can fill the slot before releasing it.
    log.beginLogIndex = log.curPtr;
    log.beginLogOffset = offset;
    log.update();
    DBPage page = log.page;
    log.file.cleanPage(log);
    log.page = null;
    return page;
  }
  /**
   * Writes the page header: back link at 9, zero slot and in-use counts, generation at 25 and a
   * zero flag byte at 33.
   */
  protected void initPage(DBTableLog dbTable, long last, long gen) {
    byte [] buffer = dbTable.putBuffer();
    Value.putLong(last, buffer, 9);
    Value.putInt(0, buffer, 17);
    Value.putInt(0, buffer, 21);
    Value.putLong(gen, buffer, 25);
    buffer[33] = 0;
  }
  public void open(DBStnt stnt, int mode) throws DBException {
    super.open(stnt, mode);
  }
  public void remove() throws DBException {
  }
  public void setLogIndex(DBTableLog log, long logIndexPointer, DBPage indexPage) throws DBException {
    if (indexPage != null) {
      Value.putLong(logIndexPointer, indexPage.data, log.beginLogOffset);
      indexPage.update();
      removePage(indexPage);
    }
  }
  /**
   * A new session builds the index if needed and allocates a fresh first page. Otherwise an
   * existing slot means the first page is reused with a new generation and its old back link,
   * while no slot means one is claimed and filled with a newly allocated page. Returns true only
   * for a new session with no forward chain started.
   */
  public synchronized boolean startLog(DBTableLog log, boolean addSession) throws DBException {
    if (addSession) {
      if (firstTime && initIndex(log)) {
        log.update();
        cleanPage(log);
        removePage(log);
      }
      log.beginLog = 0;
      alloc(log, log.gen);
    } else {
      if (log.beginLogIndex > 0) {
        log.fetchBase(log.beginLog, true);
        long prevLast = Value.getLong(log.page.data, 9);
        log.gen = ++logId;
        initPage(log, prevLast, log.gen);
      } else {
        DBPage indexPage;
        indexPage = initLogIndex(log);
        alloc(log, log.gen);
        Value.putLong(log.curPtr, indexPage.data, log.beginLogOffset);
        indexPage.update();
        removePage(indexPage);
      }
    }
    return addSession && forwardLast == 0;
  }
  /**
   * A slot past the count or already empty just frees the pages. Otherwise the slot is released,
   * and an index page other than page 1 whose last slot is released is pushed onto the free list
   * and unlinked by pointing its predecessor (pointer at 9) at its successor (pointer at 1).
   */
  public synchronized void stopLog(DBTableLog log) throws DBException {
    if (log.beginLogIndex > 0) {
      DBPage indexPage = newPage(log.beginLogIndex - 1);
      int totalRecs = Value.getInt(indexPage.data, 17);
      int offsets = Value.getInt(indexPage.data, 21);
      int pageDataMax = 34 + totalRecs * 8;
      if (!(log.beginLogOffset < pageDataMax && Value.getLong(indexPage.data, log.beginLogOffset) > 0)) {
        removePage(indexPage);
        free(log.beginLog, log.logEnd);
      } else {
        if (--offsets == 0 && log.beginLogIndex > 1) {
          long headPointer = Value.getLong(indexPage.data, 1);
          long tailPointer = Value.getLong(indexPage.data, 9);
          Value.putLong(freePtr, indexPage.data, 1);
          freePtr = log.beginLogIndex;
          indexPage.update();
          removePage(indexPage);
          indexPage = newPage(tailPointer - 1);
          Value.putLong(headPointer, indexPage.data, 1);
        } else {
          Value.putLong(0, indexPage.data, log.beginLogOffset);
          Value.putInt(offsets, indexPage.data, 21);
          if (log.beginLogOffset + 8 == pageDataMax) {
            // Trims trailing empty slots but keeps at least one. With 5 slots (pageDataMax 74) and
            // slot 66 cleared, the next check is slot 58, and if it is set the count ends at 4.
            while (--totalRecs > 1) {
              log.beginLogOffset -= 8;
              if (Value.getLong(indexPage.data, log.beginLogOffset) != 0) {
                break;
              }
            }
            Value.putInt(totalRecs, indexPage.data, 17);
          }
        }
        indexPage.update();
        removePage(indexPage);
        free(log.beginLog, log.logEnd);
      }
      log.beginLog = 0;
      log.beginLogIndex = 0;
    }
  }
  /**
   * If a forward chain exists, next goes into the byte-1 link of the forwardLast page. Otherwise,
   * when neither flag has bit 0x8000, next goes into a new index slot, which is remembered in
   * forwardLogIndex and forwardLogOffset while the log's own slot fields are cleared. If either
   * flag has the bit, next goes into reserved slot 34 of the first index page.
   */
  public synchronized void storeForward(DBTableLog log, int flag, int nextFlag, long next, long lastPtr) throws DBException {
    if (forwardLast > 0) {
      log.fetchBase(forwardLast, true);
      Value.putLong(next, log.putBuffer(), 1);
    } else {
      if (((flag | nextFlag) & 0x8000) == 0) {
        setLogIndex(log, next, initLogIndex(log));
        forwardLogIndex = log.beginLogIndex;
        forwardLogOffset = log.beginLogOffset;
        log.beginLogIndex = 0;
        log.beginLogOffset = 0;
        forwardLast = lastPtr;
        return;
      } else {
        fetchIndex(log, true);
        Value.putLong(next, log.putBuffer(), 34);
      }
    }
    log.update();
    forwardLast = lastPtr;
    cleanPage(log);
    removePage(log);
  }
}
