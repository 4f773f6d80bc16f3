package COM.RalbeTo.DTSystem;

import java.io.PrintWriter;

/**
 * An operator or statement of the parse tree: its name and its operands.
 */
public class Node {
	public String name;
	public Edge[] edge;

	public Node (String name, Edge[] edge) {
		this.name = name;
		this.edge = edge;
	}

	public void publish (PrintWriter out, int level) {
		Edge.indent(out,level).println(name);
		for (int i = 0; edge != null && i < edge.length; i++) {
			if (edge[i] == null)
				Edge.indent(out,level+2).println("-");
			else
				edge[i].publish(out,level+2);
		}
	}
}
