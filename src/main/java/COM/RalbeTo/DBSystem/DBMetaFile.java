package COM.RalbeTo.DBSystem;

/**
 * The description of a block file.
 */
public abstract class DBMetaFile extends DBMeta {
	public int blkl;

	protected DBMetaFile(DBTableId id, String fileDataSpace, String fileName, int blkl, int recl, int mode) {
		super(id,fileDataSpace,fileName,recl,mode);
		this.blkl = blkl;
	}
}
