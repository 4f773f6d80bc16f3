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
		return new DBFileVariable(impl,DBFileHeader.HDR_SIZE);
	}

	/**
	 * Makes a table of this description in the data spaces of the statement's session.
	 */
	public DBTable makeTable(DBStnt stnt, int code) throws DBException {
		DBImplVariable impl = new DBImplVariable(stnt,stnt.session.getDataSpace(fileDataSpace,id.typeTab),this,
			metaObject!=null ? stnt.session.getDataSpace(metaObject.fileDataSpace,metaObject.id.typeTab) : null,
			metaObject,mode);
		DBTable table = new DBTableVariable();
		table.init(new Object[] {stnt, impl});
		return table;
	}
}
