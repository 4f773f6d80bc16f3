package COM.RalbeTo.DTSystem;

/**
 * A comparison usable as a key bound: node.edge[arg] is the key column, type holds the bound bits
 * (1 upper, 2 equal, 4 lower) and asc the column's direction.
 */
public class KeyEdge extends ExpEdge {
	public int type;
	public int arg;
	public boolean asc;

	public KeyEdge (Node node, int type, int mask, int arg, boolean asc) {
		super(node,mask);
		this.type = type;
		this.arg = arg;
		this.asc = asc;
	}
}
