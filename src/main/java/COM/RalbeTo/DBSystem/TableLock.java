package COM.RalbeTo.DBSystem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The row locks of one table, by row tag. Row locks no longer used are dropped when the last
 * holder of the table lock lets go.
 */
public class TableLock extends Hashtable {
	public int ref = 0;
	protected TableHash parent;
	protected long id;

	public TableLock(TableHash parent, long id) {
		this.parent = parent;
		this.id = id;
	}

	public synchronized RowLock findAppend(long row) {
		RowLock r = (RowLock)get(new Long(row));
		if (r==null) {
			put(new Long(row),r = new RowLock(this,row));
		}
		return r;
	}

	public void unlock() {
		synchronized (parent) {
			synchronized (this) {
				if (--ref<=0) {
					Vector unused = new Vector();
					for (Enumeration e = elements(); e.hasMoreElements(); ) {
						RowLock r = (RowLock)e.nextElement();
						if (r.ref<=0 && r.locks.isEmpty()) {
							unused.addElement(r.getId());
						}
					}
					for (int i=0; i<unused.size(); i++) {
						remove(unused.elementAt(i));
					}
					if (isEmpty()) {
						parent.remove(new Long(id));
					}
				}
			}
		}
	}

	public String toString() {
		return "TableLock:"+id;
	}
}
