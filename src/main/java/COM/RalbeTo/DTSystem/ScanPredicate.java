package COM.RalbeTo.DTSystem;

/**
 * What DTSystem.scanNode does with each node of an expression: scan returns the node to keep in
 * its place, or null to drop it.
 */
public abstract class ScanPredicate {
	public abstract Node scan (DTSystem ds, Node n, int mode, int offs);
}
