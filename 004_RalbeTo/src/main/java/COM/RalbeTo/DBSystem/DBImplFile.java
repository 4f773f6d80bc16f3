package COM.RalbeTo.DBSystem;

import java.io.File;

/**
 * A stored table as a file: fileName of its description in the directory of its data space.
 */
public class DBImplFile extends File implements DBImpl {
	protected DBMeta meta;
	protected int mode;

	public DBImplFile(DBStnt stnt, File dir, DBMeta meta) {
		this(stnt,dir,meta,1);
	}

	public DBImplFile(DBStnt stnt, File dir, DBMeta meta, int mode) {
		super(dir,meta.fileName);
		this.meta = meta;
		this.mode = mode;
	}

	public File getFile() {
		return this;
	}

	public DBMeta getMeta() {
		return meta;
	}

	/**
	 * A file of this kind holds no table of its own.
	 */
	protected DBTable makeTable(DBStnt stnt, int code, DBMeta meta) throws DBException {
		throw new DBException(DBException.DBENGINEERROR,getPath()+" holds no table");
	}
}
