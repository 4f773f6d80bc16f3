/*
 * Maintains a multi-level index whose blocks belong to a DBTableVariable; each block is copied
 * into the local data array and read through a current slot (recPtr, offset). Searches descend
 * from the root through find and node, following child pointers or right links, and scans use next
 * to walk live entries across block links, with fetch matching each entry to its row. Inserts go
 * through scan into insert, which splits a full block and recursively inserts a separator one
 * level up. An entry holds a marker byte, an 8-byte tag and the key columns, and purging zeroes
 * the tag but keeps the key. A slot can only be read after node has loaded a block.
 */
package COM.RalbeTo.DBSystem;

public class KeyedNdx extends KeyedSortable implements Loadable {
	
	/**
	 * Both flags sit above the MASK that init applies, so they never reach the superclass
	 * mode.
	 */
	public static final int VERIFY=0x100000;
	public static final int DELAY=0x200000;
	
	/**
	 * Sortable chained to this index, exchanged through putLink and getLink.
	 */
	public Sortable link=null;
	public DBTableVariable tab;
	
	protected DBMetaKeyed meta=null;
	protected DBFileIndex file=null;
	/**
	 * Full keyed mode taken from the meta, including any bits above MASK that init keeps out of
	 * the superclass.
	 */
	protected int mode;
	/**
	 * Local copy of the current block, blkLen bytes. Header fields are an int at 1 (record count),
	 * an int at 5 (free-slot count), an int at 9 (byte limit), an int at 17, the link flag at 29,
	 * the level at 30 and a link at 34; entries start at preSize.
	 */
	protected byte[] data;
	/**
	 * Block number last passed to node.
	 */
	protected long curPtr;
	/**
	 * Current slot in data; node sets it to -1 so that the next advance starts at slot 0.
	 */
	protected int recPtr=-1;
	protected int offset;
	/**
	 * Running column offset for the sequential getValue and putValue overloads.
	 */
	protected int disp;
	protected int blkLen;
	protected int recLen;
	protected int preSize;
	/**
	 * Saved block buffers and positions for push and pop; created on the first push.
	 */
	protected ArrayStack stack=null;
	
	public int add(Bufferable buf, long recPtr) throws DBException {
		// Leaf-level insert with locking; the table is reset after the insert whatever the result.
		int rc=insert(buf,recPtr,1,true);
		tab.reset();
		return rc;
	}
	
	protected void attach(DBStnt stnt) throws DBException {
		// Registers only while no file is bound; the meta object's data space is passed only when
		// a meta object exists.
		if (file==null) {
			DBSystem.attach(stnt
				,new DBImplVariable(
					stnt
					,stnt.session.getDataSpace(meta.fileDataSpace,meta.id.typeTab)
					,meta
					,(meta.metaObject!=null)?stnt.session.getDataSpace(meta.metaObject.fileDataSpace,meta.metaObject.id.typeTab):null
					,meta.metaObject
				)
				,this
			);
		}
	}
	
	public int build(ValueStack stack, long rec) throws DBException {
		int rc=0;
		// A zero row pointer adds nothing and returns 0.
		if (rec!=0L) {
			store(stack,save,count);
			rc = insert(save,rec,1,false);
		}
		return rc;
	}
	
    protected int check(int rc) {
		// A success becomes 3 when the current entry differs from save over lcount columns in any
		// bit besides 0x22; rc values other than 0 pass through unchanged.
		return (rc==0 && (compare(save,this,lcount)&~0x22)!=0)?3:rc;
	}
	
	public void close() throws DBException {
		tab.close();
	}
	
	protected void copy(Bufferable buf) throws DBException {
		// Key columns start after the marker byte and the 8-byte tag.
		int off=offset+1+8;
		for (int i=0; i<count; i++) {
			ColDescr ce = keyExp[i];
			Value v = buf.getValue(ce.type,ce.disp,ce.len,i==0);
			// Types 2, 69 and 70 are written through the table's locator handling; every other
			// type is written as raw bytes of the column length.
			switch (ce.type) {
				case 2:
				case 69:
				case 70:
					tab.putLocator(v,tab.page.data,off);
					break;
				default:
					v.toBytes(tab.page.data,off,ce.len);
					break;
			}
			off+=ce.len;
		}
		tab.page.update();
	}
	
	public void delete(DBStnt stnt) throws DBException {
		// The resource is released and then re-attached, so the delete runs on a freshly bound
		// file.
		remove();
		attach(stnt);
		if (file.objFileName!=null) {
			DBFile.delete(file.objFileName);
		}
		tab.delete();
		DBSystem.remove(this);
	}
	
	/**
	 * Delete lobs
	 */
	public int dropData(DBStnt stnt) throws DBException {
		int rc=0;
		// Only an index with a meta object is walked; otherwise 0 is returned at once.
		if (meta.metaObject!=null) {
			open(stnt,2);
			synchronized (file) {
				long blkPtr=file.getRoot();
				int keyCount=keyExp.length;
loop:				while (blkPtr>0L) {
					try {
						int nodeRc=node(blkPtr,true);
						if (nodeRc!=0) {
							rc=nodeRc;
							break loop;
						}
						// descend to the leftmost block of the next level
						blkPtr=(Value.getInt(data,30)>1)?Value.getLong(data,preSize+1):0L;
						for (;;) {
							boolean update=false;
							int recCount=Value.getInt(data,1);
							while (++recPtr<recCount) {
								// Only slots whose marker is 64 are live entries.
								if (data[offset=recPtr*recLen+preSize]==64) {
									int off=offset+1+8;
									for (int i=0; i<keyCount; i++) {
										switch (keyExp[i].type) {
											case 2:
											case 69:
											case 70:
												// A locator column is freed only when its flag byte
												// is 0 and the byte after it is 2.
												if (data[off]==0 && data[off+1]==2) {
													tab.freeLocator(data,off);
													update=true;
												}
												break;
									    }
										off+=keyExp[i].len;
									}
								}
							}
							if (update) {
								tab.page.update(0,data);
							}
							long next=Value.getLong(data,34);
							// A zero flag at 29 means the link at 34 is not a sibling, so the walk
							// of this level ends and the outer loop moves down to the next level.
							if (data[29]==0 || next==0L) {
								continue loop;
							}
							nodeRc=node(next,true);
							if (nodeRc!=0) {
								rc=nodeRc;
								continue loop;
							}
						}
					} catch (DBException e) {
						// The resource is released before the exception is rethrown, and a failure
						// during that release is dropped so the original exception wins.
						try {
							remove();
						} catch (DBException ignore) {}
						throw e;
					}
				}
				remove();
			}
		}
		return rc;
	}
	
	/**
	 * Returns 1 when the entry has no row (tag 0) or when the fetched row's key no longer equals
	 * the entry's key (no 0x22 bit). With a null table the entry alone counts as a hit.
	 */
	protected int fetch(DBTable tab, boolean lock) throws DBException {
		int rc;
		long recPtr=tag();
		if (recPtr==0L) {
			rc = 1;
		} else if (tab==null) {
			rc = 0;
		} else if ((rc = tab.fetchBase(recPtr,lock))==0 && (compare(tab,this,lcount)&0x22)==0) {
			rc = 1;
		}
		return rc;
	}
	
	protected int find(int bufLevel, boolean isUnique, Bufferable buf, int size) throws DBException {
		int rc;
		long blkPtr=file.getRoot();
		int level=file.getTop();
		int blkLevel;
		boolean isBlink;
		do {
			// Blocks are locked only for unique searches, and only once the descent reaches
			// bufLevel or below.
			rc = node(blkPtr,isUnique && level<=bufLevel);
			if (rc!=0) {
				return rc;
			}
			blkLevel=Value.getInt(data,30);
			// The expected level can differ from the stored one; when a lock is needed at that
			// depth, the block is fetched again with locking.
			if (isUnique && blkLevel!=level && blkLevel<=bufLevel) {
				if ((rc = node(blkPtr,true))!=0) {
					return rc;
				}
			}
			level=blkLevel;
			int recCount=Value.getInt(data,1);
			rc = 0x11;
			while (++recPtr<recCount) {
				// The scan stops at the first live entry whose comparison clears the 0x11 bits, so
				// rc keeps the result for that entry.
				if (data[offset=recPtr*recLen+preSize]==64 && ((rc=compare(this,buf,size))&0x11)==0) {
					break;
				}
			}
			// A hit within the block follows that entry's child pointer one level down. Running
			// past the end follows the link at 34, which stays on the same level when flag 29 is
			// set and otherwise goes down a level.
			if (recPtr<recCount) {
				blkPtr=Value.getLong(data,offset+1);
				isBlink=false;
				level--;
			} else {
				blkPtr=Value.getLong(data,34);
				isBlink = data[29]>0;
				if (!isBlink) {
					level--;
				}
			}
		} while ((blkLevel>bufLevel || isBlink) && blkPtr>0L);
		// Maps the final comparison: 0x22 (equal) gives 0, 0x11 still set gives 2, and anything
		// else gives 3.
		return ((rc&0x22)!=0)?0
				   : ((rc&0x11)!=0)?2
				   : 3
				   ;
	}
	
	public int find(boolean lock, int size) throws DBException {
		return find(1,lock,save,size);
	}
	
	/**
	 * Returns true when another entry keyed like save exists. Entries with tag 0 are skipped, as
	 * is the entry whose tag equals recPtr when recPtr is non-zero; codes above 3 raise a
	 * DBException.
	 */
	public boolean findOther(long recPtr) throws DBException {
		int rc=find(false,count);
		while (rc==0 && (tag()==0L || recPtr!=0L && recPtr==tag())) {
			rc=check(next(false));
		}
		if (rc>3) {
			throw new DBException(rc,"");
		}
		return rc==0;
	}
	
	public int first(DBTable tab, boolean lock) throws DBException {
		// Starts at the base block the file reports, then advances to the first entry that has a
		// row.
		int rc=node(file.getBase(),false);
		if (rc!=0) {
			return rc;
		}
		return next(tab,lock);
	}
	
	public int first(ValueStack stack, DBTable tab, boolean lock, int op1, int op2) throws DBException {
		int rc=node(file.getBase(),false);
		if (rc!=0) {
			return rc;
		}
		return next(stack,tab,lock,op1,op2);
	}
	
	public int forUpdate(Bufferable buf, long tag) throws DBException {
		int rc = find(1,true,buf,count);
		if (rc==0 && (mode&UNIQUE)==0) {
			// Without mode bit 1, equal keys may repeat, so walk them until the given tag turns up
			// or the key changes (3: not found).
			while (tag!=tag()) {
				if ((rc=next(true))!=0) {
					break;
				}
				if ((compare(this,buf,count)&0x22)==0) {
					rc=3;
					break;
				}
			}
		}
		return rc;
	}
	
	public DBAccessor getAccessor() {
		return tab;
	}
	
	public int getDisp(int disp) {
		return disp;
	}
	
   public int getKey(ValueStack stack, DBTable tab, boolean lock) throws DBException {
		// Positions at or after the key in save; a result of 3 still fetches, and check then
		// reports 3 if the key found differs.
		store(stack,save,lcount);
		int rc = find(false,lcount);
		if (rc==0 || rc==3) {
			rc = fetch(tab,lock);
			if (rc==1) {
				rc=next(tab,lock);
			}
			rc = check(rc);
		}
		return rc;
	}
	
	public int getKey(ValueStack stack, DBTable tab, boolean lock, int cond, int op1, int op2) throws DBException {
		store(stack,save,lcount);
		int rc=find(false,lcount);
		// For condition 68 with an exact hit, save is pushed back onto the stack and the scan
		// moves on until testCurrent accepts the current entry. The lcount pushed values are
		// popped afterwards.
		if (rc==0 && cond==68) {
			load(stack,save,lcount);
			while ((rc=next(false))==0) {
				if (testCurrent(stack,lcount,cond)) {
					break;
				}
			}
			for (int i=0; i<lcount; i++) {
				stack.pop();
			}
		}
		if (rc==0 || rc==3) {
			// An entry that fails the op1/op2 test ends the search with 3 and nothing is fetched.
			if (testCurrent(stack,op1,op2)) {
				rc=fetch(tab,lock);
				if (rc==1) {
					rc=next(stack,tab,lock,op1,op2);
				}
			} else {
				rc = 3;
			}
		}
		return rc;
	}
	
	public Sortable getLink() {
		return link;
	}
	
	public DBMeta getMeta() {
		return meta;
	}
	
	public String getName() {
		return tab.getName();
	}
	
	public DBResource getResource() {
		return file;
	}
	
	public Value getValue(byte type, int disp, int len) {
		Value v;
		// With no current entry (offset inside the header), a descriptor carrying flag 4 and no
		// data is returned.
		if (offset<preSize) {
			v = new ValueDescr(type,(byte)4);
		} else {
			disp+=1+8;
			disp+=offset;
			switch (type) {
				case 2:
				case 69:
				case 70:
					byte flag=data[disp];
					// A locator object is built only when the flag byte is 0; it reads from the
					// byte after the flag.
					v = new ValueDescr(type,flag,(flag==0)?new DBObjLocator(tab,data,disp+1):null);
					break;
				default:
					v = new ValueDescr(type,data,disp,len);
					break;
			}
		}
		return v;
	}
	
	public Value getValue(byte type, int disp, int len, boolean isFirst) {
		if (isFirst) {
			// The disp argument is ignored here: columns are read in sequence, each one after the
			// last, starting again at 0 on the first column.
			this.disp=0;
		}
		Value v = getValue(type,this.disp,len);
		this.disp+=len;
		return v;
	}
	
	public void init(Object[] parm) {
		meta=(DBMetaKeyed)parm[0];
		mode=meta.keyedMode;
		// Only the MASK bits (the low 20) of the mode pass through, with SORTED always added.
		super.init(new Object[] {meta.keyExp,new Integer(meta.scount),new Integer((mode&MASK)|SORTED)});
		tab=(DBTableVariable)parm[1];
		recLen=tab.recLen;
		blkLen=tab.blkLen;
		preSize=42;
		// Header bytes before the first entry.
		data=new byte[blkLen];
	}
	
	protected int insert(Bufferable buf, long ptr, int bufLevel, boolean lock) throws DBException {
		int rc=0;
	
loop:
		while (rc==0) {
			// A zero from scan means an equal entry exists: at the leaf it is a duplicate while
			// its tag is non-zero, and an entry purged earlier (tag 0) is reused by giving it the
			// new row pointer.
			if ((rc=scan(bufLevel,lock,buf,ptr))==0) {
				if (bufLevel==1) {
					if (tag()>0L) {
						rc=DBException.DBDUPLICATE;
					} else {
						Value.putLong(ptr,tab.page.data,offset+1);
						Value.putLong(ptr,data,offset+1);
						tab.page.update();
						tab.mark(1L);
					}
				}
				break loop;
			}
			if (rc>3) {
				break loop;
			}
			int recCount=Value.getInt(data,1);
			int free=Value.getInt(data,5);
			// A split is needed only when no slot is free and one more record would pass the limit
			// at 9. Example: recLen 20, 5 records, limit 150: 42+6*20=162 > 150.
			if (free==0 && (recCount+1)*recLen+preSize>Value.getInt(data,9)) {
				// block is full: move the upper half into a new block
				int to=recCount/2;
				// With at most one record recCount/2 is 0, so the split point becomes the search
				// position.
				if (to==0) {
					to=recPtr;
				}
				DBPage page=null;
				synchronized (file) {
					page=file.appendPage(null);
					if (new String(page.data, 0, 0, "FirstSQLDat ".length()).equals("FirstSQLDat ")) {
						tab.stnt.session.tracel(0, 0, " **bug 3** at insert "+Long.toHexString(page.blkPtr)+"  "+file.impl);
					}
					Value.move(page.data,preSize,data,to*recLen+preSize,(recCount-to)*recLen);
					// The 13 header bytes from 29 (link flag, level and link) go to the new block,
					// so it inherits the old right link.
					Value.move(page.data,29,data,29,13);
					Value.putInt((recCount-to),page.data,1);
					Value.putInt(Value.getInt(page.data,17)-(recCount-to)*recLen,page.data,17);
					page.update();
					file.removePage(page);
				}
				Value.putInt(to,data,1);
				Value.putInt(Value.getInt(data,17)+(recCount-to)*recLen,data,17);
				// The old block now links sideways to the new one, marked by flag 29.
				data[29]=1;
				Value.getLong(data,34);
				Value.putLong(page.blkPtr,data,34);
				recPtr=to-1;
				offset=recPtr*recLen+preSize;
				Bufferable buf1;
				// The separator is the last key left in the old block, or the inserted key itself
				// when the old block was emptied.
				if (to==0) {
					buf1=buf;
				} else {
					buf1=new ValueBuffer(count);
					move(buf1,this,count);
				}
				if (new String(data, 0, 0, "FirstSQLDat ".length()).equals("FirstSQLDat ")) {
					tab.stnt.session.tracel(0, 0, " **bug 3** at split "+Long.toHexString(tab.page.blkPtr)+"  "+file.impl);
				}
				tab.page.update(0,data);
				tab.mark(1L);
				file.newLevel(bufLevel+1);
				// The separator and the new block's number go one level up. Since rc is 0 after
				// that, the loop then searches again and inserts into whichever half now holds the
				// key.
				rc=insert(buf1,page.blkPtr,bufLevel+1,lock);
			} else {
				int i=0;
				// When the header counts free slots, the first slot whose marker lacks bit 0x80 is
				// used; otherwise a new slot is added at the end.
				if (free>0) {
					while (i<recCount)
						if ((data[preSize+i*recLen]&0x80)==0) {
							break;
						}
						else i++;
				} else {
					i=recCount;
				}
				// A free slot before the position shifts the entries between down by one, and the
				// new entry lands just before recPtr. Example: free slot 2, recPtr 5: 3 moves to 2
				// and 4 to 3, and the entry goes at 4. A slot after the position shifts entries up
				// instead.
				if (i<=recPtr) {
					while (i+1<recPtr) {
						Value.move(data,i*recLen+preSize,data,(i+1)*recLen+preSize,recLen);
						i++;
					}
				} else {
					for (;;) {
						Value.move(data,i*recLen+preSize,data,(i-1)*recLen+preSize,recLen);
						if (--i<=recPtr) {
							break;
						}
					}
				}
				if (free>0) {
					Value.putInt(free-1,data,5);
				} else {
					Value.putInt(++recCount,data,1);
					Value.putInt(Value.getInt(data,17)-recLen,data,17);
				}
				recPtr=i;
				data[offset=recPtr*recLen+preSize]=64;
				int to;
				if (bufLevel==1) {
					to=offset+1;
				} else {
					// Above the leaves, the new entry takes over the child pointer of the entry
					// after it (or of the link at 34 when it is last), and that place receives
					// ptr.
					to=(i+1<recCount)?offset+1+recLen:34;
					Value.putLong(Value.getLong(data,to),data,offset+1);
				}
				Value.putLong(ptr,data,to);
				if (new String(data, 0, 0, "FirstSQLDat ".length()).equals("FirstSQLDat ")) {
					tab.stnt.session.tracel(0, 0, " **bug 3** at shift "+Long.toHexString(tab.page.blkPtr)+"  "+file.impl);
				}
				tab.page.update(0,data);
				// The key columns are written into the page after the block image, then the page
				// is marked updated again.
				copy(buf);
				tab.mark(1L);
				rc=0;
				break loop;
			}
		}
		return rc;
	}
	
	public KeyDescr[] key() {
		return keyExp;
	}
	
	public int next(DBTable tab, boolean lock) throws DBException {
		int rc;
		for (;;) {
			// Entries whose fetch gives 1 (no row, or a row whose key differs) are skipped.
			if ((rc=next(false))==0) {
				rc = fetch(tab,lock);
				if (rc==1) {
					continue;
				}
			}
			break;
		}
		return rc;
	}
	
	public int next(ValueStack stack, DBTable tab, boolean lock, int op1, int op2) throws DBException {
		int rc;
loop:
		for (;;) {
			if ((rc=next(false))!=0) {
				break loop;
			}
			if (!testCurrent(stack,op1,op2)) {
				rc = 3;
				break loop;
			}
			if ((rc=fetch(tab,lock))!=1) {
				break loop;
			}
		}
		return rc;
	}
	
	public int next(boolean lock) throws DBException {
		for (;;) {
			int recCount=Value.getInt(data,1);
			recPtr++;
			// Slots without marker 64 are passed over.
			while (recPtr<recCount && data[offset=recPtr*recLen+preSize]!=64) {
				recPtr++;
			}
			if (recPtr<recCount) {
				return 0;
			}
			// At the end of a block the link at 34 is followed; node resets recPtr, and a zero
			// link ends the scan with 2.
			long blkPtr=Value.getLong(data,34);
			if (blkPtr>0L) {
				int rc=node(blkPtr,lock);
				if (rc!=0) {
					return rc;
				}
			} else {
				return 2;
			}
		}
	}
	
	public boolean nextSort(boolean lock) throws DBException {
		// Passing true restarts from the base block before advancing.
		if (lock) {
			int rc = node(file.getBase(),false);
			if (rc>3) {
				throw new DBException(rc,"");
			}
		}
		return this.next(false)==0;
	}
	
	protected int node(long blkptr, boolean lock) throws DBException {
		int rc;
		// Block numbers must be positive; others are traced and reported as corrupt.
		if (blkptr<=0) {
			tab.stnt.session.tracel(0,0,"node bad blkptr="+blkptr+"  "+this);
			if (tab.stnt.session.debugOut!=null) {
				(new Exception()).printStackTrace(tab.stnt.session.debugOut);
			}
			throw new DBException(DBException.DBCORRUPT,toString());
		}
		DBTable tab=this.tab;
		curPtr=blkptr;
		// Byte address is block number times blkLen; result 0 or 1 loads the block, any other
		// result is returned without touching data.
		switch (rc = tab.fetchBase(blkptr*blkLen,lock)) {
			case 0:
			case 1:
				this.tab.page.fetch(0,data);
				switch (data[0]) {
					case 64:
						break;
					// A block marked 0xFF is only traced and then used.
					case (byte)0xFF:
						this.tab.stnt.session.tracel(0,0,"FF at "+blkptr+" ... "+this);
						break;
					default:
						this.tab.stnt.session.tracel(0,0,"node bad data (" +Value.toHex(data[0],2)+ ") blkptr=" + Long.toHexString(blkptr) + "  "+this);
						if (this.tab.stnt.session.debugOut!=null) {
							(new Exception()).printStackTrace(this.tab.stnt.session.debugOut);
						}
						throw new DBException(DBException.DBCORRUPT,toString());
				}
				recPtr=-1;
				rc = 0;
				break;
		}
		return rc;
	}
	
	public void open(DBStnt stnt, int mode) throws DBException {
		attach(stnt);
		if (!tab.exists()) {
			// A table that does not exist yet is opened in mode 3, whatever mode was asked for.
			mode=3;
		}
		tab.open(mode);
	}
	
	public boolean pop(DBTable tab, boolean lock) throws DBException {
		boolean flag = stack!=null;
		if (flag) {
			// Gives back the current buffer and receives the saved one; a null result means
			// nothing was saved and the position stays.
			Object backup=stack.pop(data);
			flag = backup!=null;
			if (flag) {
				data=(byte[])backup;
				recPtr=stack.getIndex();
				offset=recPtr*recLen+preSize;
				// The row is fetched again for the restored entry; its result is not checked.
				fetch(tab,lock);
			}
		}
		return flag;
	}
	
	public int purge() throws DBException {
		int rc;
		if (recPtr>=0) {
			// Only the tag is cleared, in both the page and the local copy, so the key stays and
			// later scans skip the entry.
			Value.putLong(0,tab.page.data,offset+1);
			Value.putLong(0,data,offset+1);
			if (new String(tab.page.data, 0, 0, "FirstSQLDat ".length()).equals("FirstSQLDat ")) {
				tab.stnt.session.tracel(0, 0, " **bug 3** at insert "+Long.toHexString(tab.page.blkPtr)+"  "+file.impl);
			}
			tab.page.update();
			tab.mark(1L);
			rc =  tab.reset();
		} else {
			rc = 1;
		}
		return rc;
	}
	
	// keep key in delete entry
	public int purge(Bufferable buf, long tag) throws DBException {
		int rc = forUpdate(buf,tag);
		return (rc==0)?purge():rc;
	}
	
	public void push() {
		ArrayStack backup;
		if (stack!=null) {
			backup=stack;
		} else {
			stack=backup=new ArrayStack();
		}
		Object data=backup.push(this.data);
		// A recycled buffer is used when the stack offers one, otherwise a new block-sized array.
		this.data=(data!=null)?(byte[])data:new byte[blkLen];
		stack.set(recPtr,0,null);
	}
	
	public Sortable putLink(Sortable link) {
		Sortable old=this.link;
		this.link=link;
		return old;
	}
	
	public void putValue(Value v, int disp, int len) {
		// Writes to the local copy only; the page is not updated here.
		v.toBytes(data,offset+1+8+disp,len);
	}
	
	public void putValue(Value v, int disp, int len, boolean isFirst) {
		if (isFirst) {
			this.disp=0;
		}
		putValue(v,this.disp,len);
		this.disp+=len;
	}
	
	public void remove() throws DBException {
		tab.remove();
		// Clearing file lets a later attach register again.
		file=null;
	}
	
	public void reset() {
		if (stack!=null) {
			stack.reset();
		}
	}
	
	public void save(Bufferable tuple, Bufferable buf) throws DBException {
		tab.save(tuple,buf,keyExp,count);
	}
	
	protected int scan(int bufLevel, boolean lock, Bufferable buf, long recPtr) throws DBException {
		int rc = find(bufLevel,lock,buf,count);
		// For a non-unique index an equal key is not a hit, so 3 is returned and insert adds a new
		// entry.
		if (rc==0 && bufLevel==1 && (mode&UNIQUE)==0) {
			boolean flag=false;
			long blkPtr=tab.page.blkPtr;
			if (flag) {
				rc=node(blkPtr,lock);
				if (rc==0) {
					for (;;) {
						rc=next(lock);
						if (rc!=0) {
							break;
						}
						int cc=compare(this,buf,count);
						if ((cc&0x33)==0) {
							break;
						}
						if ((cc&0x22)!=0) {
							if (tag()==0L) {
								return 0;
							}
						}
					}
				}
			}
			if (rc==0) {
				rc = 3;
			}
		}
		return rc;
	}
	
	public void setResource(DBResource res) {
		tab.setResource(file=(DBFileIndex)res);
	}
	
	public int size() {
		return lcount;
	}
	
	public void start(DBStnt stnt, int mode) throws DBException {
		this.sortMode=mode;
		// Always opened in mode 3; the passed mode is kept only as the sort mode.
		open(stnt,3);
	}
	
	public void start(DBStnt stnt, int mode, long size, DBResource res) throws DBException {
		start(stnt,mode);
	}
	
	public void stop() throws DBException {
		remove();
	}
	
	public long tag() {
		// At the leaf level this is the row pointer, and above it the child block number.
		return Value.getLong(data,offset+1);
	}
	
	public String toString() {
		return "KeyedNdx:"+getName();
	}
	
}
