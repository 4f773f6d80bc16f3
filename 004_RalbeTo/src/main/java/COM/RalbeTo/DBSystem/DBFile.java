package COM.RalbeTo.DBSystem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One RandomAccessFile is shared by every DBTableFile linked through chain from head. Accessors on
 * the same block share one DBPage, counted by ref.
 */
public class DBFile implements DBResource,Loadable
    {
    public static final int	READONLY = 1;
    public static final int	READWRITE = 2;
    public static final int	CREATE = 3;
    /**
     * open compares modes numerically, so READONLY < READWRITE < CREATE < FORCECREATE must hold.
     */
    public static final int	FORCECREATE = 7;

    public static final int	DBFILE = 1;
    
    public static final byte	RECEOF = (byte)0xFF;
    
    
    
    File fileName;
    public DBTableFile head = null;
    
    RandomAccessFile file = null;
    public int	blkLen;
    
    
    public int closeCode = 0;
    public String logicalName = null;
    
    
    int mode = 0;
	
    int hdrSize = 0;

    protected DBImpl impl = null;

    long	    highWater = 0;
    long	    recCount = 0;
    long	    eofPtr = 0;
    long 	    totalAccessors = 0;

    /**
     * Static across all files and used only in trace text.
     */
    static volatile	    long opens = 0;
    
    
    
    public DBFile()
	{
	}

    
    
    public DBFile(DBImpl impl)
	{
	this.impl = impl;
	fileName = this.impl.getFile();
	blkLen = ((DBMetaFile) this.impl.getMeta()).blkl;
	}
	

	
    /**
     * Pushes the accessor onto the front of the chain.
     */
    synchronized public void attach(DBStnt stnt, DBAccessor accessor) throws DBException
	{
	DBTableFile table = (DBTableFile) accessor.getAccessor();
	table.file = this;
	table.chain = head;
	head = table;
	totalAccessors++;
	}
	

    
    synchronized protected void cleanLog(DBSession session) throws DBException
	{
	for (DBTableFile i = head; i != null; i = i.chain)
	    {
	    if (i.page != null && i.page.logSession == session) 
		cleanPage(i.page);
	    }
	}
	

	
    /**
     * The log is flushed up to the page's sequence before the page itself is written. For example,
     * block 3 with blkLen 1024 and hdrSize 512 is written at offset 3584.
     */
    protected void  cleanPage(DBPage page) throws DBException
	{
	if (file == null) 
	    exceptionClosed();
	if (page != null && page.dirty) 
	    {
	    flushLog(page);
	    write(page.data,page.blkPtr*blkLen + hdrSize);
	    DBSystem.statistics.writePage(page);
	    page.dirty = false;
	    }
	}
	
    
    
    synchronized public void cleanPage(DBTableFile accessor) throws DBException
	{
	cleanPage(accessor.page);
	}
	
    
    
    synchronized public void close() throws DBException
	{
	if (file != null)
	    {
	    try	{
		file.close();
		DBSystem.statistics.closeFile(this);
		file = null;
		closeCode = DBException.DBFILECLOSED;
		mode = 0;
		}
	    catch (IOException x) { exceptionFile(x); }
	    }
	}

    
    
    public boolean closeDown(DBStnt stnt)
	{
	return false;
	}
	
    
    
    /**
     * Closes only when this accessor is the only one left on the chain.
     */
    synchronized void closeTable(DBTableFile accessor) throws DBException
	{
	if (accessor == head && accessor.chain == null)
	    close();
	}
    
	
    
    public void delete()
	{
	// A failed close is ignored so the file is still deleted.
	try { close(); } 
	catch (DBException x) {}
	delete(fileName);
	}
	
    
    
    public static void delete(File fileName)
	{
	if (fileName.exists()) fileName.delete();
	}
    
    
    
    public synchronized void drop(DBStnt stnt, String logicalName)
	{
	if (file != null)
	    {
	    try { close(); }
	    catch (DBException x) {}
	    closeCode = DBException.DBFILEDROPPED; 
	    this.logicalName = logicalName;
	    }
	fileName.delete();	// always delete on drop.
	}
	
    
    
    public void exceptionClosed() throws DBException
	{
	if (file == null)
	    throw new DBException(closeCode, logicalName != null? logicalName: fileName.toString());
	}
	
    
    
    public void exceptionFile(Exception x) throws DBException
    	{
	throw new DBException(DBException.DBFILE, 
		    fileName + 
		    (x != null? " {"+x.getMessage()+"}": ""));
	}
    
    
    
    public boolean exists() { return fileName.exists(); }
    
    
    
    /**
     * The log position is cleared even when there is no transaction to flush.
     */
    protected void flushLog(DBPage page) throws DBException
	{
	if (page.logSequence > 0 && page.logSession != null && page.logSession.transaction != null)
	    page.logSession.transaction.flushLog(page.logSequence);
	page.logSequence = 0;
	page.logSession = null;
	}
	
    
    
    public DBImpl getImpl() { return impl; }
    
    
    public String getName() { return impl.toString(); }
    
	
    
    public void init(Object[] params)
	{
	impl = (DBImpl) params[0];
	fileName = impl.getFile();
	blkLen = ((DBMetaFile) impl.getMeta()).blkl;
	}	
	
    
    
    synchronized public boolean isDropped()
	{
	return closeCode == DBException.DBFILEDROPPED;
	}
	
    
    
    public long last() throws DBException 
	{
	exceptionClosed();
	try    {
	    // For example, length 4096 with blkLen 1024 gives 3. A file shorter than one block gives
	    // 0.
	    long last = (file.length() - blkLen)/blkLen;
	    return last >= 0? last: 0;
	    }
	catch (IOException x) { exceptionFile(x); }
	return 0;
	}
	
    
    
    /**
     * A page last marked by another session is written first, so a page carries log data from one
     * session only. logSequence only grows. Returns false when the accessor holds no page.
     */
    synchronized public boolean markPage(DBTableFile accessor, long logSequence, DBSession session) throws DBException
	{
	if (file == null)
	    exceptionClosed();
	boolean ret = accessor.page != null;
	if (ret)
	    {
	    if (accessor.page.logSession != session)
		{
		cleanPage(accessor.page);
		accessor.page.logSequence = 0;
		}
	    if (logSequence > accessor.page.logSequence)
		{
		accessor.page.logSequence = logSequence;
		accessor.page.logSession = session;
		}
	    }
	return ret; 
	}
    
    
    
    protected DBPage newPage()
	{
	return new DBPage(this);
	}
    
    
    
    /**
     * Reuses a page another accessor already holds for this block, so each block has one in-memory
     * copy. A block past end of file comes back filled with RECEOF.
     */
    protected DBPage newPage(long blkPtr) throws DBException
	{
	DBPage page = null;
	for (DBTableFile i = head; i != null; i = i.chain)
	    if (i.page != null && i.page.blkPtr == blkPtr)
		{
		page = i.page;
		break;
		}
	DBPage oldPage = page;
	if (page == null)
	    {
	    int i;
	    page = newPage();
	    	if (!read(page.data,blkPtr * blkLen + hdrSize))
			{
			for (i = 0; i < page.data.length; i++)
		    	page.data[i] = (byte)RECEOF;
			}
	    page.blkPtr = blkPtr;
	    DBSystem.statistics.readPage(page);
	    }
	page.ref++;
	return page;
	}
	
    
    
    synchronized public void newPage(DBTableFile accessor, long blkPtr) throws DBException
	{
	// Asking for the block already held does not reload it; this only checks the file is open.
	if (accessor.page != null && accessor.page.blkPtr == blkPtr)
	    exceptionClosed();
	else
	    {
	    removePage(accessor.page);
	    accessor.page = null;
	    accessor.page = newPage(blkPtr);
	    }
	}
	
    
    
    synchronized public void open(DBStnt stnt, int newMode) throws DBException
	{
	// The mode is only ever raised. Raising it closes and reopens the file.
	if (mode < newMode)
	    {
	    String openMode;
	    
	    close();
	    switch (newMode)
		{
		case READONLY: 
		    openMode = "r";
		    break;
		case READWRITE:	
		    openMode = "rw";
		    break;
		case CREATE:
		case FORCECREATE:
		    // delete and then create a new file
		    delete();
		    openMode = "rw";
		    newMode = READWRITE;
		    break;
		default:
		    // An unknown mode throws DBFILE with only the file name.
		    exceptionFile(null);
		    return;
		}
	    try	{		
		file = new RandomAccessFile(fileName, openMode);

		stnt.session.tracel(1, 0,
				    "#open("+newMode+","+mode+","+(++opens)+") "+fileName+"  "+file);
		mode = newMode;
		DBSystem.statistics.openFile(this,mode);
		}
	    catch (IOException x) { exceptionFile(x); }	
	    }
	}
    
    
    
    /**
     * Returns false when nothing is read at pointer. A block that ends partway throws DBPEOF.
     */
    protected boolean	read(byte[] data, long pointer) throws DBException
	{
	boolean ret;
	try	{
	    file.seek(pointer);
	    int total = file.read(data);
	    if (ret = total > 0)
		while (total < data.length)
		    {
		    int bytes;
		    if ((bytes = file.read(data,total,data.length-total)) <= 0)
			{
			throw new DBException(DBException.DBPEOF, "{"+pointer+"}"+fileName.toString());
			}
		    total += bytes;
		    }
	    }
	catch (IOException x) { exceptionFile(x); ret=false; }
	return ret;
	}
    
    
    
    public void remove() throws DBException
	{
	try 	{
	    close();
	    }
	finally  {
	    DBSystem.remove(this);
	    }
	}
	
    
    
    synchronized public boolean remove(DBAccessor accessor) throws DBException
	{
	DBTableFile table = (DBTableFile) accessor.getAccessor();
	if (file != null)
	    {
	    removePage(table.page);
	    table.page = null;
	    }
	boolean ret;
	if (table == head)
	    {
	    if (table.chain == null && file != null)
		table.stnt.session.tracel(1, 0,
				  "#close("+(--opens)+") "+impl+" "+file);
	    head = table.chain;
	    // The last accessor leaving closes the file and removes it from DBSystem.
	    if (head == null)
		remove();
	    ret = true;
	    }
	else
	    {
	    // unlink the accessor from the chain
	    DBTableFile previous;
	    for (previous = head; previous != null && previous.chain != table; previous = previous.chain)
		;
	    if (previous != null)
		previous.chain = table.chain;
	    ret = true;
	    }
	return ret;
	}
	
    
    
    protected void removePage(DBPage page) throws DBException
	{
	if (page != null)
	    {
	    // The last holder writes out a dirty page before releasing it.
	    if (page.ref <= 1)
		cleanPage(page);
	    page.ref--;
	    }
	else if (file == null)
	    exceptionClosed();
	}
    
    
    
    synchronized public void removePage(DBTableFile accessor) throws DBException
	{
	removePage(accessor.page);
	accessor.page = null;
	}
	
	
	
    /**
     * eofPtr never moves backwards.
     */
    synchronized void setEof(long eof)
	{
	if (eof > eofPtr)
	    eofPtr = eof;
	}
	
    
    
    protected void setHighWater(long ptr) 
	{
	// Rounds up to the next block boundary strictly above ptr: with blkLen 1024, ptr 1000 gives
	// 1024 and ptr 1024 gives 2048.
	highWater = ((ptr + blkLen)/blkLen)*blkLen;
	}
    
    
    
    /**
     * Below highWater the log header length is added to recCount. Within the next block highWater
     * advances. Beyond that nothing changes.
     */
    synchronized void setHighWater(long eof, int logHdrLen) 
	{
	if (eof < (highWater + blkLen)) 
	    {
	    if (eof < highWater)
		recCount += logHdrLen;
	    else
		setHighWater(eof);
	    }
	}
	
	
	
    public String toString()
	{
	return new StringBuffer("<")
	    .append(highWater).append(",")
	    .append(recCount).append(",")
	    .append(eofPtr).append(",")
	    .append(totalAccessors)
	    .append("> ").append(impl).toString();
	}
	
    
    
    protected void write(byte[] data, long pointer) throws DBException
	{
	try	{
	    file.seek(pointer);
	    file.write(data);
	    }
	catch (IOException x) { exceptionFile(x); }
	}
    }
