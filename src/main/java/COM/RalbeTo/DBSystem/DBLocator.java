package COM.RalbeTo.DBSystem;

import COM.RalbeTo.Dbcp.ServerException;

/**
 * A locator of a value held apart from its row: its size and its bytes.
 */
public interface DBLocator {
	public int size() throws ServerException;
	public void toBytes(byte[] buf, int off) throws ServerException;
}
