package COM.RalbeTo.DBSystem;

import java.util.Vector;

/**
 * The accessors attached to a cache file.
 */
public class ListAccessors {
	protected DBCacheFile file;
	protected Vector list = new Vector();

	public ListAccessors(DBCacheFile file) {
		this.file = file;
	}

	public void attach(DBAccessor acc) {
		if (!list.contains(acc)) {
			list.addElement(acc);
		}
	}

	/**
	 * @return true if acc was attached
	 */
	public boolean remove(DBAccessor acc) {
		return list.removeElement(acc);
	}

	public int size() {
		return list.size();
	}
}
