package COM.RalbeTo.DBSystem;

import java.io.File;
import java.util.Vector;

/** 
* This class caches the rows of one physical file in memory.
* Changes are written back to the file when the cache is closed down.
* The implementation is chosen in such a way that programs can still
* access a table, not knowing that a cache is used.
*/

public class DBCacheFile implements DBResource, Loadable { 

    ListAccessors accessors = new ListAccessors(this);
    boolean updated = false;
    long loadOffset = 0;
    /** buffered store parameters  */
    String storeFileName = null;
    String storeObjName = null;
    DBMetaKeyed[] storeKeys = null;

    protected Vector rows = new Vector();
    protected DBImpl impl;
    protected int mode = 0;
    protected Vector indexes = new Vector();
    protected boolean loaded = false, created = false;
    protected int closeCode = 0;
    protected String logicalName = ""; /* reported when the file is accessed after a drop */
    protected boolean catalogFile;


    /**
     * Append a new row to the cache.
     *
     * @param   phyPtr  Physical record pointer.
     *
     * @return	New cache row.
     *
     * @exception   DBException DB error occurs.
     */

    public synchronized DBCacheRow append(long phyPtr) throws DBException {
	if (closeCode != 0) exceptionClosed();
	DBCacheRow result = new DBCacheRow(this, rows.size() + 1, phyPtr);
	rows.addElement(result);
	return result;
    }


    /**
     * Attach the cache to a thread.
     *
     * @param   stnt    Thread object.
     * @param   acc	DB access object, bound to accessor mode.
     *
     * @exception   DBException DB error occurs.
     */

    public synchronized void attach(DBStnt stnt, DBAccessor acc) 
			    throws DBException {
	accessors.attach(acc);
	DBTable table = ((DBTable) acc.getAccessor());
	if (!loaded) {
	  load(stnt, table);
	  updated = false;
	}
	index(table);
    }


    /**
     * Close all open physical accesses to this cache file.
     *
     * @exception   DBException DB error occurs.
     */

    public void close() throws DBException {}


    /**
     * Close down the remaining physical access and write back
     * the changed cache contents.
     *
     *	@param	stnt  The calling thread. 
     *
     *	@return	True if the cache contents had to be written back and were.
     */

    public boolean closeDown(DBStnt stnt) {

	// Write-back needs three things: a change since loading, bit 0x10 in the file's meta mode, and
	// the file not being dropped (code 149, set by drop).
	boolean result = updated && ((impl.getMeta().mode & 0x10) != 0) &&
		  closeCode != DBException.DBFILEDROPPED;

	if (result) {
	    try {
		DBMetaVariable meta = updateMeta(stnt);
		if (catalogFile) {
		    // Catalog files are written row by row through an internal statement on the same
		    // session, not through impl.store.
		    DBStnt ctStnt = new DBStntInternal(stnt.session);
		    boolean dropTab = ctStnt.session.catalog.tabResource == this,
			    dropIndex = ctStnt.session.catalog.ndxResource == this;
		    DBTable ctTable = ((DBImplFile) impl).makeTable(ctStnt, 33, meta);
		    try {
			ctTable.open(2);
			ColDescr[] cols = meta.cols;
			long l = 0;
			DBCacheRow row;
			// Cache rows and physical rows are walked in step, starting at logical pointer 1. When
			// the physical table runs out, row holds the first cache row that has no physical
			// record, or null.
			while (true) {
			    row = fetch(++l);
			    if (ctTable.fetchNext(false) != 0) {
				break;
			    }
			    // Each cache row must sit on the physical record it was loaded from. Any mismatch
			    // aborts with error 144.
			    if (row != null && ctTable.getTag() == row.phyPtr) {
				// for deleted rows
				if ((row.flag & DBCacheRow.DELETED) != 0) {
				    // The column triples are the data space name, the file name and the data space
				    // id of files named in the deleted catalog row. Those files are removed from
				    // disk.
				    if (dropTab) {
					delete(ctStnt, row, 8, 9, 10);
					delete(ctStnt, row, 11, 12, 13);
				    } else if (dropIndex) {
					delete(ctStnt, row, 13, 14, 15);
				    }
				    ctTable.purgeBase();
				} else {
				    // for updated rows
				    if ((row.flag & DBCacheRow.UPDATED) != 0) {
					update(row, ctTable, cols);
					ctTable.updateBase();
				    }
				}
			    } else {
				throw new DBException(DBException.DBCATALOGCORRUPT, "Unable to store catalog");
			    }
			}
			// rows beyond the end of the physical table are appended
			for (DBCacheRow nRow = row; nRow != null;
							nRow = fetch(++l)) {
			    // Empty and deleted rows are never appended.
			    if (!nRow.isEmpty()) {
				if (ctTable.appendBase(false) != 0) {
				    throw new DBException(DBException.DBCATALOGCORRUPT, "Unable to store catalog");
				}
				// The row is bound to the internal session before it is renumbered and its values
				// are written.
				if (nRow instanceof DBCacheRowTable) ((DBCacheRowTable) nRow).session = ctStnt.session;
				if (nRow instanceof DBCacheRowTree) ((DBCacheRowTree) nRow).session = ctStnt.session;
				nRow.renumber(ctTable.getTag());
				update(nRow, ctTable, cols);
				if (ctTable.insertBase() != 0) {
				    throw new DBException(DBException.DBCATALOGCORRUPT, "Unable to store catalog");
				}
			    }
			}
		    } finally {
			// The temporary catalog table is removed even when storing fails.
			ctTable.remove();
		    }
		} else {

		    DBMetaVariable targetMeta = meta;

		    // The store parameters override the file name, the object name and the keys. meta
		    // describes the current file and targetMeta the file to write.
		    if ((storeFileName != null) || (storeKeys != null)) {
			DBMetaKeyed[] storeMetaKeys = (DBMetaKeyed[]) targetMeta.keys;
			DBMetaObject storeMetaObject = targetMeta.metaObject;
			
			if (storeObjName != null) {
			    storeMetaObject = new DBMetaObject(storeMetaObject.id,  storeMetaObject.fileDataSpace, 
								storeObjName);
			}
			if (storeKeys != null) {
			    storeMetaKeys = storeKeys;
			}

			targetMeta = makeMeta(stnt, 
			  (storeFileName != null) ? storeFileName : targetMeta.fileName,
			    storeMetaObject, storeMetaKeys);
		    }
		    impl.store(stnt, meta, targetMeta);
		}
	    } catch (DBException serverEx) {
		// Not written: updated stays set, so a later closeDown tries again.
		return false;
	    }

	    updated = false;
	}
	return result;
    }


    /** 
     * A _table or meta accessor for this file is closed by the user.
     * Close the cache if it is the last accessor.
     *
     * @param	tAcc   The physical table accessor being closed.
     *
     * @exception   DBException DB error occurs.
     */

    synchronized public void closeTable(DBTableCache tAcc) throws DBException {
	if (accessors.size() == 1) close();
    }


    /**
     * Create a new index to the cache file.
     *
     * @param   keyAcc  A temporary table with a key handle to the new key.
     */

    public synchronized void createIndex(KeyedAccess keyAcc) {
	DBMeta meta = keyAcc.getMeta();

	// A key already listed is not added twice.
	if (!indexes.contains(meta)) {
	    indexes.addElement(meta);
	}
    }


    /** 
     * Delete the file representation from disk. 
     */

    public void delete() {
	impl.delete();
    }


    /**
     *	Delete the file named in a row being purged.
     *	
     *	@param	stnt	    The calling thread.
     *	@param	row	    The row containing the file name.
     *	@param	colDataSpace  Column number of the data space name.
     *	@param	colFileName   Column number of the file name.
     *	@param	colDataSpaceId    Column number of the data space id.
     */

    protected void delete(DBStnt stnt, DBCacheRow row, int colDataSpace, int colFileName, int colDataSpaceId) {
	// A nonzero mark means there is no file name, so nothing is deleted.
	Value fileName = row.getValue((byte) 66, colFileName, 0);
	if (fileName.getMark() == 0) {
	    new File(stnt.session.getDataSpace(
			    row.getValue((byte) 66, colDataSpace, 0).toString(),
			    row.getValue((byte) 17, colDataSpaceId, 0).toLong().intValue()), 
		     fileName.toString()).delete();
	}
    }


    /**
     * Mark the cache as dropped.
     *
     * @param   stnt        The calling thread.
     * @param   logFileName The logical file name.
     *
     * @exception   DBException DB error occurs.
     */

    public void drop(DBStnt stnt, String logFileName) throws DBException {
	// After this, append and fetch throw DBException(149, logFileName), and closeDown skips the
	// write-back.
	closeCode = DBException.DBFILEDROPPED;
	logicalName = logFileName;
    }


    /**
     * Throw an exception if this file is already closed.
     *
     * @exception   DBException DB error occurs.
     */

    protected void exceptionClosed() throws DBException {
	if (closeCode != 0) throw new DBException(closeCode, logicalName);
    }


    /**
     * Return true if a physical representation of this file exists.
     *
     * @return	A boolean indicating whether the file exists or not.
     */

    public boolean exists() { return impl.exists(); }


    /**
     * Fetch a cached row by its logical pointer.
     *
     * @param	logPtr	Logical pointer to record being fetch.
     * @return	The cached row found, or null.
     *
     * @exception   DBException DB error occurs.
     */

    public DBCacheRow fetch(long logPtr) throws DBException {
	if (closeCode != 0) { 
	    exceptionClosed();
	}
	// Logical pointers run from 1 to rows.size(). Pointer n is element n-1, and anything outside
	// that range gives null.
	return 
	    (logPtr > 0L) && (logPtr <= rows.size()) ? (DBCacheRow) rows.elementAt((int) logPtr -1) 
						: null;
    }


    /**
     * Return the physical file implementation object.
     *
     * @return	The file implementation.
     */

    public DBImpl getImpl() { return impl; }


    /**
     * Return a list of indices for this file.
     *
     * @return	The index list.
     */

    protected DBMetaKeyed[] getKeys() {
	// Keys come out in the order of indexes, and setStoreKey relies on this to replace a key by
	// position.
	DBMetaKeyed[] result = new DBMetaKeyed[indexes.size()];
	indexes.copyInto(result);
	return result;
    }


    /**
     * Return the physical file name specified.
     *
     * @return	The physical file name.
     */

    public String getName() { return impl.getName(); } 


    /**
     * Index the file by all relevant indexes of the table.
     *
     * @param   table   The file being accessed.
     */

    protected void index(DBTable table) {
	boolean opened = false;
	// The key chain is held aside while the indexes are built, then put back. The table is closed
	// only if one of the index steps opened it.
	KeyedAccess head = table.head;
	table.head = null;

	for (KeyedAccess keyAcc = head; keyAcc != null; keyAcc = keyAcc.chain) {
	    opened = index(table, keyAcc, opened);
	}

	if (opened) {
	    try {
		table.close();
	    } catch (DBException serverEx) {}
	}

	table.head = head;
    }


    /**
     * Index the cache file by one index.
     *
     * @param   table	The cache file.
     * @param   keyAcc	A temporary table with a key handle to the new key.
     * @param   opened	If true, the table is already open.
     *
     * @return	True if the table has been opened.
     */

    protected boolean index(DBTable table, KeyedAccess keyAcc, boolean opened) {
	DBMeta meta = keyAcc.getMeta();

	// Only keys not yet listed are built, and the table is opened at most once for the whole
	// chain.
	if (!indexes.contains(meta)) {
	    try {

		if (!opened) {
		    table.open(1);
		    opened = true;
		}

		KeyedAccess acc = ((KeyedAccess) meta.makeAccessor(table.stnt, 34));

		acc.open(table.stnt, 3);

		((DBTreeResource) acc.getResource()).setReferenceResource(table.getResource());

		// The table is rewound so that every row is added to the new index under its tag.
		table.reset();

		while (table.fetchNext(false) == 0) {
		    acc.add(table, table.getTag());
		}

		acc.remove();

	    } catch (DBException serverEx) {}

	    // The key is listed even when building it failed, so a later attach does not build it
	    // again.
	    indexes.addElement(meta);
	}
	return opened;
    }


    /**
     * Initialize the file resource object.
     *
     * @param   obj The first element is the file implementation.
     */

    public void init(Object[] obj) {
	impl = (DBImpl) obj[0];
	// A typeTab of 4 marks a catalog file, which closeDown writes row by row.
	catalogFile = impl.getMeta().id.typeTab == 4;
    }


    /**
     * Return the deleted flag.
     *
     * @return	The deleted flag.
     */

    public synchronized boolean isDropped() { return closeCode == DBException.DBFILEDROPPED; }


    /**
     * Load the file contents into the cache.
     *
     * @param   stnt    Thread object.
     * @param   table	The file being accessed.
     */

    protected void load(DBStnt stnt, DBTable table) {
	// This is set before loading, so a failed load is not tried again. Contents are only loaded
	// when meta mode bit 8 is set.
	loaded = true;

	if ((impl.getMeta().mode & 8) != 0) {
	    try {
		impl.load(stnt, impl.getMeta());
	    } catch (DBException serverEx) {
	    }
	}
    }


    /**
     * Make a cache meta object
     *	
     *	@param	stnt	    The calling thread.
     *	@param	fileName    The file name to be used.
     *	@param	metaObject  The meta table info object to be used.
     *	@param	keys	    The list of indices to be used.
     *
     */

    protected DBMetaVariable makeMeta(DBStnt stnt, String fileName, DBMetaObject metaObject, 
					    DBMeta[] keys) {

	final DBMetaVariable meta = (DBMetaVariable) impl.getMeta();

	return new DBMetaVariable(meta.id, meta.fileDataSpace, fileName, 
	    meta.blkl, meta.recl, meta.varCount, meta.recAlloc, metaObject,
	    meta.cols, keys, meta.mode);
    }


    /**
     * Open the file accessor.
     * 
     * @param   newMode The new mode.
     *
     * @exception   DBException DB error occurs.
     */

    synchronized public void open(int newMode) throws DBException {
	// The mode only ever rises. The first rise to 3 empties the cache once.
	if (mode < newMode) {
	    mode = newMode;
	    if (mode == 3 && !created) {
		created = true;
		rows.removeAllElements();
	    }
	}
    }


    /**
     * Remove physical accesses to this cache file.
     *
     * @exception   DBException DB error occurs.
     */

    public synchronized boolean remove(DBAccessor acc) throws DBException {
	return accessors.remove(acc);
    }


    /**
     * Set the flag for 'attach between transaction' 
     */

    public void setAttach() {
    }

    /** 
     * Replace a key in the physical store parameters.
     *
     *	@param	oldKey	The key to be replaced.
     *	@param	newKey	The replacement key.
     *
     *	@return	True if the old key is an index of this file.
     */

    public boolean setStoreKey(DBMetaKeyed oldKey, DBMetaKeyed newKey) {
	int ix = indexes.indexOf(oldKey);
	if (ix >= 0) {
	    // The copy is taken on the first replacement, so its positions match indexes.
	    if (storeKeys == null) storeKeys = getKeys();
	    storeKeys[ix] = newKey;
	    // Marking the cache as changed makes closeDown write with the replaced keys.
	    updated = true;
	}
	return ix >= 0;
    }


    /**
     * Return a String representation of this file.
     *
     * @return	A string representation of the file.
     */

    public String toString() {
	return "(" + rows.size() + ") " + impl; 
    }


    /**
     * Translate the physical record pointer into a logical rec pointer.
     * Use a binary search on rows.
     *
     * @param   ptr A physical record pointer.
     *
     * @return	A logical record pointer.
     */

    public long translate(long ptr) {
	// Pointer 0 maps to 0.
	if (ptr == 0) return ptr;
	int base = 0;
	long recPtr;
	int len = rows.size();

	// This binary search assumes rows is sorted by rising phyPtr. With phyPtrs 10, 20, 30, the
	// pointer 20 gives 2, and 25 gives 4 (size + 1), the pointer the next appended row would get.
	while (len > 0) {
	    int half = len / 2;
	    if ((recPtr = ((DBCacheRow) rows.elementAt(base + half)).phyPtr) < ptr) {
		base += half + 1;
		len -= half + 1;
	    } else if (recPtr > ptr) {
		len = half;
	    } else {
		return base + half + 1;
	    }
	}
	return rows.size() + 1;
    }


    /**
     * Remove a key from the cache.
     *
     * @param   meta    The key meta object to be dropped.
     */

    public void unindex(DBMeta meta) { indexes.removeElement(meta); }


    /**
     * Update a row in the cache.
     */

    protected void update(DBCacheRow row, DBTable table, ColDescr[] cols) {
	DBSession session = table.stnt.session;
	for (int nCol = 0; nCol < cols.length; nCol++) {
	    // Values pass through the session-aware getValue, so object locators are rebound to the
	    // writing session.
	    cols[nCol].putValue(table, row.getValue(session, cols[nCol].type, nCol, 0));
	}
    }


    /**
     *  Build the descriptor information with the current indices.
     *
     *  @param  stnt    The calling thread.
     */

    public DBMetaVariable updateMeta(DBStnt stnt) {
	    final DBMetaVariable meta = (DBMetaVariable) impl.getMeta();
	    // The keys are rebuilt from the indexes currently held.
	    return makeMeta(stnt, meta.fileName, meta.metaObject, getKeys());
    }			
}
