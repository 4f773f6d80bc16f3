package COM.RalbeTo.DTSystem;

import java.util.Vector;

/**
 * An index usable for a table of a product: keys holds one Vector of KeyEdge per key column, tab
 * the position of the table in the product and dependency the tables its keys need first.
 */
public class KeyNode extends Node {
	public DTRel rel;
	public int tab;
	public Vector keys;
	public int flag;
	public int mode;
	public BitMap dependency;

	public KeyNode (String name, DTRel rel, int tab, Vector keys, int flag, int mode) {
		super(name,null);
		this.rel = rel;
		this.tab = tab;
		this.keys = keys;
		this.flag = flag;
		this.mode = mode;
	}
}
