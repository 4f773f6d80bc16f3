package COM.RalbeTo.DBSystem;

/**
 * A table accessor of a file kept in memory (DBCacheFile). A row tag is the logical pointer of the
 * cache row (1 for the first); a column is named by its displacement, or by its number when the
 * length given is 0.
 */
public class DBTableCache extends DBTable {
	public DBCacheFile cache = null;
	protected DBCacheRow row = null;
	protected Value[] oldRow = null;	// the values of the row before its first change

	public DBAccessor getAccessor() {
		return this;
	}

	public DBResource getResource() {
		return cache;
	}

	public void setResource(DBResource res) {
		cache = (DBCacheFile)res;
	}

	/**
	 * Attaching loads the file and builds its indexes through the index accessors in head.
	 */
	public void open(int mode) throws DBException {
		if (cache==null) {
			DBMeta[] keys = ((DBMetaVariable)meta).keys;
			for (int i=(keys!=null ? keys.length : 0); --i>=0; ) {
				KeyedAccess acc = head;
				for (; acc!=null && acc.getMeta()!=keys[i]; acc = acc.chain) {}
				if (acc==null) {
					acc = (KeyedAccess)keys[i].makeAccessor(stnt,0);
					acc.chain = head;
					head = acc;
				}
			}
			DBSystem.attach(stnt,impl,this);
		}
		cache.open(mode);
		for (KeyedAccess acc = head; acc!=null; acc = acc.chain) {
			acc.open(stnt,mode);
		}
		DBSystem.statistics.openTable(this,mode);
	}

	public void close() throws DBException {
		if (cache!=null) {
			reset();
			cache.closeTable(this);
			DBSystem.statistics.closeTable(this);
		}
	}

	public void remove() throws DBException {
		try {
			super.remove();
		} finally {
			if (cache!=null) {
				DBCacheFile c = cache;
				cache = null;
				c.remove(this);
			}
		}
	}

	protected int col(int disp, int len) {
		if (len==0) {
			return disp;
		}
		KeyDescr[] cols = ((DBMetaVariable)meta).cols;
		for (int i=0; i<cols.length; i++) {
			if (cols[i].disp==disp) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A locking read of an empty row takes its lock first, so it waits for the end of another's
	 * delete of the row.
	 * @return 0, 1 for no row, 2 past the end, or the lock status
	 */
	public int fetchBase(long tag, boolean lock) throws DBException {
		DBCacheRow r = cache.fetch(tag);
		if (r==null) {
			return 2;
		}
		if (r.isEmpty() && !lock) {
			return 1;
		}
		this.tag = tag;
		row = r;
		oldRow = null;
		int rc = lock ? stnt.session.lock(this,DBSession.LOCK_READ) : 0;
		// a lock that waited for another's end may find its insert rolled back or its delete committed
		return rc==0 && r.isEmpty() ? 1 : rc;
	}

	public int fetchNext(boolean lock) throws DBException {
		int rc;
		for (long l = tag+1; ; l++) {
			DBCacheRow r = cache.fetch(l);
			if (r==null) {
				reset();
				return 2;
			}
			if ((!r.isEmpty() || lock) && (rc = fetchBase(l,lock))!=1) {
				return rc;
			}
		}
	}

	public int reset() throws DBException {
		tag = 0;
		row = null;
		oldRow = null;
		return 0;
	}

	/**
	 * Takes a new row, its columns null; insertBase makes it live.
	 */
	public int appendBase(boolean lock) throws DBException {
		row = cache.append(0L);
		KeyDescr[] cols = ((DBMetaVariable)meta).cols;
		for (int i=0; i<cols.length; i++) {
			row.buffer[i] = new ValueDescr(cols[i].type,(byte)1);
		}
		tag = row.logPtr;
		oldRow = null;
		return lock ? stnt.session.lock(this,DBSession.LOCK_INSERT) : 0;
	}

	/**
	 * Makes the appended row live and adds it to every index; on a failure it is dropped again.
	 * @return 0, or the status of the failing index
	 */
	public int insertBase() throws DBException {
		row.update();
		int rc = 0;
		KeyedAccess acc;
		for (acc = head; acc!=null && (rc = acc.add(this,tag))==0; acc = acc.chain) {}
		if (rc!=0) {
			for (KeyedAccess done = head; done!=acc; done = done.chain) {
				done.purge(this,tag);
			}
			row.purge();
		} else {
			cache.updated = true;
			DBSystem.statistics.insertRow(this,0);
		}
		return rc;
	}

	/**
	 * The keys leave the indexes with the old values and return with the new ones. On a failure
	 * the new keys leave the indexes they reached and the row returns to its old values and keys.
	 */
	public int updateBase() throws DBException {
		if (oldRow==null) {
			return 0;
		}
		Value[] newRow = row.buffer.clone(), before = oldRow;
		Value.move(row.buffer,oldRow);
		for (KeyedAccess acc = head; acc!=null; acc = acc.chain) {
			acc.purge(this,tag);
		}
		Value.move(row.buffer,newRow);
		row.update();
		oldRow = null;
		cache.updated = true;
		int rc = 0;
		KeyedAccess acc;
		for (acc = head; acc!=null && (rc = acc.add(this,tag))==0; acc = acc.chain) {}
		if (rc!=0) {
			for (KeyedAccess done = head; done!=acc; done = done.chain) {
				done.purge(this,tag);
			}
			Value.move(row.buffer,before);
			row.update();
			for (acc = head; acc!=null; acc = acc.chain) {
				acc.add(this,tag);
			}
		}
		DBSystem.statistics.updateRow(this,0);
		return rc;
	}

	public int purgeBase() throws DBException {
		for (KeyedAccess acc = head; acc!=null; acc = acc.chain) {
			acc.purge(this,tag);
		}
		row.purge();
		cache.updated = true;
		DBSystem.statistics.purgeRow(this,0);
		return 0;
	}

	/**
	 * @return the values of the current row, as a rollback puts them back (restore)
	 */
	public Value[] image() {
		return row.buffer.clone();
	}

	/**
	 * Puts back a row for a rollback: its values (null for a row the transaction inserted), with
	 * its keys.
	 */
	public void restore(long tag, Value[] old) throws DBException {
		row = cache.fetch(tag);
		this.tag = tag;
		oldRow = null;
		if (!row.isEmpty()) {
			for (KeyedAccess acc = head; acc!=null; acc = acc.chain) {
				acc.purge(this,tag);
			}
		}
		if (old==null) {
			row.purge();
		} else {
			Value.move(row.buffer,old);
			row.update();
			for (KeyedAccess acc = head; acc!=null; acc = acc.chain) {
				acc.add(this,tag);
			}
		}
		cache.updated = true;
	}

	public Value getValue(byte type, int disp, int len) {
		int i = col(disp,len);
		return row==null || i<0 ? new ValueDescr(type,(byte)4) : row.getValue(stnt.session,type,i,0);
	}

	public Value getValue(byte type, int disp, int len, boolean isFirst) {
		return getValue(type,disp,len);
	}

	/**
	 * An object value given as bytes is kept behind a locator of its own.
	 */
	public void putValue(Value v, int disp, int len) {
		if (oldRow==null && !row.isEmpty()) {
			oldRow = row.buffer.clone();
		}
		if (v.getType()==2 && v.getMark()==0 && ((ValueDescr)v).obj instanceof byte[]) {
			v = new ValueDescr((byte)2,(byte)0,new DBObjLocator(stnt.session,(byte[])((ValueDescr)v).obj));
		}
		row.putValue(v,col(disp,len),0);
	}

	public void putValue(Value v, int disp, int len, boolean isFirst) {
		putValue(v,disp,len);
	}
}
