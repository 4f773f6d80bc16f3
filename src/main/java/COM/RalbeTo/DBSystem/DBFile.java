package COM.RalbeTo.DBSystem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

/**
File contains the DFile section.  DBFile is the common and logical model for the DBImpl.<br>
It contain a list of known DBTableFile's as well as a list of cached pages created for the given
DBImpl
*/
public class DBFile implements DBResource, Loadable
	{
	public static final int		READONLY 		= 1
						,			READWRITE 		= 2
						,			CREATE 			= 3
						,			FORCECREATE 	= 0x07	// causes create regardless of pre-existence
						,			DBFILE 			= 1 	// notes a DFile is an actual database
						;
	public static final byte	RECEOF 			= (byte)(-1);

	/**
	Head of the 'DBTableFile' list for this file instance.
	*/
	public DBTableFile			head 			= null; 	// List of accessors
/**
	The core file class to read and write actual data.
	*/
	RandomAccessFile			file 			= null; 	// file handle
/**
	File information section to remember the actual file name.
	*/
	File						fileName;
/**
	The physical block length in bytes to make common reads and writes easier.
	*/
	public int 					blkLen;
 	public int					closeCode 		= 0;
	public String				logicalName 	= null; 	// used for 149 (file dropped)
/**
	The file mode the file is current opened in if the file is open.
	*/
	int							mode 			= 0;
	int							hdrSize 		= 0;
	protected DBImpl			impl = null;
															// Cache section
	protected Hashtable			pages 			= new Hashtable();
	protected DBPage			pageKey 		= new DBPage();
// Statistics
	long						highWater 		= 0,
								recCount		= 0,		// count of records written to file
								eofPtr 			= 0,
								totalAccessors 	= 0;
	static volatile long 		opens 			= 0; 	//DEBUG STATISTICAL INFORMATION ONLY
	public DBStatistics			statistics 		= DBSystem.statistics.allocStatistics();
/**
	Internal marker for when a file is utilized by open cursors.
	*/
	protected int				attach 			= 0;

	/**
	Default file designator creator.
	*/
	public DBFile() 
		{ }
	/**
	File designator creator for the given DBImpl implementation.
	*/
	public DBFile(DBImpl f)
		{
		impl = f;
		fileName = impl.getFile();
		blkLen = ((DBMetaFile)impl.getMeta()).blkl;
		}
	/**
	Add accessor to file list so full access can be made.
	*/
	public synchronized void attach(DBStnt s, DBAccessor a) throws DBException
		{
		DBTableFile	i	= (DBTableFile)a.getAccessor();

		i.file = this;
		i.chain = head;
		head = i;
		totalAccessors++;
		synchronized (DBSystem.resourceTab)
			{
			// Each attach uses up one mark set by setAttach, and the count never goes below zero.
			if (attach > 0)
				attach--;
			}
		}
	protected synchronized void			cleanLog(DBSession s) throws DBException
		{
		for (Enumeration e=pages.elements();e.hasMoreElements();)
			{
			DBPage					p;

			// Every cached page logged by this session is written back.
			if ((p=(DBPage)e.nextElement()).logSession==s)
				cleanPage(p);
			}
		}
/**
	This is an internal function called to take a modified DBPage and make sure its contents are
	actually written to the file<br>
	This method checks to be sure that the file has not been closed.
	*/
	protected void			cleanPage(DBPage p) throws DBException
		{
		if (file==null)
			exceptionClosed();
		if (p!=null)
			{
			synchronized (p)
				{
				if (p.dirty)
					{
					// The log is flushed up to this page's sequence before the page reaches the
					// file, so no page is on disk ahead of its log records.
					flushLog(p);
					// Block 3 with blkLen 512 and hdrSize 0 is written at byte offset 1536.
					write(p.data,p.blkPtr*blkLen+hdrSize);
					statistics.writePage(p);
					p.dirty = false;
					}
				}
			}
		}
	public synchronized void	cleanPage(DBTableFile t) throws DBException
		{	cleanPage(t.page);	}
/**
	This method physically closes a file freeing any OS resources available to the processes.<br>
	Note:	Nothing is done if the file is not open.
	*/
	public synchronized void	close() throws DBException
		{
		if (file!=null)
			{
			try
				{
				file.close();
				statistics.closeFile(this);
				file = null;
				// Code 148 makes later access report the file as closed.
				closeCode = DBException.DBFILECLOSED;
				mode = 0;
				}
			catch (IOException e)
				{
				exceptionFile(e);
				}
			}
		}
	/**
	Determines if the file can be closed based on external conditions.
	@param	s	The session requesting the close
	@return		True if the file can be closed for some reason, otherwise false.
	*/
	public boolean 		closeDown(DBStnt s)
		{
		return false;
		}
	synchronized void closeTable(DBTableFile t) throws DBException
		{
		// The file closes only when t is its sole accessor.
		if (t==head && t.chain==null)
			close();
		}
	/**
		Delete force the underlying file to be deleted.<br>
		NO CHECK IS DONE.
		After this there should be no other references allowed to the file.
	*/
	public void 		delete()
		{
		try
			{	close();	}
		catch (DBException e)
			{	}
		delete(fileName);
		}
	/**
	Deletes the given file if it exists.
	*/
	public static void 		delete(File f)
		{
		if (f.exists())
			f.delete();
		}
	/**
	Physically deletes the file for the system
	*/
	public synchronized void	drop(DBStnt s, String f) throws DBException
		{
		DBTransaction.logWrite(this, null, 0);
		if (file!=null)
			{
			try
				{	close();	}
			catch (DBException e)
				{	}
			// Code 149 and the logical name make later access report the file as dropped under its
			// logical name, and they are set only if the file was open.
			closeCode = DBException.DBFILEDROPPED;
			logicalName = f;
			}
		fileName.delete();
		}
	public void 		exceptionClosed() throws DBException
		{
		if (file==null)
			throw new DBException(closeCode, logicalName!=null?logicalName:fileName.toString());
		}
	public void 		exceptionFile(Exception e) throws DBException
		{	throw new DBException(DBException.DBFILE, fileName+(e!=null?" {"+e.getMessage()+"}":""));	}
	/**
		Check if the underlying actual file exists in the file system.
	*/
	public boolean		exists()
		{
		return fileName.exists();
		}
/**
	Flushes the transaction log up to the page's log sequence before the page is written.
	*/
	protected void		flushLog(DBPage p) throws DBException
		{
		if (p.logSequence>0 && p.logSession!=null && p.logSession.transaction!=null)
			p.logSession.transaction.flushLog(p.logSequence);
		// The page's log marks are cleared even when there is no transaction to flush.
		p.logSequence = 0;
		p.logSession = null;
		}
	public DBImpl getImpl()	
		{
		return impl;		
		}
	public String 		getName()
		{	return impl.toString();		}
	public void 		init(Object o[])
		{
		impl = (DBImpl)o[0];
		fileName = impl.getFile();
		blkLen = ((DBMetaFile)impl.getMeta()).blkl;
		}
	/**
		Check if the underlying file instance has been marked to be dropped.
	*/
	public synchronized boolean 		isDropped() 
		{ return closeCode == DBException.DBFILEDROPPED;	}
	/**
	This is a public method to get the index of the last block in the associated data file<br>
	It hits the file (once) to get the current length.
	*/
	public long 		last() throws DBException
		{
		long				l;

		exceptionClosed();
		try
			{
			// File length 2048 with blkLen 512 gives index 3; a file shorter than one block gives
			// 0.
			l = (file.length()-blkLen)/blkLen;
			return l>=0?l:0;
			}
		catch (IOException e)
			{
			exceptionFile(e);
			return 0;
			}
		}
	/**
	This method records the log sequence and session of the accessor's current page.
	*/
	public synchronized boolean		markPage(DBTableFile t, long l, DBSession s) throws DBException
		{
		boolean				r;

		if (file==null)
			exceptionClosed();
		if (r = t.page!=null)
			{
			// When a page passes to another session it is written first, so the earlier session's
			// log is forced before it changes hands.
			if (t.page.logSession!=s)	// clean page changing sessions
				{
				cleanPage(t.page);
				t.page.logSequence = 0;
				}
			// The log sequence only rises while one session owns the page.
			if (l>t.page.logSequence)
				{
				t.page.logSequence = l;
				t.page.logSession = s;
				}
			}
		return r;
		}
/**
	This method creates a new empty page for this file.<br>
	This method is possible for overid to create new pages.
	*/
	protected DBPage 		newPage()
		{
		return new DBPage(this);
		}
	protected DBPage 		newPage(long l) throws DBException
		{
		DBPage				p;

		// pageKey is a shared probe reused for every lookup, so this must run under the instance
		// lock, as the synchronized caller provides.
		pageKey.blkPtr = l;
		if ((p=(DBPage)pages.get(pageKey))==null)
			{
			p = newPage();
			// A block beyond the end of the file comes back filled with RECEOF instead of being an
			// error.
			if (!read(p.data, l*blkLen+hdrSize))
				for (int i=0; i<p.data.length;i++)
					p.data[i] = RECEOF;
			p.blkPtr = l;
			pages.put(p,p);
			statistics.readPage(p);
			}
		// ref counts the accessors sharing this cached page; removePage evicts it when the last
		// one lets go.
		p.ref++;
		return p;
		}
	public synchronized void 		newPage(DBTableFile t, long l) throws DBException
		{
		if (t.page!=null && t.page.blkPtr==l) // same page: only verify the file is open
			exceptionClosed();
		else
			{
			// The old page is released before the new one is fetched, so an accessor never holds
			// two pages.
			removePage(t.page);
			t.page = null;
			t.page = newPage(l);
			}
		}
/**
	This method opens the a physical data file handle for this object.<br>
	Note:	Nothing is done unless the requested mode is above the current mode.
	@param		s session managed to open the file
	@param		umod The unique mode to open the file.
	@throw		A DBException is returned for an unknown open mode or other system errors.
	*/
	public synchronized void 	open(DBStnt s, int umod) throws DBException
		{
		String				mod = null;
		int					i = 0;

		// A reopen happens only when the requested mode ranks above the current one, so READONLY
		// can be raised to READWRITE, while a request for READONLY on a READWRITE file keeps the
		// existing handle.
		if (mode<umod)
			{
			close();
			switch (umod)
				{
				case READONLY:
					mod = "r";
					break;
				case READWRITE:
					mod = "rw";
					break;
				// FORCECREATE falls through to CREATE: both delete any existing file, open it "rw"
				// and record the mode as READWRITE.
				case FORCECREATE:
					i = 1;
				case CREATE:
					mod = "rw";
					umod = READWRITE;
					delete();
					break;
				default:	//exceptionFile -> This is an abnormal condition (and shouldn't happen)
					exceptionFile(null);
					return;
				}
			try
				{
				file = new RandomAccessFile(fileName, mod);
				s.session.tracel(1, 0, "#open("+umod+","+mode+","+(++opens)+") "+fileName+"  "+file);
				mode = umod;
				statistics.openFile(this, mode);
				}
			catch (IOException e)
				{	exceptionFile(e); }
			}
		}
/**
	This method actually reads the physical block on the data file and returns 'true' if any data could be read<br>
	A partially read block raises a DBException.<br>
	This method does direct file activities to the OS.<br>
	This method manages the seek operation also.
	*/
	protected boolean 			read(byte[] b, long l) throws DBException
		{
		boolean				r;
		int					i,x;

		try
			{
			file.seek(l);
			// Zero or end-of-file at the first read returns false; a block cut short after that
			// throws error 1.
			if (r = (i=file.read(b))>0)
				{
				for (; i<b.length; i+=x)
					if ((x=file.read(b, i, b.length-i))<=0)
						throw new DBException(DBException.DBPEOF, "{"+l+"}"+fileName.toString());
				}
			}
		catch (IOException e)
			{
			exceptionFile(e);
			r = false;
			}
		return r;
		}
	/**
		Remove the given file instance from the runtime list and close the file.
	*/
	public void			remove() throws DBException
			{
			try
				{
				close();
				}
			finally
				{
				synchronized (DBSystem.resourceTab)
					{
					if (attach==0)
						DBSystem.remove(this);
					}
				}
			}
	/**
	This method removes a DBTableFile from the DBFile linked list and checks references made to the given file.<br>
	The function always returns 'true'.
	*/
	public synchronized boolean remove(DBAccessor a) throws DBException
		{
		DBTableFile			p,
							x = (DBTableFile)a.getAccessor();

		if (file!=null)
			{
			removePage(x.page);
			x.page = null;	//send to gc
			}
		if (x==head)
			{
			if (x.chain==null && file!=null)
				x.stnt.session.tracel(1, 0, "#close("+(--opens)+") "+impl+" "+file);
			// Removing the last accessor closes the file and, unless it is still marked attached,
			// removes it from the system table.
			if ((head = x.chain)==null)
				remove();
			return true;
			}
		else

			{
			// An accessor not found in the chain leaves the list unchanged.
			for (p=head; p!=null && p.chain!=x;p=p.chain);
			if (p!=null)
				p.chain = x.chain;
			return true;
			}
		}
	protected void 		removePage(DBPage p) throws DBException
		{
		if (p!=null)
			{
			// This is the last user, so the page is written if dirty and dropped from the cache
			// before the count falls.
			if (p.ref<=1)
				{
				cleanPage(p);
				pages.remove(p);
				}
			p.ref--;
			}
		else if (file==null) // no page: only verify the file is open
			exceptionClosed();
		}
	public synchronized void removePage(DBTableFile t) throws DBException
		{
		removePage(t.page);
		t.page = null;
		}
	/**
		Set file attach marker internally.
	*/
	public void 		setAttach()
		{
		attach++;
		}
	/**
	Set the end of file pointer for the given file based on the given sequence sent.
	*/
	synchronized void 	setEof(long r)
		{
		// The end-of-file pointer only moves forward.
		if (r>eofPtr)
			eofPtr = r;
		}
	/**
	This method keeps a mirror of the physical file size so the known size can be read before reading from disk.
	*/
	protected void 		setHighWater(long l)
		{
		// The mark is rounded up to the next block boundary strictly above l: 1000 gives 1024,
		// 1024 gives 1536 with blkLen 512.
		highWater = (l+blkLen) / blkLen * blkLen;
		}
	/**
	Set the high water mark of this file for the given session context.
	*/
	synchronized void	setHighWater(long l, int i)
		{
		// Offsets below the mark add to the record count, offsets within one block past it raise
		// the mark, and anything further is ignored.
		if (l<highWater+blkLen)
			if (l<highWater)
				recCount += i;
			else
				setHighWater(l);
		}
	public String toString()
		{	return "<"+highWater+","+recCount+","+eofPtr+","+totalAccessors+"> "+impl;	}
	/**
	This method takes care of directly moving a file pointer and then writing the expected information to the given OS file.
	*/
	protected void 		write(byte[] b, long l) throws DBException
		{
		DBTransaction.logWrite(this, b, l);
		try
			{
			file.seek(l);
			file.write(b);
			}
		catch (IOException e)
			{	exceptionFile(e);	}
		}
	}
