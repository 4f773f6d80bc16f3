package COM.RalbeTo.DBSystem;

/**
 * A key column: a column with its sort direction.
 */
public class KeyDescr extends ColDescr {
	public boolean asc;

	public KeyDescr(byte type, int len, int disp, boolean asc) {
		super(type,len,disp);
		this.asc = asc;
	}

	public String toString() {
		return super.toString()+(asc ? "" : " desc");
	}
}
