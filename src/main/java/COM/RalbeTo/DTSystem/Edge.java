/*
 * Holds one parse-tree edge (an op code and its payload) and prints it indented; publish hands
 * Node payloads to Node.publish, joins a String[] with dots ({"a","b"} prints "(op) a.b") and
 * prints others as strings.
 */
package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.Value;

import java.io.PrintWriter;

/**
 * An edge of the parse tree. The op codes (what obj holds) are listed in DTParse.
 */
public class Edge {
	public int op;
	public Object obj;

	public Edge (int op, Object obj) {
		this.op = op;
		this.obj = obj;
	}

	/**
	 * A Value gets op 1, which ExecDDL.text relies on.
	 */
	public Edge (Value v) {
		this(1,v);
	}

	public Edge (Node n) {
		this(4,n);
	}

	public void publish (PrintWriter out, int level) {
		if (obj instanceof Node)
			((Node)obj).publish(out,level);
		else if (obj instanceof String[]) {
			String[] s = (String[])obj;
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < s.length; i++)
				b.append(i > 0 ? "." : "").append(s[i]);
			indent(out,level).println("(" + op + ") " + b);
		}
		else
			indent(out,level).println("(" + op + ") " + obj);
	}

	/**
	 * Returns out so the line prints right after the spaces.
	 */
	static PrintWriter indent (PrintWriter out, int level) {
		for (int i = 0; i < level; i++)
			out.print(' ');
		return out;
	}
}
