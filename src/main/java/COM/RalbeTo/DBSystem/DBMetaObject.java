package COM.RalbeTo.DBSystem;

/**
 * The description of the object file of a table.
 */
public class DBMetaObject extends DBMetaFile {
	public DBMetaObject(DBTableId id, String fileDataSpace, String fileName) {
		super(id,fileDataSpace,fileName,DBFileObject.BLKLEN,0,1);
	}

	protected DBResource makeResource(DBImpl impl) {
		return new DBFileObject(impl);
	}
}
