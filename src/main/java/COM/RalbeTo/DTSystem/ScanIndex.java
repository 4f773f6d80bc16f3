package COM.RalbeTo.DTSystem;

import java.util.Vector;

/**
 * Gathers in keys a KeyNode for each index of a table of the product tab (an op 2 DTTable whose
 * tables read, through relTab[0].table, the tables loaded by DTSystem.loadTable) that an equality
 * of a term of tab.exp gives a column of; key position j holds the KeyEdges of column j.
 */
class ScanIndex extends ScanPredicate {
	DTTable tab;
	Vector keys;

	public ScanIndex (DTTable tab, Vector keys) {
		this.tab = tab;
		this.keys = keys;
	}

	public Node scan (DTSystem ds, Node n, int mode, int offs) {
		for (int a = 0; n.name.equals("eq") && a < 2; a++) {
			DTRel rel = n.edge[a].op == 5 ? ds.attrBase(tab,(DTAttr)n.edge[a].obj) : null;
			if (rel == null)
				continue;
			DTTable w = tab.relTab[ds.idFromDTRel(tab,rel)].table;
			DTTable t = w.relTab[0].table;
			int c;
			for (c = 0; t.attr[c] != n.edge[a].obj; c++)
				;
			for (int i = 0; i < t.tab.length; i++) {
				int[] cols = (int[])t.tab[i].save;
				for (int j = 0; j < cols.length; j++) {
					if (cols[j] == c)
						((Vector)key(t.tab[i],rel,ds.idFromDTTable(tab,w),cols.length).keys.elementAt(j)).addElement(new KeyEdge(n,2,0,a,true));
				}
			}
		}
		return n;
	}

	KeyNode key (DTTable k, DTRel rel, int t, int n) {
		String name = k.relTab[0].rel.name;
		for (int i = 0; i < keys.size(); i++) {
			KeyNode kn = (KeyNode)keys.elementAt(i);
			if (kn.tab == t && kn.name.equals(name))
				return kn;
		}
		Vector v = new Vector();
		for (int i = 0; i < n; i++)
			v.addElement(new Vector());
		KeyNode kn = new KeyNode(name,rel,t,v,0,k.flag);
		keys.addElement(kn);
		return kn;
	}
}
