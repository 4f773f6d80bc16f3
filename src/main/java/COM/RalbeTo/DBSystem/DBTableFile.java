package COM.RalbeTo.DBSystem;

/**
 * A table accessor of a block file: it holds one page of the file at a time. A row tag is the
 * byte address of the row, block * blkLen + offset; a tag of a whole block has offset 0.
 */
public abstract class DBTableFile extends DBTable {
	public DBFile file = null;
	public DBTableFile chain = null;
	public DBPage page = null;
	protected int rowOff = 0;

	public DBAccessor getAccessor() {
		return this;
	}

	public DBResource getResource() {
		return file;
	}

	public void setResource(DBResource res) {
		file = (DBFile)res;
	}

	public boolean exists() {
		return file!=null ? file.exists() : super.exists();
	}

	public void open(int mode) throws DBException {
		if (file==null) {
			DBSystem.attach(stnt,impl,this);
		}
		file.open(stnt,mode);
		DBSystem.statistics.openTable(this,mode);
	}

	public void close() throws DBException {
		if (file!=null) {
			reset();
			file.closeTable(this);
			DBSystem.statistics.closeTable(this);
		}
	}

	/**
	 * Reads the block of the tag; a row tag must name a live row (else 1). A locking read of a
	 * slot not live takes its lock first, so it waits for the end of another's delete of the row.
	 * @return 0, 1 for no row, 2 past the end of the file, or the lock status
	 */
	public int fetchBase(long tag, boolean lock) throws DBException {
		long blk = tag/blkLen;
		if (blk<=0 || blk>file.last()) {
			return 2;
		}
		file.newPage(this,blk);
		int off = (int)(tag%blkLen);
		if (off!=0 && page.data[off]!=64 && !lock) {
			return 1;
		}
		this.tag = tag;
		rowOff = off;
		int rc = lock ? stnt.session.lock(this,DBSession.LOCK_READ) : 0;
		// a lock that waited for another's end may find its insert rolled back or its delete committed
		return rc==0 && off!=0 && page.data[off]!=64 ? 1 : rc;
	}

	public int reset() throws DBException {
		tag = 0;
		rowOff = 0;
		if (file!=null) {
			file.removePage(this);
		}
		return 0;
	}

	public void mark(long sequence) throws DBException {
		if (stnt.session.transaction!=null) {
			stnt.session.transaction.open();
		}
		file.markPage(this,sequence,stnt.session);
	}

	public void remove() throws DBException {
		try {
			super.remove();
		} finally {
			if (file!=null) {
				DBFile f = file;
				file = null;
				f.remove(this);
			}
		}
	}
}
