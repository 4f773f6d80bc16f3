package COM.RalbeTo.DTSystem;

import java.util.Vector;

/**
 * Places the terms of the condition of a product that are no keys of a choice of keys: a term
 * that reads tables of the product goes, as an ExpEdge, after the key of the one of them that
 * follows all the others in the order dep gives (dep[i] holds the tables that i follows).
 */
class ScanExp extends ScanPredicate {
	DTTable tab;
	Vector[] place;
	BitMap[] dep;
	int count = 0;

	/**
	 * @return the number of terms placed
	 */
	public static int scan (DTSystem sys, DTTable tab, Vector[] place, BitMap[] dep) {
		ScanExp s = new ScanExp();
		s.tab = tab;
		s.place = place;
		s.dep = dep;
		if (tab.exp != null)
			sys.scanNode(new Edge[] {tab.exp},0,s,0);
		return s.count;
	}

	public Node scan (DTSystem ds, Node n, int mode, int offs) {
		BitMap d = new BitMap();
		if (new ScanDelete(place).scan(ds,n,mode,offs) == null || !ds.scanDependency(tab,new Edge(n),d))
			return n;
		for (int i = d.scanBit(0); i > 0; i = d.scanBit(i)) {
			int j;
			for (j = d.scanBit(0); j > 0 && (j == i || dep[i-1].testBit(j-1)); j = d.scanBit(j))
				;
			if (j <= 0) {
				place[i-1].addElement(new ExpEdge(n,0));
				count++;
				break;
			}
		}
		return n;
	}
}
