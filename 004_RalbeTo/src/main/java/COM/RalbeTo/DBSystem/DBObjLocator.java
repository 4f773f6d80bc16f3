package COM.RalbeTo.DBSystem;

import java.io.UnsupportedEncodingException;

/**
 * The locator of a value held apart from its row: kind 1 is a piece of a page of the table's own
 * file (block, offset, length), kind 2 an object of the table's object file (block).
 */
public class DBObjLocator {
	public static final int SIZE = 9;
	protected DBTableVariable tab;
	protected byte[] loc = new byte[SIZE];

	public DBObjLocator(DBTable tab, byte[] data, int off) {
		this.tab = (DBTableVariable)tab;
		Value.move(loc,0,data,off,SIZE);
	}

	/**
	 * Reads the value: the bytes for a Java object (type 2), otherwise the text.
	 */
	public Object getObject(byte type) {
		try {
			byte[] b = tab.readLocator(loc);
			return type==2 ? (Object)b : new String(b,"UTF-8");
		} catch (DBException e) {
			throw new IllegalStateException(e.toString());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
