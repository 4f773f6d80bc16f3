package COM.RalbeTo.DBSystem;

import java.io.File;

/**
 * The implementation of a stored table: its file and description.
 */
public interface DBImpl {
	public File getFile();
	public DBMeta getMeta();
	public String getName();
	public boolean exists();
	public boolean delete();
}
