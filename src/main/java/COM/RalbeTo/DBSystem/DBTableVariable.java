package COM.RalbeTo.DBSystem;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A table of a variable file. A row is a record of recLen bytes: the status (64 for a live row)
 * and the column slots. A slot of a text or object column (types 2, 69, 70) holds the mark and a
 * DBObjLocator; such values are kept apart until the row is stored.
 */
public class DBTableVariable extends DBTableFile {
	public DBPageObject objPage = null;
	protected Hashtable pending = new Hashtable();
	protected byte[] oldRow = null;	// the stored row before its first change

	public static boolean isLocator(byte type) {
		return type==2 || type==69 || type==70;
	}

	public void open(int mode) throws DBException {
		super.open(mode);
		DBMeta[] keys = ((DBMetaVariable)meta).keys;
		for (int i=(keys!=null ? keys.length : 0); --i>=0; ) {
			if (!exists(head,keys[i])) {
				KeyedAccess acc = (KeyedAccess)keys[i].makeAccessor(stnt,0);
				acc.chain = head;
				head = acc;
				acc.open(stnt,mode);
			}
		}
	}

	private static boolean exists(KeyedAccess acc, DBMeta key) {
		for (; acc!=null && acc.getMeta()!=key; acc = acc.chain) {}
		return acc!=null;
	}

	/**
	 * Takes a new record in a block with room; the row is stored by insertBase.
	 */
	public int appendBase(boolean lock) throws DBException {
		DBFileVariable vf = (DBFileVariable)file;
		pending.clear();
		oldRow = null;
		synchronized (vf) {
			vf.exceptionClosed();
			DBPageVariable p = vf.findPage(recLen);
			int posn = vf.pageIndex(p);
			int off = p.takeRecord(vf.preSize,recLen);
			Value.clear(p.data,off,recLen);
			vf.rechain(p,posn);
			vf.removePage(this);
			page = p;
			rowOff = off;
			tag = p.blkPtr*blkLen+off;
		}
		return lock ? stnt.session.lock(this,DBSession.LOCK_INSERT) : 0;
	}

	/**
	 * Stores the row and adds it to every index. On a failure the row is dropped from the
	 * indexes it reached and marked free.
	 * @return 0, or the status of the failing index (4 for a duplicate key)
	 */
	public int insertBase() throws DBException {
		storePending();
		page.data[rowOff] = 64;
		page.update();
		mark(1L);
		int rc = 0;
		KeyedAccess acc;
		for (acc = head; acc!=null && (rc = acc.add(this,tag))==0; acc = acc.chain) {}
		if (rc!=0) {
			long row = tag;
			for (KeyedAccess done = head; done!=acc; done = done.chain) {
				done.purge(this,row);
			}
			fetchBase(row,false);
			page.data[rowOff] = (byte)0x80;
			page.update();
			mark(1L);
		} else {
			DBSystem.statistics.insertRow(this,0);
		}
		return rc;
	}

	/**
	 * Stores the changes of the current row: its keys leave the indexes with the old values and
	 * return with the new ones. Replaced objects are freed once the keys are in. On a failure the
	 * new keys leave the indexes they reached and the row returns to its old values and keys.
	 * @return 0, or the status of the failing index
	 */
	public int updateBase() throws DBException {
		if (oldRow==null && pending.isEmpty()) {
			return 0;
		}
		byte[] newRow = new byte[recLen], before = new byte[recLen];
		Value.move(newRow,0,page.data,rowOff,recLen);
		Hashtable changed = pending;
		pending = new Hashtable();
		if (oldRow!=null) {
			Value.move(page.data,rowOff,oldRow,0,recLen);
		}
		Value.move(before,0,page.data,rowOff,recLen);
		long row = tag;
		for (KeyedAccess acc = head; acc!=null; acc = acc.chain) {
			acc.purge(this,row);
		}
		fetchBase(row,false);
		Value.move(page.data,rowOff,newRow,0,recLen);
		pending = changed;
		oldRow = null;
		page.update();
		mark(1L);
		int rc = 0;
		KeyedAccess acc;
		for (acc = head; acc!=null && (rc = acc.add(this,row))==0; acc = acc.chain) {}
		if (rc==0) {
			fetchBase(row,false);
			for (Enumeration e = changed.keys(); e.hasMoreElements(); ) {
				int off = rowOff+((Integer)e.nextElement()).intValue();
				freeLocator(page.data,off);
			}
			storePending();
			page.update();
			mark(1L);
		} else {
			for (KeyedAccess done = head; done!=acc; done = done.chain) {
				done.purge(this,row);
			}
			fetchBase(row,false);
			pending.clear();
			Value.move(page.data,rowOff,before,0,recLen);
			page.update();
			mark(1L);
			for (acc = head; acc!=null; acc = acc.chain) {
				acc.add(this,row);
			}
		}
		fetchBase(row,false);
		DBSystem.statistics.updateRow(this,0);
		return rc;
	}

	/**
	 * Drops the current row from the indexes, frees its objects and marks it free.
	 */
	public int purgeBase() throws DBException {
		long row = tag;
		for (KeyedAccess acc = head; acc!=null; acc = acc.chain) {
			acc.purge(this,row);
		}
		fetchBase(row,false);
		KeyDescr[] cols = ((DBMetaVariable)meta).cols;
		for (int i=0; cols!=null && i<cols.length; i++) {
			if (isLocator(cols[i].type)) {
				freeLocator(page.data,rowOff+cols[i].disp);
			}
		}
		page.data[rowOff] = (byte)0x80;
		page.update();
		mark(1L);
		DBSystem.statistics.purgeRow(this,0);
		return 0;
	}

	/**
	 * Puts back a row as it was before a change (old null: the row was inserted), with its keys.
	 */
	public void restore(long row, byte[] old) throws DBException {
		file.newPage(this,row/blkLen);
		tag = row;
		rowOff = (int)(row%blkLen);
		if (page.data[rowOff]==64) {
			for (KeyedAccess acc = head; acc!=null; acc = acc.chain) {
				acc.purge(this,row);
			}
			file.newPage(this,row/blkLen);
		}
		if (old!=null) {
			Value.move(page.data,rowOff,old,0,recLen);
		} else {
			page.data[rowOff] = (byte)0x80;
		}
		page.update();
		mark(1L);
		for (KeyedAccess acc = head; old!=null && old[0]==64 && acc!=null; acc = acc.chain) {
			acc.add(this,row);
		}
		pending.clear();
		oldRow = null;
	}

	protected void storePending() throws DBException {
		for (Enumeration e = pending.keys(); e.hasMoreElements(); ) {
			Integer disp = (Integer)e.nextElement();
			putLocator((Value)pending.get(disp),page.data,rowOff+disp.intValue());
		}
		pending.clear();
	}

	/**
	 * Reads the next live row after the current one.
	 * @return 0, 2 at the end of the file, or the lock status
	 */
	public int fetchNext(boolean lock) throws DBException {
		int preSize = ((DBFileVariable)file).preSize, rc;
		long blk = tag>0 ? tag/blkLen : 1;
		int i = tag>0 ? ((int)(tag%blkLen)-preSize)/recLen+1 : 0;
		for (; blk<=file.last(); blk++, i = 0) {
			file.newPage(this,blk);
			for (int count = Value.getInt(page.data,DBPageVariable.COUNT); i<count; i++) {
				if ((page.data[preSize+i*recLen]==64 || lock) && (rc = fetchBase(blk*blkLen+preSize+i*recLen,lock))!=1) {
					return rc;
				}
			}
		}
		reset();
		return 2;
	}

	public Value getValue(byte type, int disp, int len) {
		Value v = (Value)pending.get(new Integer(disp));
		if (v!=null) {
			return v;
		}
		if (page==null || rowOff==0) {
			return new ValueDescr(type,(byte)4);
		}
		int off = rowOff+disp;
		if (isLocator(type)) {
			byte flag = page.data[off];
			if (flag==0 && page.data[off+1]==0) {
				flag = 1;	// a slot never stored (no locator kind) reads as null
			}
			return new ValueDescr(type,flag,flag==0 ? new DBObjLocator(this,page.data,off+1) : null);
		}
		return new ValueDescr(type,page.data,off,len);
	}

	public Value getValue(byte type, int disp, int len, boolean isFirst) {
		return getValue(type,disp,len);
	}

	public void putValue(Value v, int disp, int len) {
		if (oldRow==null && rowOff>0 && page.data[rowOff]==64) {
			oldRow = new byte[recLen];
			Value.move(oldRow,0,page.data,rowOff,recLen);
		}
		if (isLocator(v.getType())) {
			pending.put(new Integer(disp),v);
		} else {
			v.toBytes(page.data,rowOff+disp,len);
			page.update();
		}
	}

	public void putValue(Value v, int disp, int len, boolean isFirst) {
		putValue(v,disp,len);
	}

	/**
	 * Stores the mark and, for a value, its bytes and locator at data[off]: in the variable data
	 * of the file, or in the object file when long.
	 */
	public void putLocator(Value v, byte[] data, int off) throws DBException {
		Value.clear(data,off,1+DBObjLocator.SIZE);
		if ((data[off] = v.getMark())!=0) {
			return;
		}
		Object o = v.getRaw();
		byte[] b;
		try {
			b = o instanceof byte[] ? (byte[])o : o.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new DBException(DBException.DBENGINEERROR,e.toString());
		}
		DBFileVariable vf = (DBFileVariable)file;
		if (b.length<=blkLen-vf.preSize && (vf.objFile==null || b.length<=blkLen/4)) {
			vf.putVar(b,data,off+1);
		} else if (vf.objFile!=null) {
			long blk = vf.objFile.allocData(this,b.length);
			Value.move(objPage.data,0,b,0,b.length);
			objPage.update();
			data[off+1] = 2;
			Value.putLong(blk,data,off+2);
		} else {
			throw new DBException(DBException.DBDATA_SUBSTR,getName()+": value of "+b.length+" bytes");
		}
	}

	/**
	 * @param loc the kind byte and the locator
	 */
	public byte[] readLocator(byte[] loc) throws DBException {
		DBFileVariable vf = (DBFileVariable)file;
		if (loc[0]==2) {
			vf.objFile.newPage(this,Value.getLong(loc,1));
			return objPage.data.clone();
		}
		return vf.getVar(loc,0);
	}

	/**
	 * Frees an object held at data[off] (mark, kind, block).
	 */
	public void freeLocator(byte[] data, int off) throws DBException {
		DBFileObject of = ((DBFileVariable)file).objFile;
		if (data[off]==0 && data[off+1]==2 && of!=null) {
			of.newPage(this,Value.getLong(data,off+2));
			of.freeData(this);
		}
		data[off] = 1;
	}

	/**
	 * Copies the key values of buf into tuple, reading any value held apart.
	 */
	public void save(Bufferable tuple, Bufferable buf, KeyDescr[] keyExp, int count) throws DBException {
		for (int i=0; i<count; i++) {
			KeyDescr k = keyExp[i];
			Value v = buf.getValue(k.type,k.disp,k.len,i==0);
			if (isLocator(k.type)) {
				v = v.getMark()!=0 ? new ValueDescr(k.type,v.getMark()) : new ValueDescr(k.type,v.getRaw());
			}
			tuple.putValue(v,k.disp,k.len,i==0);
		}
	}

	public void remove() throws DBException {
		try {
			if (objPage!=null && file!=null && ((DBFileVariable)file).objFile!=null) {
				((DBFileVariable)file).objFile.removePage(objPage);
			}
		} finally {
			objPage = null;
			super.remove();
		}
	}
}
