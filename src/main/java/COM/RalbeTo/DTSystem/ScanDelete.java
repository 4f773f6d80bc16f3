/*
 * Filters nodes for deletion: scan returns null when n appears in any non-null place vector,
 * either as an ExpEdge after the first element or as a KeyEdge under that first KeyNode's keys.
 * Otherwise it returns n unchanged.
 */
package COM.RalbeTo.DTSystem;

import java.util.Vector;

class ScanDelete extends ScanPredicate {
	Vector [] place;

	public ScanDelete (Vector[] place) {
		this.place = place;
	}
	public Node scan (DTSystem ds, Node n, int mode, int offs) {
		for (int i = 0; i < place.length; i++) {
			if (place[i] == null) continue;
			Vector v = place[i];
			for (int j = 1; j < v.size(); j++) if (((ExpEdge) v.elementAt (j)).node == n) return null;
			KeyNode node = (KeyNode) v.firstElement();
			if (node==null || node.keys==null) continue;
			for (int j = 0; j < node.keys.size(); j++) {
				Vector v2 = (Vector) node.keys.elementAt (j);
				for (int k = 0; k < v2.size(); k++) {
					KeyEdge edge = (KeyEdge) v2.elementAt (k);
					// A KeyEdge with bit 4 set in its type does not block n.
					if (edge.node == n && (edge.type&4)==0) return null;
				}
			}
		}
		return n;
	}
}
