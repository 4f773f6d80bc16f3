package COM.RalbeTo.DTSystem;

/**
 * A predicate of a restriction; mask is non-zero when it is to be negated.
 */
public class ExpEdge {
	public Node node;
	public int mask;

	public ExpEdge (Node node, int mask) {
		this.node = node;
		this.mask = mask;
	}
}
