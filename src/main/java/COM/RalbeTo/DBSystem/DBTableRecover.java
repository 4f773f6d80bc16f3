package COM.RalbeTo.DBSystem;

import COM.RalbeTo.DTSystem.DTSystem;
import java.util.Vector;

/**
 * A table met in the DDL of a replayed log (RecoverDDL): its id now, the id the log gave it
 * (referenceId), whether the replay created it (newTable) and, once opened, the table (tab).
 */
public class DBTableRecover {
	public Long referenceId;
	public boolean newTable;
	public long id;
	public DBTable tab = null;
	protected DBStnt stnt;

	public DBTableRecover(DBStnt stnt, long id, Long referenceId, boolean newTable) {
		this.stnt = stnt;
		this.id = id;
		this.referenceId = referenceId;
		this.newTable = newTable;
	}

	/**
	 * @return the table, opened for writing in stnt with the indexes the catalog has for it, or
	 * null when the catalog has no table of this id
	 */
	public DBTable getTable() throws DBException {
		if (tab==null) {
			DTSystem system = (DTSystem)stnt.session.catalog;
			DBTable t = DBCatalog.open(stnt,0,DBFile.READONLY);
			try {
				Vector v = system.scan(t,new String[0]);
				for (int i=0; i<v.size() && tab==null; i++) {
					Value[] r = (Value[])v.elementAt(i);
					if (r[3].toLong().intValue()==1 && system.tableId(r[1].toString(),r[9].toString(),1).getId()==id) {
						tab = (DBTable)system.loadTable(new String[] {r[0].toString(),r[1].toString(),r[2].toString()},
							stnt,DBFile.READWRITE).save;
					}
				}
			} finally {
				t.remove();
			}
		}
		return tab;
	}
}
