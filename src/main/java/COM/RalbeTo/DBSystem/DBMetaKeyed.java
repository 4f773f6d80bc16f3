/*
 * Describes an index and builds its runtime parts. makeResource gives a file index when mode bit 2
 * is clear, and otherwise a cache tree. makeAccessor picks the matching accessor in the same way.
 * fileMeta copies the description with mode forced to 1.
 */
package COM.RalbeTo.DBSystem;

/**
 * The description of an index: its key columns (keyExp, the first scount searched) and its
 * keyed mode (KeyedAccess flags).
 */
public class DBMetaKeyed extends DBMetaVariable {
	public int keyedMode;
	public int scount;
	public KeyDescr[] keyExp;

	public DBMetaKeyed(DBTableId id, String fileDataSpace, String fileName, int blkl, int recl,
			int varCount, int recAlloc, DBMetaObject metaObject, int keyedMode, int scount, KeyDescr[] keyExp, int mode) {
		// The key columns also serve as the inherited cols, and an index has no indexes of its own
		// (keys null).
		super(id,fileDataSpace,fileName,blkl,recl,varCount,recAlloc,metaObject,keyExp,null,mode);
		this.keyedMode = keyedMode;
		this.scount = scount;
		this.keyExp = keyExp;
	}

	public DBMetaKeyed(DBTableId id, String fileDataSpace, String fileName, int blkl, int recl,
			int varCount, int recAlloc, DBMetaObject metaObject, int keyedMode, KeyDescr[] keyExp, int mode) {
		// With scount set to keyExp.length, every key column is searched.
		this(id,fileDataSpace,fileName,blkl,recl,varCount,recAlloc,metaObject,keyedMode,keyExp.length,keyExp,mode);
	}

	protected DBResource makeResource(DBImpl impl) {
		if ((mode&2)==0) {
			return new DBFileIndex(impl);
		}
		DBCacheTree tree = new DBCacheTree();
		tree.init(new Object[] {impl});
		return tree;
	}

	public DBMetaVariable fileMeta() {
		return new DBMetaKeyed(id,fileDataSpace,fileName,blkl,recl,varCount,recAlloc,metaObject,keyedMode,scount,keyExp,1);
	}

	public DBAccessor makeAccessor(DBStnt stnt, int code) throws DBException {
		if ((mode&2)!=0) {
			KeyedCache key = new KeyedCache();
			key.init(new Object[] {this});
			return key;
		}
		KeyedNdx ndx = new KeyedNdx();
		// The index accessor gets this description and a table built for the statement with the
		// same code.
		ndx.init(new Object[] {this, makeTable(stnt,code)});
		return ndx;
	}
}
