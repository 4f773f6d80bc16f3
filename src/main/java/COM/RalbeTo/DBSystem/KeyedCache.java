package COM.RalbeTo.DBSystem;

import java.util.Vector;

/**
 * An accessor of an index kept in memory (DBCacheTree), with the status codes of KeyedNdx: 0 found,
 * 1 row gone, 2 end, 3 past the key, 4 duplicate. Entries are ordered by key, then by tag.
 */
public class KeyedCache extends KeyedAccess implements Loadable {
	protected DBMetaKeyed meta;
	protected DBCacheTree tree = null;
	protected DBCacheRowTree cur = null;
	protected int pos = -1;
	protected int disp;
	protected Vector stack = null;

	public void init(Object[] parm) {
		meta = (DBMetaKeyed)parm[0];
		super.init(new Object[] {meta.keyExp,new Integer(meta.scount),new Integer((meta.keyedMode&MASK)|SORTED)});
	}

	public void open(DBStnt stnt, int mode) throws DBException {
		if (tree==null) {
			DBSystem.attach(stnt,new DBImplVariable(stnt,stnt.session.getDataSpace(meta.fileDataSpace,meta.id.typeTab),meta,null,null),this);
		}
		tree.open(mode);
	}

	public void setResource(DBResource res) {
		tree = (DBCacheTree)res;
	}

	public DBResource getResource() {
		return tree;
	}

	public DBMeta getMeta() {
		return meta;
	}

	public String getName() {
		return meta.fileName;
	}

	public void remove() throws DBException {
		if (tree!=null) {
			tree.remove(this);
			tree = null;
		}
	}

	public void close() throws DBException {
		cur = null;
		pos = -1;
	}

	public void reset() {
		stack = null;
	}

	public long tag() {
		return cur!=null ? cur.logPtr : 0L;
	}

	public int getDisp(int col) {
		return col;
	}

	/**
	 * @return the key column at disp within the key (the widths of the columns before it)
	 */
	protected int col(int disp) {
		for (int i=0, d=0; i<count; d += keyExp[i++].len) {
			if (d==disp) {
				return i;
			}
		}
		return -1;
	}

	public Value getValue(byte type, int disp, int len) {
		int i = col(disp);
		return cur==null || i<0 ? new ValueDescr(type,(byte)4) : cur.getValue(type,i,0);
	}

	public Value getValue(byte type, int disp, int len, boolean isFirst) {
		if (isFirst) {
			this.disp = 0;
		}
		return cur==null ? new ValueDescr(type,(byte)4) : cur.getValue(type,this.disp++,0);
	}

	public void putValue(Value v, int disp, int len) {
		cur.putValue(v,col(disp),0);
	}

	public void putValue(Value v, int disp, int len, boolean isFirst) {
		if (isFirst) {
			this.disp = 0;
		}
		cur.putValue(v,this.disp++,0);
	}

	/**
	 * @return the first position whose entry is not below the key of buf over size columns and
	 * tag (equal keys are ordered by tag), or with after the first one above them
	 */
	protected int lower(Bufferable buf, int size, long tag, boolean after) {
		DBCacheRowTree keep = cur;
		int lo = 0;
		for (int hi = tree.rows.size(); lo<hi; ) {
			int mid = (lo+hi)/2;
			cur = (DBCacheRowTree)tree.rows.elementAt(mid);
			int c = compare(this,buf,size);
			if ((c&0x11)!=0 || ((c&0x22)!=0 && (cur.logPtr<tag || (after && cur.logPtr==tag)))) {
				lo = mid+1;
			} else {
				hi = mid;
			}
		}
		cur = keep;
		return lo;
	}

	/**
	 * Finds the current entry again after the index changed; when it is gone, the position is
	 * before the entries above it (so an entry stored again for the same row is not met twice).
	 */
	protected void relocate() {
		if (cur!=null && (pos<0 || pos>=tree.rows.size() || tree.rows.elementAt(pos)!=cur)) {
			pos = tree.rows.indexOf(cur);
			if (pos<0) {
				ValueBuffer key = new ValueBuffer(0);
				key.buffer = cur.buffer;
				pos = lower(key,count,cur.logPtr,true)-1;
			}
		}
	}

	protected int find(Bufferable buf, int size) {
		synchronized (tree) {
			pos = lower(buf,size,0L,false);
			if (pos>=tree.rows.size()) {
				cur = null;
				return 2;
			}
			cur = (DBCacheRowTree)tree.rows.elementAt(pos);
			return (compare(this,buf,size)&0x22)!=0 ? 0 : 3;
		}
	}

	public int find(boolean lock, int size) throws DBException {
		return find(save,size);
	}

	public int next(boolean lock) throws DBException {
		synchronized (tree) {
			relocate();
			if (++pos<tree.rows.size()) {
				cur = (DBCacheRowTree)tree.rows.elementAt(pos);
				return 0;
			}
			pos = tree.rows.size();
			cur = null;
			return 2;
		}
	}

	/**
	 * Reads the row of the current entry; 1 if it no longer carries the key.
	 */
	protected int fetch(DBTable tab, boolean lock) throws DBException {
		int rc = 0;
		if (tab!=null && (rc = tab.fetchBase(tag(),lock))==0 && (compare(tab,this,lcount)&0x22)==0) {
			rc = 1;
		}
		return rc;
	}

	protected int check(int rc) {
		return (rc==0 && (compare(save,this,lcount)&~0x22)!=0) ? 3 : rc;
	}

	public int next(DBTable tab, boolean lock) throws DBException {
		int rc;
		while ((rc = next(false))==0 && (rc = fetch(tab,lock))==1) {}
		return rc;
	}

	public int first(DBTable tab, boolean lock) throws DBException {
		cur = null;
		pos = -1;
		return next(tab,lock);
	}

	public int getKey(ValueStack stack, DBTable tab, boolean lock) throws DBException {
		store(stack,save,lcount);
		int rc = find(save,lcount);
		if (rc==0 || rc==3) {
			rc = fetch(tab,lock);
			if (rc==1) {
				rc = next(tab,lock);
			}
			rc = check(rc);
		}
		return rc;
	}

	public boolean findOther(long rowid) throws DBException {
		int rc = find(save,count);
		while (rc==0 && rowid!=0L && rowid==tag()) {
			rc = check(next(false));
		}
		return rc==0;
	}

	/**
	 * Adds the key of the row buf under tag.
	 * @return 0, or 4 when a unique index holds the key already
	 */
	public int add(Bufferable buf, long tag) throws DBException {
		DBCacheRowTree e = new DBCacheRowTree(tree,tag,null);
		for (int i=0; i<count; i++) {
			KeyDescr k = keyExp[i];
			e.putValue(buf.getValue(k.type,k.disp,k.len,i==0),i,0);
		}
		e.update();
		synchronized (tree) {
			int at = lower(buf,count,(meta.keyedMode&UNIQUE)!=0 ? 0L : tag,false);
			if ((meta.keyedMode&UNIQUE)!=0 && at<tree.rows.size()) {
				DBCacheRowTree keep = cur;
				cur = (DBCacheRowTree)tree.rows.elementAt(at);
				boolean dup = (compare(this,buf,count)&0x22)!=0;
				cur = keep;
				if (dup) {
					return DBException.DBDUPLICATE;
				}
			}
			tree.rows.insertElementAt(e,at);
		}
		return 0;
	}

	/**
	 * Positions on the entry of the key of buf and tag.
	 */
	public int forUpdate(Bufferable buf, long tag) throws DBException {
		synchronized (tree) {
			int rc = find(buf,count);
			while (rc==0 && tag()!=tag) {
				if ((rc = next(false))==0 && (compare(this,buf,count)&0x22)==0) {
					rc = 3;
				}
			}
			return rc;
		}
	}

	public int purge() throws DBException {
		synchronized (tree) {
			relocate();
			if (cur==null || pos<0) {
				return 1;
			}
			tree.rows.removeElementAt(pos);
			pos--;
			return 0;
		}
	}

	public int purge(Bufferable buf, long tag) throws DBException {
		int rc = forUpdate(buf,tag);
		return rc==0 ? purge() : rc;
	}

	public void push() {
		if (stack==null) {
			stack = new Vector();
		}
		stack.addElement(new Object[] {cur,new Integer(pos)});
	}

	public boolean pop(DBTable tab, boolean lock) throws DBException {
		if (stack==null || stack.isEmpty()) {
			return false;
		}
		Object[] o = (Object[])stack.lastElement();
		stack.removeElementAt(stack.size()-1);
		cur = (DBCacheRowTree)o[0];
		pos = ((Integer)o[1]).intValue();
		fetch(tab,lock);
		return true;
	}

	public String toString() {
		return "KeyedCache:"+getName();
	}
}
