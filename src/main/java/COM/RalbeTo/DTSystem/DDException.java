package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBException;

/**
 * An error of a statement against the catalog (an unknown or duplicate name, a wrong column): its
 * code and the part of the statement it is about.
 */
public class DDException extends DBException {
	protected Edge edge;

	public DDException (int code, Edge edge) {
		super(code,name(edge));
		this.edge = edge;
	}

	static String name (Edge e) {
		if (e == null)
			return "";
		if (e.obj instanceof String[]) {
			String[] s = (String[])e.obj;
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < s.length; i++)
				b.append(i > 0 ? "." : "").append(s[i]);
			return b.toString();
		}
		return e.obj instanceof Node ? ((Node)e.obj).name : String.valueOf(e.obj);
	}

	public int[] flags () {
		return new int[] {getException()};
	}

	public String[] strings () {
		return new String[] {getString()};
	}
}
