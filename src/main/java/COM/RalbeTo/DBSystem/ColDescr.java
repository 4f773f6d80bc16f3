package COM.RalbeTo.DBSystem;

/**
 * A column: its type, and the displacement and width of its slot in a row.
 */
public class ColDescr implements java.io.Serializable {
	public byte type;
	public int len;
	public int disp;

	public ColDescr(byte type, int len, int disp) {
		this.type = type;
		this.len = len;
		this.disp = disp;
	}

	public void putValue(DBTable tab, Value v) {
		tab.putValue(v,disp,len);
	}

	public String toString() {
		return "("+type+","+disp+","+len+")";
	}
}
