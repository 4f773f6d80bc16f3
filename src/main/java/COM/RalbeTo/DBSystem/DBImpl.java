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
	public ColDescr[] getCols();
	public void load(DBStnt stnt, DBMeta meta) throws DBException;
	public void store(DBStnt stnt, DBMetaVariable meta, DBMetaVariable target) throws DBException;
}
