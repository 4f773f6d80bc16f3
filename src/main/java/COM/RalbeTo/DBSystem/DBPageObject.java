package COM.RalbeTo.DBSystem;

/**
 * An object of an object file: hdr holds its location header, data its bytes.
 */
public class DBPageObject extends DBPage {
	public byte[] hdr;

	public DBPageObject(DBFile file) {
		super(file,DBFileObject.LOC_SIZE);
		hdr = data;
	}
}
