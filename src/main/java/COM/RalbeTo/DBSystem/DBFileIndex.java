/*
 * Extends the variable-record file with an index header, whose fields start at byte 512, and a
 * per-page prefix of a link byte, a level int and a chain long. initHdr resets the header, points
 * root and base at block 1 and appends a level-1 root page. newLevel grows the tree by appending a
 * new root whose chain holds the old root pointer. topLevel is read from the header only by open
 * and raised by newLevel. appendTemp and freeTemp create and release scratch pages, keeping each
 * page's record count and free counter in step.
 */
package COM.RalbeTo.DBSystem;

public class DBFileIndex extends DBFileVariable {
  /**
   * Header offsets, each field following the previous: TOP 512, FLAG 516, MAX 520, DENSITY 524,
   * COUNT 528 (4-byte ints), ROOT 532 and BASE 540 (8-byte longs), so KEY and SIZE are both 548.
   */
  public static final int
    HDR_NDX_EXT = 512,
    HDR_NDX_TOP = HDR_NDX_EXT,
    HDR_NDX_FLAG = HDR_NDX_TOP + 4,
    HDR_NDX_MAX = HDR_NDX_FLAG + 4,
    HDR_NDX_DENSITY = HDR_NDX_MAX + 4,
    HDR_NDX_COUNT = HDR_NDX_DENSITY + 4,
    HDR_NDX_ROOT = HDR_NDX_COUNT + 4,
    HDR_NDX_BASE = HDR_NDX_ROOT + 8,
    HDR_NDX_KEY = HDR_NDX_BASE + 8,
    HDR_NDX_SIZE = HDR_NDX_KEY;
  /**
   * Page prefix: LINK byte at 29, LEVEL int at 30, CHAIN long at 34, so records start at NDX_SIZE
   * 42, which becomes preSize.
   */
  public static final int
    NDX_EXT = 29,
    NDX_LINK = NDX_EXT,
    NDX_LEVEL = NDX_LINK + 1,
    NDX_CHAIN = NDX_LEVEL + 4,
    NDX_SIZE = NDX_CHAIN + 8;
  /**
   * Cached copy of the header's HDR_NDX_TOP value, loaded by open and raised by newLevel.
   */
  protected int topLevel;
  public DBFileIndex() {
  }
  /**
   * Fills the page with as many whole records as fit between the prefix and BOTTOM, e.g. BOTTOM
   * 512, preSize 42, recLen 47 gives 470 / 47 = 10 records, and FREE drops by 470.
   */
  public DBPageVariable appendTemp() throws DBException {
    DBPageVariable page = (DBPageVariable)appendPage(null);
    page.data[NDX_EXT] = (byte)0;
    Value.putInt(1, page.data, NDX_LEVEL);
    Value.putLong(0, page.data, NDX_CHAIN);
    int posn = pageIndex(page);
    int nrecs = (Value.getInt(page.data, DBPageVariable.BOTTOM) - preSize) / recLen;
    Value.putInt(nrecs, page.data, DBPageVariable.COUNT);
    Value.putInt(Value.getInt(page.data, DBPageVariable.FREE) - nrecs * recLen, page.data, DBPageVariable.FREE);
    rechain(page, posn);
    page.update();
    return page;
  }
  public DBFileIndex(DBImpl dbImpl) {
    super(dbImpl, HDR_NDX_SIZE);
    preSize = NDX_SIZE;
    // A page may not shrink below the prefix plus room for three records of the meta record
    // length.
    minBottom = NDX_SIZE + 3 * impl.getMeta().recl;
    hdrExt = HDR_NDX_EXT;
    // With hdrExt 512 and a blkLen of 512 this gives 512 + 512 - 512 = 512.
    hdrSize = HDR_NDX_EXT + hdrExt - blkLen;
  }
  public void freeTemp(DBPageVariable page) throws DBException {
    page.data[NDX_EXT] = (byte)0;
    Value.putLong(0, page.data, NDX_CHAIN);
    int posn = pageIndex(page);
    // give the records' space back to the free count
    Value.putInt(Value.getInt(page.data, DBPageVariable.FREE) + Value.getInt(page.data, DBPageVariable.COUNT) * recLen, page.data, DBPageVariable.FREE);
    // The count is zeroed only after the previous line has used it to work out the space handed
    // back.
    Value.putInt(0, page.data, DBPageVariable.COUNT);
    rechain(page, posn);
    page.update();
    removePage(page);
  }
  public synchronized long getBase() {
    return Value.getLong(hdr, HDR_NDX_BASE);
  }
  public synchronized long getRoot() {
    return Value.getLong(hdr, HDR_NDX_ROOT);
  }
  public synchronized int getTop() {
    return topLevel;
  }
  public void init(Object [] args) {
    super.init(new Object [] {args[0], new Integer(HDR_NDX_SIZE)});
    preSize = NDX_SIZE;
    minBottom = NDX_SIZE + 3 * impl.getMeta().recl;
    hdrExt = HDR_NDX_EXT;
    hdrSize = HDR_NDX_EXT + hdrExt - blkLen;
  }
  protected void initHdr() throws DBException {
    super.initHdr();
    // Zeroes the 36 bytes from TOP up to 548 before the root and base pointers are set.
    Value.clear(hdr, HDR_NDX_TOP, HDR_NDX_SIZE - HDR_NDX_TOP);
    Value.putInt(1, hdr, HDR_NDX_TOP);
    long base = 1;
    Value.putLong(base, hdr, HDR_NDX_ROOT);
    Value.putLong(base, hdr, HDR_NDX_BASE);
    cleanHdr();
    // With hdrExt 512 the test is 1024 > 548, so 476 zero bytes are written starting at offset
    // 548.
    if (hdrExt + HDR_NDX_TOP > HDR_NDX_SIZE) {
      byte [] oversize = new byte[hdrExt + HDR_NDX_TOP - HDR_NDX_SIZE];
      Value.clear(oversize);
      write(oversize, HDR_NDX_SIZE);
      DBSystem.statistics.writePage(this);
    }
    newRoot(1, 0);
  }
  /**
   * Only a higher level has any effect; an equal or lower level leaves the header and root
   * unchanged.
   */
  public synchronized void newLevel(int level) throws DBException {
    if (level > topLevel) {
      exceptionClosed();
      topLevel = level;
      Value.putInt(level, hdr, HDR_NDX_TOP);
      Value.putLong(newRoot(level, Value.getLong(hdr, HDR_NDX_ROOT)), hdr, HDR_NDX_ROOT);
      cleanHdr();
    }
  }
  /**
   * Appends a page, tags it with the level and sets its chain to base (0 for the first root), then
   * releases it and returns its block pointer.
   */
  protected long newRoot(int level, long base) throws DBException {
    DBPage root = appendPage(null);
    root.data[NDX_LINK] = 0;
    Value.putInt(level, root.data, NDX_LEVEL);
    Value.putLong(base, root.data, NDX_CHAIN);
    removePage(root);
    return root.blkPtr;
  }
  public synchronized void open(DBStnt stnt, int mode) throws DBException {
    super.open(stnt, mode);
    topLevel = Value.getInt(hdr, HDR_NDX_TOP);
  }
  public boolean remove(DBAccessor dbAccessor) throws DBException {
    return super.remove(dbAccessor.getAccessor());
  }
}
