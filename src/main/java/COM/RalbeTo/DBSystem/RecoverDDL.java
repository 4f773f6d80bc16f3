/*
 * Replays logged DDL during recovery and keeps two maps of DBTableRecover entries in step. tabHash
 * is keyed by the id given to set; newHash is keyed by the table id built from the catalog and
 * table number, and it receives entries only on CREATE_TABLE. set must come before log, since log
 * reads ddl, id and dbCatalog, which only set assigns.
 */
package COM.RalbeTo.DBSystem;

import java.util.Hashtable;

class RecoverDDL extends LogDDL {
	protected Hashtable tabHash;
	protected Hashtable newHash;
	protected DBStnt stnt;
	protected long id;
	protected int dbCatalog;

	public RecoverDDL(DBStnt stnt,Hashtable tabHash,Hashtable newHash) {
		super(stnt.session,null);
		this.stnt = stnt;
		this.tabHash = tabHash;
		this.newHash = newHash;
	}
	public void log(int logId,long tableNo,boolean directive) throws DBException {
		long id;
		Long tableId;
		DBTable table;
		KeyedAccess current,last;
		DBTableRecover tableRecover;

		// The base class still writes the log record first when the call is not a directive.
		super.log(logId,tableNo,directive);
		switch (logId) {
			case DBSession.CREATE_TABLE:
				id = new DBTableId(null,dbCatalog,tableNo,1).getId();
				tableId = new Long(this.id);
				tableRecover = new DBTableRecover(stnt,id,tableId,true);
				tabHash.put(tableId,tableRecover);
				newHash.put(new Long(id),tableRecover);
				break;
			case DBSession.DROP_TABLE:
				// A directive drop looks up by built id: a table created during replay leaves both
				// maps, while an existing one leaves tabHash only if it is not marked new.
				// Otherwise the entry is found by the set id and removed from both maps.
				if (directive == true) {
					id = new DBTableId(null,dbCatalog,tableNo,1).getId();
					tableId = new Long(id);
					tableRecover = (DBTableRecover)newHash.get(tableId);
					if (tableRecover != null) {
						tabHash.remove(tableRecover.referenceId);
						newHash.remove(tableId);
					}
					else {
						tableRecover = (DBTableRecover)tabHash.get(tableId);
						if (tableRecover != null && tableRecover.newTable == false)
							tabHash.remove(tableId);
					}
				}
				else {
					tableId = new Long(this.id);
					tableRecover = (DBTableRecover)tabHash.get(tableId);
					if (tableRecover != null) {
						if (tableRecover.newTable == true)
							newHash.remove(new Long(tableRecover.id));
						tabHash.remove(tableId);
					}
				}
					// Whatever table object the entry holds is removed as well.
					if (tableRecover != null && tableRecover.tab != null)
						tableRecover.tab.remove();
				break;
			case DBSession.CREATE_INDEX:
			case DBSession.CREATE_UNIQUE:
				// The index is registered on the catalog only if getTable returns a table.
				tableRecover = (DBTableRecover)tabHash.get(new Long(this.id));
				if (tableRecover != null) {
					table = tableRecover.getTable();
					if (table != null)
						stnt.session.catalog.addDBIndex(table);
				}
				break;
			case DBSession.DROP_INDEX:
			case DBSession.DROP_FK:
				tableRecover = (DBTableRecover)tabHash.get(new Long(this.id));
				if (tableRecover != null) {
					table = tableRecover.getTable();
					if (table != null) {
						// unlink accessors whose resource has been dropped
						last = null;
						// last trails the kept entries, so consecutive dropped accessors, at the
						// head or further on, are all unlinked without skipping any.
						do {
							current = (last == null ? table.head:last.chain);
							if (current != null) {
								if (current.getAccessor().getResource().isDropped() == true) {
									if (last == null)
										table.head = current.chain;
									else
										last.chain = current.chain;
								}
								else
									last = current;
							}
						} while (current != null);
					}
				}
				break;
		}
	}
	public void set(String ddl,long id) {
		this.ddl = ddl;
		this.id = id;
		// The catalog number is taken from the id so log builds table ids in the same catalog.
		this.dbCatalog = new DBTableId(this.id).dbCatalog;
	}
}
