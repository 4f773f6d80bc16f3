package COM.RalbeTo.DBSystem;

/**
 * The description of a stored table, index or object file. Mode 1 keeps it in a file, mode 2 in
 * memory (a cache), which bit 8 loads from the file and bit 0x10 writes back at close down. Two
 * descriptions of one file are equal.
 */
public abstract class DBMeta implements java.io.Serializable {
	public DBTableId id;
	public String fileDataSpace;
	public String fileName;
	public int recl;
	public int mode;

	protected DBMeta(DBTableId id, String fileDataSpace, String fileName, int recl, int mode) {
		this.id = id;
		this.fileDataSpace = fileDataSpace;
		this.fileName = fileName;
		this.recl = recl;
		this.mode = mode;
	}

	/**
	 * @return a new resource (not yet attached) for a file of this description
	 */
	protected abstract DBResource makeResource(DBImpl impl);

	/**
	 * @return an accessor of the described index
	 */
	public DBAccessor makeAccessor(DBStnt stnt, int code) throws DBException {
		throw new DBException(DBException.DBENGINEERROR,fileName+" is not an index");
	}

	public boolean equals(Object o) {
		return o instanceof DBMeta && fileName.equals(((DBMeta)o).fileName)
			&& String.valueOf(fileDataSpace).equals(String.valueOf(((DBMeta)o).fileDataSpace));
	}

	public int hashCode() {
		return fileName.hashCode();
	}

	public String toString() {
		return fileName;
	}
}
