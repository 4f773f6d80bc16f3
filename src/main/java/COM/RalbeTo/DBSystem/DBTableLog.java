package COM.RalbeTo.DBSystem;

/**
 * The accessor of one log chain on a DBFileLog. Pages are addressed by pointers that count from 1
 * (block pointer - 1 is the block); a page has link@1, prev@9, the byte count of its records @17,
 * gen@25 and flag@33, and records from 34 on.
 */
public class DBTableLog extends DBTableFile implements DBBlockStream {
	public long gen = 0;
	public long curPtr = 0;
	public long beginLog = 0;
	public long beginLogIndex = 0;
	public int beginLogOffset = 0;
	public long logEnd = 0;
	protected long readPtr = 0;
	protected long savePtr = 0;

	public void open(int mode) throws DBException {
		super.open(mode);
	}

	/**
	 * @return the number of pages of the file, counting those taken but not yet written
	 */
	protected long pages() throws DBException {
		file.exceptionClosed();
		try {
			return Math.max(file.file.length()/blkLen,file.eofPtr);
		} catch (java.io.IOException e) {
			file.exceptionFile(e);
			return 0;
		}
	}

	/**
	 * Takes a new page at the end of the file.
	 */
	public int appendBase(boolean lock) throws DBException {
		synchronized (file) {
			long p = pages()+1;
			file.setEof(p);
			file.newPage(this,p-1);
			curPtr = p;
		}
		return 0;
	}

	public int fetchBase(long ptr, boolean lock) throws DBException {
		synchronized (file) {
			if (ptr<=0 || ptr>pages()) {
				return 2;
			}
			file.newPage(this,ptr-1);
		}
		curPtr = ptr;
		return 0;
	}

	/**
	 * Follows the link to the next page.
	 */
	public int fetchNext(boolean lock) throws DBException {
		return fetchBase(page!=null ? Value.getLong(page.data,1) : beginLog,lock);
	}

	public int updateBase() throws DBException {
		page.update();
		return 0;
	}

	public int insertBase() throws DBException {
		return updateBase();
	}

	public int purgeBase() throws DBException {
		throw new DBException(DBException.DBENGINEERROR,getName()+": log pages are freed by stopLog");
	}

	public byte[] getBuffer() {
		return page.data;
	}

	public byte[] putBuffer() {
		page.update();
		return page.data;
	}

	public void tracel(String s) {
		stnt.session.tracel(1,0,s);
	}

	public Value getValue(byte type, int disp, int len) {
		return new ValueDescr(type,page.data,disp,len);
	}

	public Value getValue(byte type, int disp, int len, boolean isFirst) {
		return getValue(type,disp,len);
	}

	public void putValue(Value v, int disp, int len) {
		v.toBytes(putBuffer(),disp,len);
	}

	public void putValue(Value v, int disp, int len, boolean isFirst) {
		putValue(v,disp,len);
	}

	/**
	 * The next getNextRead reads the chain from its page ptr.
	 */
	public void setRead(long ptr) {
		beginLog = ptr;
		readPtr = 0;
	}

	public byte[] getNextRead() throws DBException {
		long p = readPtr==0 ? beginLog : Value.getLong(page.data,1);
		return fetchBase(readPtr = p,false)==0 ? page.data : null;
	}

	public byte[] getPriorRead() throws DBException {
		return fetchBase(readPtr = Value.getLong(page.data,9),false)==0 ? page.data : null;
	}

	public byte[] getNextWrite(long ptr) throws DBException {
		return fetchBase(readPtr = ptr,false)==0 ? putBuffer() : null;
	}

	public void saveNextRead() {
		savePtr = readPtr;
	}

	public byte[] restoreNextRead() throws DBException {
		return fetchBase(readPtr = savePtr,false)==0 ? page.data : null;
	}

	public byte[] restorePriorRead() throws DBException {
		return restoreNextRead()!=null ? getPriorRead() : null;
	}

	public byte[] restoreNextWrite() throws DBException {
		return getNextWrite(savePtr);
	}
}
