package COM.RalbeTo.DBSystem;

import COM.RalbeTo.Dbcp.ServerException;
import java.io.UnsupportedEncodingException;

/**
 * The locator of a value held apart from its row: kind 1 is a piece of a page of the table's own
 * file (block, offset, length), kind 2 an object of the table's object file (block). A locator
 * bound to a session holds the bytes of the value itself (a row kept in memory).
 */
public class DBObjLocator implements DBLocator {
	public static final int SIZE = 9;
	protected DBTableVariable tab;
	protected byte[] loc = new byte[SIZE];
	protected byte[] data = null;

	public DBObjLocator(DBTable tab, byte[] data, int off) {
		this.tab = (DBTableVariable)tab;
		Value.move(loc,0,data,off,SIZE);
	}

	public DBObjLocator(DBSession session, byte[] data) {
		this.data = data;
	}

	protected byte[] bytes() throws ServerException {
		try {
			return data!=null ? data : tab.readLocator(loc);
		} catch (DBException e) {
			throw new ServerException(new int[] {e.getException()},2,0,0,new String[] {e.getString()});
		}
	}

	public int size() throws ServerException {
		return bytes().length;
	}

	public void toBytes(byte[] buf, int off) throws ServerException {
		byte[] b = bytes();
		Value.move(buf,off,b,0,b.length);
	}

	/**
	 * Reads the value: the bytes for a Java object (type 2), otherwise the text.
	 */
	public Object getObject(byte type) {
		try {
			byte[] b = bytes();
			return type==2 ? b : new String(b,"UTF-8");
		} catch (ServerException e) {
			throw new IllegalStateException(e.toString());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
