package COM.RalbeTo.DBSystem;

/**
 * The description of a table of variable rows: its columns, object file and indexes.
 */
public class DBMetaVariable extends DBMetaFile {
	public int varCount;
	public int recAlloc;
	public DBMetaObject metaObject;
	public KeyDescr[] cols;
	public DBMeta[] keys;

	public DBMetaVariable(DBTableId id, String fileDataSpace, String fileName, int blkl, int recl,
			int varCount, int recAlloc, DBMetaObject metaObject, KeyDescr[] cols, DBMeta[] keys, int mode) {
		super(id,fileDataSpace,fileName,blkl,recl,mode);
		this.varCount = varCount;
		this.recAlloc = recAlloc;
		this.metaObject = metaObject;
		this.cols = cols;
		this.keys = keys;
	}

	protected DBResource makeResource(DBImpl impl) {
		if ((mode&2)==0) {
			return new DBFileVariable(impl,DBFileHeader.HDR_SIZE);
		}
		DBCacheFile cache = new DBCacheFile();
		cache.init(new Object[] {impl});
		return ((DBImplFile)impl).cache = cache;
	}

	/**
	 * @return this description with its indexes kept in their files (mode 1)
	 */
	public DBMetaVariable fileMeta() {
		DBMeta[] k = null;
		if (keys!=null) {
			k = new DBMeta[keys.length];
			for (int i=0; i<k.length; i++) {
				k[i] = ((DBMetaVariable)keys[i]).fileMeta();
			}
		}
		return new DBMetaVariable(id,fileDataSpace,fileName,blkl,recl,varCount,recAlloc,metaObject,cols,k,1);
	}

	/**
	 * Makes a table of this description in the data spaces of the statement's session.
	 */
	public DBTable makeTable(DBStnt stnt, int code) throws DBException {
		DBImplVariable impl = new DBImplVariable(stnt,stnt.session.getDataSpace(fileDataSpace,id.typeTab),this,
			metaObject!=null ? stnt.session.getDataSpace(metaObject.fileDataSpace,metaObject.id.typeTab) : null,
			metaObject,mode);
		DBTable table = (mode&2)!=0 ? new DBTableCache() : new DBTableVariable();
		table.init(new Object[] {stnt, impl});
		return table;
	}
}
