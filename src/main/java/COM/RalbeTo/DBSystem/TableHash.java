package COM.RalbeTo.DBSystem;

import java.util.Hashtable;

/**
 * The lock table: a TableLock by table id. find and findAppend hold the TableLock until its
 * unlock().
 */
public class TableHash extends Hashtable {
	public synchronized TableLock find(long id) {
		TableLock t = (TableLock)get(new Long(id));
		if (t!=null) {
			t.ref++;
		}
		return t;
	}

	public synchronized TableLock findAppend(long id) {
		TableLock t = (TableLock)get(new Long(id));
		if (t==null) {
			put(new Long(id),t = new TableLock(this,id));
		}
		t.ref++;
		return t;
	}
}
