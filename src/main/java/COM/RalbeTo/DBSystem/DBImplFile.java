package COM.RalbeTo.DBSystem;

import java.io.File;

/**
 * A stored table as a file: fileName of its description in the directory of its data space.
 */
public class DBImplFile extends File implements DBImpl {
	protected DBMeta meta;
	protected int mode;
	DBCacheFile cache = null;	// the file kept in memory, made of this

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

	public ColDescr[] getCols() {
		return ((DBMetaVariable)meta).cols;
	}

	/**
	 * Reads the rows of the file into its cache.
	 */
	public void load(DBStnt stnt, DBMeta meta) throws DBException {
		DBTable t = makeTable(stnt,0,meta);
		try {
			t.open(1);
			KeyDescr[] cols = ((DBMetaVariable)meta).cols;
			while (t.fetchNext(false)==0) {
				DBCacheRow row = cache.append(t.getTag());
				for (int i=0; i<cols.length; i++) {
					Value v = t.getValue(cols[i].type,cols[i].disp,cols[i].len);
					if (v.getType()!=2) {
						v.getRaw();
					}
					row.putValue(v,i,0);
				}
				row.update();
			}
		} finally {
			t.remove();
		}
	}

	/**
	 * Writes the live rows of the cache into the file of target (made anew, with its indexes).
	 */
	public void store(DBStnt stnt, DBMetaVariable meta, DBMetaVariable target) throws DBException {
		DBTable t = makeTable(stnt,0,target);
		try {
			t.open(3);
			KeyDescr[] cols = target.cols;
			DBCacheRow row;
			for (long l=1; (row = cache.fetch(l))!=null; l++) {
				if (!row.isEmpty()) {
					t.append(false);
					for (int i=0; i<cols.length; i++) {
						cols[i].putValue(t,row.getValue(stnt.session,cols[i].type,i,0));
					}
					t.update();
				}
			}
		} finally {
			t.remove();
		}
	}

	/**
	 * A file of this kind holds no table of its own.
	 */
	protected DBTable makeTable(DBStnt stnt, int code, DBMeta meta) throws DBException {
		throw new DBException(DBException.DBENGINEERROR,getPath()+" holds no table");
	}
}
