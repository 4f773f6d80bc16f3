package COM.RalbeTo.DBSystem;

/**
 * A file of variable blocks (DBPageVariable): fixed records and variable data share the blocks.
 * Blocks with free space are kept on free lists by size class, their heads in the header at
 * HDR_FREE. Long values go to the object file, if the table has one.
 */
public class DBFileVariable extends DBFileHeader implements DBAccessor {
	public int preSize = DBPageVariable.SIZE;
	public int minBottom;
	public DBFileObject objFile = null;

	public DBFileVariable() {
	}

	public DBFileVariable(DBImpl impl, int hdrLen) {
		super(impl,hdrLen==HDR_SIZE ? TYPE_VARIABLE_TABLE : TYPE_VARIABLE_INDEX,DBFileObject.objPower,hdrLen);
		setup();
	}

	public void init(Object[] parms) {
		int hdrLen = parms.length>1 ? ((Number)parms[1]).intValue() : HDR_SIZE;
		super.init(new Object[] {parms[0], new Short(hdrLen==HDR_SIZE ? TYPE_VARIABLE_TABLE : TYPE_VARIABLE_INDEX), DBFileObject.objPower, new Integer(hdrLen)});
		setup();
	}

	protected void setup() {
		DBMetaVariable meta = (DBMetaVariable)impl.getMeta();
		recLen = meta.recl;
		varCount = meta.varCount;
		recAlloc = meta.recAlloc;
		minBottom = preSize+recLen;
		if (meta.metaObject!=null && impl instanceof DBImplVariable) {
			objFileName = ((DBImplVariable)impl).getObjFile();
			objDataSpace = meta.metaObject.fileDataSpace;
			objBaseName = meta.metaObject.fileName;
		}
	}

	public DBAccessor getAccessor() {
		return this;
	}

	public DBResource getResource() {
		return objFile;
	}

	public void setResource(DBResource res) {
		objFile = (DBFileObject)res;
	}

	protected DBPage newPage() {
		return new DBPageVariable(this);
	}

	/**
	 * Opens the file and, with it, its object file.
	 */
	public synchronized void open(DBStnt stnt, int newMode) throws DBException {
		super.open(stnt,newMode);
		if (objFileName!=null) {
			if (objFile==null) {
				DBSystem.attach(stnt,((DBImplVariable)impl).getObjImpl(),this);
			}
			objFile.open(stnt,newMode);
		}
	}

	public void remove() throws DBException {
		try {
			super.remove();
		} finally {
			if (objFile!=null && attach==0) {
				objFile.removeFile(this);
			}
		}
	}

	/**
	 * Appends an empty block; a table given takes it as its page.
	 */
	public synchronized DBPage appendPage(DBTableFile tab) throws DBException {
		exceptionClosed();
		long blk = last()+1;
		lastBlk = blk;
		DBPageVariable page = (DBPageVariable)newPage(blk);
		page.format(preSize);
		if (tab!=null) {
			removePage(tab.page);
			tab.page = page;
		}
		return page;
	}

	/**
	 * @return the free list the block is on, or -1
	 */
	public int pageIndex(DBPage page) {
		return Value.getInt(page.data,DBPageVariable.LIST)-1;
	}

	/**
	 * Moves the block from free list posn (-1: none) to the list of its free bytes.
	 */
	public synchronized void rechain(DBPage page, int posn) throws DBException {
		int free = Value.getInt(page.data,DBPageVariable.FREE);
		int to = free>0 ? requestIndex(free) : -1;
		if (to>=0 && powerTab[to]>free) {
			to--;
		}
		if (to==posn) {
			return;
		}
		if (posn>=0) {
			long next = Value.getLong(page.data,DBPageVariable.CHAIN);
			long cur = Value.getLong(hdr,HDR_FREE+8*posn);
			if (cur==page.blkPtr) {
				Value.putLong(next,hdr,HDR_FREE+8*posn);
			} else {
				while (cur>0) {
					DBPage p = newPage(cur);
					cur = Value.getLong(p.data,DBPageVariable.CHAIN);
					if (cur==page.blkPtr) {
						Value.putLong(next,p.data,DBPageVariable.CHAIN);
						p.update();
						cur = 0;
					}
					removePage(p);
				}
			}
		}
		if (to>=0) {
			Value.putLong(Value.getLong(hdr,HDR_FREE+8*to),page.data,DBPageVariable.CHAIN);
			Value.putLong(page.blkPtr,hdr,HDR_FREE+8*to);
		} else {
			Value.putLong(0L,page.data,DBPageVariable.CHAIN);
		}
		Value.putInt(to+1,page.data,DBPageVariable.LIST);
		page.update();
		hdrDirty = true;
	}

	/**
	 * Puts every block on the free list of its free bytes anew: after a crash the lists in the
	 * header may be older than the blocks.
	 */
	public synchronized void relist() throws DBException {
		Value.clear(hdr,HDR_FREE,8*powerTab.length);
		for (long blk=1; blk<=last(); blk++) {
			DBPage page = newPage(blk);
			Value.putInt(0,page.data,DBPageVariable.LIST);
			page.update();
			rechain(page,-1);
			removePage(page);
		}
	}

	/**
	 * A block with at least need free bytes, from the free lists or appended. The caller removes
	 * the page.
	 */
	protected DBPageVariable findPage(int need) throws DBException {
		for (int i=requestIndex(need); i<powerTab.length; i++) {
			long blk = Value.getLong(hdr,HDR_FREE+8*i);
			if (blk>0) {
				return (DBPageVariable)newPage(blk);
			}
		}
		return (DBPageVariable)appendPage(null);
	}

	/**
	 * Stores b in the variable data of a block and its locator (kind 1, block, offset, length)
	 * at loc[off].
	 */
	public synchronized void putVar(byte[] b, byte[] loc, int off) throws DBException {
		exceptionClosed();
		DBPageVariable page = findPage(b.length);
		int posn = pageIndex(page);
		int at = page.takeBottom(b.length);
		Value.move(page.data,at,b,0,b.length);
		rechain(page,posn);
		removePage(page);
		loc[off] = 1;
		Value.putInt((int)page.blkPtr,loc,off+1);
		Value.putShort(at,loc,off+5);
		Value.putShort(b.length,loc,off+7);
	}

	/**
	 * @param off the kind byte of the locator in loc
	 */
	public synchronized byte[] getVar(byte[] loc, int off) throws DBException {
		exceptionClosed();
		DBPage page = newPage(Value.getInt(loc,off+1));
		byte[] b = new byte[Value.getShort(loc,off+7)&0xFFFF];
		Value.move(b,0,page.data,Value.getShort(loc,off+5)&0xFFFF,b.length);
		removePage(page);
		return b;
	}
}
