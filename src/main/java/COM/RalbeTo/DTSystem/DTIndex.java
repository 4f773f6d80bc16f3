/*
 * Plans keyed access for a query table tree. index walks the tree, and each table that qualifies
 * gets candidate KeyNodes, either from a stored index found by matchIndex or from key predicates
 * gathered by ScanIndex, kept per child table. parseIndex trims those candidates, and selectIndex
 * tries combinations of one candidate per table, scoring each with buildDependency, unique keys
 * and ScanExp. placeIndex then orders the child tables so each follows the tables its key reads,
 * and makeIndex turns each chosen key into an index definition. Dependencies are BitMap arrays
 * indexed by child table: bit j in dep[i] means table i needs table j placed first.
 */
package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.KeyedAccess;
import COM.RalbeTo.DBSystem.Value;
import COM.RalbeTo.DBSystem.ValueDescr;

import java.util.Vector;

public class DTIndex {

// Returns -1 if root ends up depending on itself, otherwise the last dependency bit found.
public static int buildDependency (BitMap[] dep, BitMap keys, int root) {
	// The loop reads scanBit's result as one past the next set bit, with 0 ending the scan, hence
	// r-1. Each table the key reads is added to root's map together with everything that table
	// already needs.
	int r = 0;
	int last = 0;
	BitMap m = dep[root];
	while ((r = keys.scanBit(r)) > 0) {
		last = r;
		m.putBit(r-1,true);
		m.or(dep[r-1]);
	}
	return m.testBit(root) ? -1 : last;
}

/**
 * Fills dep from the first candidate of each table and returns how many tables have a non-null
 * one. It returns 0 as soon as a key would make its own table depend on itself.
 */
public static int buildDependency (BitMap[] dep, Vector[] keys) {
	int r = 0;
	resetDependency(dep);
	for (int i = 0; i < keys.length; i++) {
		KeyNode key = (KeyNode)keys[i].firstElement();
		if (key != null) {
			// Flag 8 marks a key from matchIndex, so every other table is made to wait for this
			// one.
			if ((key.flag & 8) != 0) {
				for (int j = 0; j < dep.length; j++) {
					if (j != i)
						dep[j].putBit(i,true);
				}
			} else {
				// A positive result means root gained dependencies, so propagateDependency passes
				// them on to the tables already waiting on root.
				int n = buildDependency(dep, key.dependency, i);
				if (n < 0)
					return 0;
				else if (n > 0)
					propagateDependency(dep,i);
			}
			r++;
		}
	}
	return r;
}

public static void dumpDependency (DTSystem sys, BitMap[] dep, String op) {
	sys.tracel(4,op);
	for (int i = 0; i < dep.length; i++)
		sys.tracel(4,"["+i+"]  "+dep[i]);
}

public static void dumpIndex (DTSystem sys, KeyNode key) {
	sys.tracel(4,"  index(" + key.name + "," + key.rel.toString() + "{" + key.tab + "}" + "," + key.flag + "," + key.mode + ")"
				+ " keys=" + key.keys + (key.keys == null ? "" : "[" + key.keys.size() + "]"));
	if (key.keys != null) {
		for (int i = 0; i < key.keys.size(); i++) {
			sys.tracel(4,"    key[" + i + "]");
			Vector v = (Vector)key.keys.elementAt(i);
			for (int j = 0; j < v.size(); j++) {
				KeyEdge ke = (KeyEdge)v.elementAt(j);
				sys.tracel(4,"      (" + ke.type + "," + ke.mask + "," + ke.arg + ")");
				ke.node.publish(sys.debug,8);
			}
		}
	}
}

public static void dumpIndexes (DTSystem sys, Vector index) {
	for (int i = 0; i < index.size(); i++)
		dumpIndex(sys,(KeyNode)index.elementAt(i));
}

public static void index (DTSystem sys, DTTable tab) throws DBException {
	KeyNode key = null;
	int beg = 0;
	boolean idx = false;
	// Op 1 and 16 stop the walk. Op 2 is keyed only with an expression, no save and flag 4. Op 5
	// skips its first child. An op 6 table whose expression matches a stored index becomes op 13
	// and is keyed on its first child.
	switch (tab.op) {
	case 1:
	case 16:
		return;
	case 2:
		if (tab.exp != null && tab.save == null) {
			if ((tab.flag & 4) != 0)
				idx = true;
		}
		break;
	case 5:
		beg = 1;
		break;
	case 6:
		if ((key = matchIndex(sys,tab)) != null) {
			tab.op = 13;
			// From here tab is the child, so the recursion and the keying below act on it.
			tab = tab.tab[0];
			idx = true;
		}
		break;
	default:
		break;
	}
	if (tab.tab != null) {
		for (int i = beg; i < tab.tab.length; i++)
			index(sys,tab.tab[i]);
	}
	if (tab.exp != null)
		index(sys,tab.exp);
	if (idx)
		index(sys,tab,key);
}

/**
 * key is null except for a matchIndex result; ScanIndex fills key_set with candidate KeyNodes
 * before processDependency chooses among them.
 */
public static void index (DTSystem sys, DTTable tab, KeyNode key) throws DBException {
	Vector key_set = new Vector();
	if (tab.exp != null)
		sys.scanNode(new Edge[] {tab.exp},0,new ScanIndex(tab,key_set),0);
	processDependency(sys,tab,key,key_set);
}

public static void index (DTSystem sys, Edge e) throws DBException {
	if (e != null) {
		// Op 3 edges hold a sub-table and op 4 edges a node whose edges are walked; other ops are
		// ignored.
		switch (e.op) {
		case 3:
			index(sys,(DTTable)e.obj);
			break;
		case 4:
			Node list = (Node)e.obj;
			if (list.edge != null) {
				for (int i = 0; i < list.edge.length; i++)
					index(sys,list.edge[i]);
			}
			break;
		}
	}
}

/**
 * Makes tab an op 7 table whose relation list gains a new relation for name. tab.exp becomes a seq
 * holding one operand per key attribute, then ndx, then a seq of rules ending in unq_flag.
 */
public static void makeIndex (DTSystem sys, DTTable tab, String name, Vector key) throws DBException {
	tab.op = 7;
	DTRelTab rel[] = { tab.relTab[0], null };
	rel[1] = new DTRelTab(new DTRel(name,rel[0].rel.owner,rel[0].rel.catalog,16),null);
	tab.relTab = rel;
	int sz = key != null ? key.size() : 0;
	int unq = sz;
	Vector mode = sz > 0 ? (Vector)key.elementAt(sz-1) : null;
	// A last group starting with a type 1 edge adds no attribute. For example, three groups ending
	// in such a group give sz 2, so attr has four slots: two operands, ndx and the rule seq.
	if (mode != null && (((KeyEdge)mode.firstElement()).type & 1) != 0)
		--sz;
	Edge[] attr = new Edge[sz+2];
	Edge[] rule = null;
	tab.attr = new DTAttr[sz];
	int ndx = 34;
	if (key != null) {
		// A last group holding one type 4 edge yields no rule, so the final flag value takes its
		// slot.
		if ((((KeyEdge)mode.firstElement()).type & 4) != 0 && mode.size() == 1)
			--unq;
		rule = new Edge[unq+1];
		int unq_flag = 34;
		for (int i = 0; i < key.size(); i++) {
			Vector v = (Vector)key.elementAt(i);
			KeyEdge ke = (KeyEdge)v.firstElement();
			if ((ke.type & 1) == 0) {
				// ndx keeps only the last attribute group's bits: 0x44 for bit 4, 0x22 for bit 2,
				// 0x66 for both.
				ndx = 0;
				if ((ke.type & 4) != 0)
					ndx |= 0x44;
				if ((ke.type & 2) != 0)
					ndx |= 0x22;
				tab.attr[i] = (DTAttr)ke.node.edge[ke.arg].obj;
				// Type flag bit 1 marks a descending attribute, the same bit matchIndex compares
				// with an index column's order.
				if (!ke.asc)
					tab.attr[i].type.flag |= 1;
				// The operand is the node's other edge, or for a one-edge node a value descriptor
				// of kind 4 when the node name begins with 'i', else kind 2.
				if (ke.node.edge == null || ke.node.edge.length != 1)
					attr[i] = ke.node.edge[ke.arg == 0 ? 1 : 0];
				else
					attr[i] = new Edge(new ValueDescr(tab.attr[i].type.type,ke.node.name.charAt(0) == 'i' ? (byte)4 : (byte)2));
			}
			for (int j = 0; j < v.size(); j++) {
				KeyEdge kj = (KeyEdge)v.elementAt(j);
				// Every edge without bit 4 yields a rule, and unq_flag, like ndx, keeps only the
				// last such edge's bits.
				if ((kj.type & 4) == 0) {
					unq_flag = 0;
					if ((kj.type & 1) != 0)
						unq_flag |= 0x11;
					if ((kj.type & 2) != 0)
						unq_flag |= 0x22;
					if (kj.node.edge == null)
						rule[i] = null;
					else {
						TypeDescr typ = ((DTAttr)kj.node.edge[kj.arg].obj).type;
						if (kj.node.edge.length == 1)
							rule[i] = new Edge(new ValueDescr(typ.type,kj.node.name.charAt(0) == 'i' ? (byte)4 : (byte)2));
						else {
							Edge[] seq = {
								kj.node.edge[kj.arg == 0 ? 1 : 0],
								new Edge(12,typ)
							};
							rule[i] = new Edge(new Node("seq",seq));
						}
					}
				}
			}
		}
		rule[unq] = new Edge(new ValueDescr((byte)19,new Long(unq_flag)));
	}
	attr[sz] = new Edge(new ValueDescr((byte)19,new Long(ndx)));
	attr[sz+1] = rule == null ? null : new Edge(new Node("seq",rule));
	tab.exp = new Edge(new Node("seq",attr));
	// stackDrop(4) removes these four values once buildKeysEx returns.
	sys.stack.pushValue((byte)69,name);
	sys.stack.pushValue((byte)69,rel[0].rel.owner);
	sys.stack.pushValue((byte)69,rel[0].rel.catalog);
	sys.stack.pushValue((byte)69,name);
	sys.buildKeysEx(null,tab,null,tab.attr.length);
	sys.stackDrop(4);
}

/**
 * Proceeds only when every expression edge is an op 5 attribute of one base relation over an op 2
 * child without save. It then scans stored indexes on the first attribute and takes the first
 * whose columns all match by name and order.
 */
public static KeyNode matchIndex (DTSystem sys, DTTable tab) throws DBException {
	KeyNode key = null;
	Edge[] exp = ((Node)tab.exp.obj).edge;
	DTRel rel;
	if (exp[0].op == 5 && tab.tab[0].op == 2 && tab.tab[0].save == null && (rel = sys.attrBase(tab.tab[0],(DTAttr)exp[0].obj)) != null) {
		int i;
		for (i = 1; i < exp.length && exp[i].op == 5 && rel.equals(((DTAttr)exp[i].obj).rel); i++)
			;
		if (i >= exp.length) {
			boolean ok = false;
			boolean beg = true;
			String ndx = null;
			while (!ok) {
				sys.stack.pushValue((byte)66,rel.name);
				sys.stack.pushValue((byte)66,rel.owner);
				sys.stack.pushValue((byte)66,rel.catalog);
				sys.stack.pushValue((byte)66,((DTAttr)exp[0].obj).name);
				// beg starts a fresh scan and later passes continue it; a false result leaves ok
				// false.
				if (!sys.pndxScanEx(beg))
					break;
				sys.stack.popValue();
				ndx = sys.stack.popValue().toString();
				ok = true;
				for (int j = 0; j < exp.length && ok; j++) {
					sys.stack.pushValue((byte)66,ndx);
					sys.stack.pushValue((byte)66,rel.owner);
					sys.stack.pushValue((byte)66,rel.catalog);
					// Column positions are 1-based, hence j+1.
					sys.stack.pushValue((byte)19,new Long(j+1));
					if (ok = sys.kndxSearchEx()) {
						DTAttr att = (DTAttr)exp[j].obj;
						String att_name = sys.stack.popValue().toString();
						sys.stack.popValue();
						boolean asc = sys.stack.popValue().toLong().intValue() != 0;
						// A column matches only when the attribute's descending bit is clear
						// exactly when the stored order is ascending.
						ok = att_name.equals(att.name) && ((att.type.flag & 1) == 0) == asc;
					}
				}
				beg = false;
			}
			if (ok) {
				int ref_id = sys.idFromDTTable(tab.tab[0],tab.tab[0].relTab[sys.idFromDTRel(tab.tab[0],((DTAttr)exp[0].obj).rel)].table);
				// Flag 8 makes buildDependency place this table ahead of all others.
				key = new KeyNode(ndx,rel,ref_id,null,8,0);
			}
			return key;
		}
	}
	return key;
}

/**
 * Visits each key's groups from last to first, dropping edges whose operands fail to scan or read
 * the key's own table. A group keeps a type 2 edge, or at most one bit 4 and one bit 1 edge.
 * Returns true when any key reaches place.
 */
public static boolean parseIndex (DTSystem sys, DTTable tab, Vector[] place, Vector index) {
	boolean ok = false;
	for (int i = 0; i < index.size(); i++) {
		KeyNode key = (KeyNode)index.elementAt(i);
		key.dependency = new BitMap();
		int unq = 1;
		int z = key.keys.size();
		do {
			if (z-- <= 0)
				break;
			Vector keys = (Vector)key.keys.elementAt(z);
			KeyEdge unqk = null;
			KeyEdge unql = null;
			KeyEdge unqf = null;
			for (int j = 0; j < keys.size(); j++) {
				KeyEdge jk = (KeyEdge)keys.elementAt(j);
				int typ = jk.type;
				// Bits 1 and 4 swap when the attribute is the second operand and swap again when
				// descending; type 1 with arg 1 and ascending becomes 4.
				if ((typ & 7) != 2) {
					if (jk.arg == 1)
						typ ^= 5;
					if (!jk.asc)
						typ ^= 5;
					// A second bit 1 or bit 4 edge ends the group's scan, and later edges are not
					// copied into x.
					if (((typ & 1) != 0 && unqf != null) || ((typ & 4) != 0 && unql != null))
						break;
				}
				BitMap keyDep = new BitMap();
				if (scanDependency(sys,tab,jk,keyDep,key.tab)) {
					key.dependency.or(keyDep);
					if ((typ & 7) == 2) {
						unqk = jk;
						break;
					}
					if ((typ & 1) != 0) {
						unqf = jk;
						continue;
					}
					if ((typ & 4) != 0)
						unql = jk;
				} else {
					// j-- keeps the loop on the element that moved into this slot.
					keys.removeElementAt(j--);
				}
			}

			if (keys.size() != 0) {
				Vector x = new Vector();
				if (unqk != null)
					x.addElement(unqk);
				else {
					// A group without a type 2 edge makes the key non-unique, so later groups are
					// cut off and flag 1 is set.
					unq = 0;
					if (unql != null)
						x.addElement(unql);
					if (unqf != null)
						x.addElement(unqf);
					if (key.keys.size() > z+1) {
						key.keys.setSize(z+1);
						key.flag |= 1;
					}
				}
				key.keys.setElementAt(x,z);
			} else {
				// An empty group cuts the key at z and clears the dependency gathered from the
				// groups removed.
				key.keys.setSize(z);
				key.flag |= 1;
				key.dependency.reset();
			}
		} while (true);
		if (key.keys.size() == 0)
			continue;
		// Flag 2 means every group kept a type 2 edge and nothing was cut off; flag 4, counted by
		// selectIndex, adds a UNIQUE mode.
		if (unq != 0 && (key.flag & 1) == 0) {
			key.flag |= 2;
			if ((key.mode & KeyedAccess.UNIQUE) != 0)
				key.flag |= 4;
		}
		ok = true;
		if (place[key.tab] == null)
			place[key.tab] = new Vector();
		place[key.tab].addElement(key);
	}

	return ok;
}

public static void placeIndex (DTSystem sys, DTTable tab, Vector[] place, BitMap[] dep) throws DBException {
	BitMap done = new BitMap();
	DTTable[] tables = new DTTable[tab.tab.length];
	Value.clear(tables);
	int t = 0;
	// Each pass takes the unplaced tables with empty maps and clears their bits everywhere, so
	// tables waiting on them become ready.
	while (t < tables.length) {
		for (int i = 0; i < tables.length; i++) {
			if (!done.testBit(i) && dep[i].scanBit(0) <= 0) {
				tables[t++] = tab.tab[i];
				done.putBit(i,true);
				Vector v = place[i];
				// Entries after the first are ANDed, each negated when its mask is nonzero, into a
				// table from nextTable that replaces this one in the order and in relTab. The last
				// table placed keeps only its key.
				if (v.size() > 1) {
					if (t < tables.length) {
						tables[t-1] = sys.nextTable(tables[t-1]);
						Edge e = null;
						for (int j = 1; j < v.size(); j++) {
							ExpEdge je = (ExpEdge)v.elementAt(j);
							Edge ee = new Edge(je.node);
							if (je.mask != 0) {
								Edge[] not_exp = {ee};
								ee = new Edge(new Node("not",not_exp));
							}
							if (e != null) {
								Edge[] andf_exp = {e,ee};
								ee = new Edge(new Node("andf",andf_exp));
							}
							e = ee;
						}
						tables[t-1].exp = e;
						sys.curTable = tables[t-1].parent;
						for (int j = 0; j < tab.relTab.length; j++) {
							if (tab.relTab[j].table == tab.tab[i])
								tab.relTab[j].table = tables[t-1];
						}
					} else
							(place[i] = new Vector()).addElement(v.firstElement());
				}
				KeyNode key = (KeyNode)v.firstElement();
				// makeIndex works on the original child, not on the wrapper.
				if (key != null)
					makeIndex(sys,tab.tab[i],key.name,key.keys);
				for (int j = 0; j < tables.length; j++)
					dep[j].putBit(i,false);
			}
		}
	}
	tab.tab = tables;
}

/**
 * If no key survives or selectIndex finds no usable combination, every table gets a null key and
 * ScanExp's count alone decides whether placement happens.
 */
public static void processDependency (DTSystem sys, DTTable tab, KeyNode key, Vector key_set) throws DBException {
	Vector[] place = new Vector[tab.tab.length];
	Value.clear(place);
	if (key != null)
		(place[key.tab] = new Vector()).addElement(key);
	boolean ok = parseIndex(sys,tab,place,key_set) || key != null;
	BitMap[] dep = new BitMap[place.length];
	for (int i = 0; i < place.length; i++)
		dep[i] = new BitMap();
	ok = ok && (place = selectIndex(sys,tab,place,dep)) != null;
	if (!ok) {
		resetDependency(dep);
		place = new Vector[tab.tab.length];
		for (int i = 0; i < place.length; i++)
			(place[i] = new Vector()).addElement(null);
		ok = ScanExp.scan(sys,tab,place,dep) > 0;
	}
	if (ok) {
		placeIndex(sys,tab,place,dep);
		// With bits 0x600 clear, ScanDelete rewrites the expression from the final placement.
		if (tab.exp != null && (tab.flag & 0x600) == 0)
			tab.exp = sys.scanNode(tab.exp,new ScanDelete(place),0);
	}
}

/**
 * Spreads root's map to every table waiting on root and then on from those, so dependencies become
 * transitive.
 */
public static void propagateDependency (BitMap[] dep, int root) {
	BitMap m = dep[root];
	for (int i = 0; i < dep.length; i++) {
		if (dep[i].testBit(root) && i != root) {
			dep[i].or(m);
			propagateDependency(dep,i);
		}
	}
}

public static void resetDependency (BitMap[] dep) {
	for (int i = 0; i < dep.length; i++)
		dep[i].reset();
}

/**
 * Collects into dep the tables read by each operand other than ke.arg. The edge fails when
 * sys.scanDependency fails or setBit returns true for root, which also clears that bit.
 */
public static boolean scanDependency (DTSystem sys, DTTable tab, KeyEdge ke, BitMap dep, int root) {
	boolean ok = true;
	if (ke.node.edge != null) {
		for (int i = 0; ok && i < ke.node.edge.length; i++) {
			if (i != ke.arg)
				ok = sys.scanDependency(tab,ke.node.edge[i],dep) && !dep.setBit(root,false);
		}
	}
	return ok;
}

/**
 * Steps index[] like an odometer over all candidate combinations, ranking them by tables keyed
 * without a cycle, then flag 4 keys, then ScanExp's count.
 */
public static Vector[] selectIndex (DTSystem sys, DTTable tab, Vector[] place, BitMap[] dep) throws DBException {
	Vector[] choose = null;
	BitMap[] cdep = new BitMap[dep.length];
	int index_d = 0;
	int index_c = 0;
	int index_s = 0;
	int[] index = new int[place.length];
	for (int i = 0; i < place.length; i++)
		index[i] = 0;
	do  {
		Vector[] sel = new Vector[place.length];
		for (int i = 0; i < place.length; i++)
			(sel[i] = new Vector()).addElement(place[i] != null ? place[i].elementAt(index[i]) : null);
		int ndep = buildDependency(dep,sel);
		if (ndep > 0 && ndep >= index_d) {
			int ncls = 0;
			for (int i = 0; i < sel.length; i++) {
				KeyNode ki = (KeyNode)sel[i].firstElement();
				if (ki != null && (ki.flag & 4) != 0)
					ncls++;
			}

			// With best (2,1,3), (2,1,4) replaces it, (2,0,9) is dropped before ScanExp runs, and
			// (3,0,0) wins on the first count.
			if (ndep > index_d || ncls >= index_c) {
				int npnl = ScanExp.scan(sys,tab,sel,dep);
				if (ndep > index_d || ncls > index_c || npnl > index_s) {
					index_d = ndep;
					index_c = ncls;
					index_s = npnl;
					choose = sel;
					// dep is copied because the next buildDependency call resets it.
					for (int i = 0; i < cdep.length; i++)
						cdep[i] = dep[i].copy();
				}
			}
		}
		int k;
		for (k = 0; k < place.length; k++) {
			if (place[k] != null) {
				if (++index[k] < place[k].size())
					break;
				index[k] = 0;
			}
		}

		// After a full sweep with nothing chosen, the first table whose candidates lack a leading
		// flag 8 key loses them and the sweep restarts. When none is left, null is returned.
		if (k >= place.length) {
			if (choose == null) {
				for (k = 0; k < place.length; k++) {
					if (place[k] != null && (((KeyNode)place[k].firstElement()).flag & 8) == 0) {
						place[k] = null;
						break;
					}
				}

			}
			if (choose != null || k >= place.length) {
				// dep then holds the last combination's maps, so Value.move is called with the
				// copies saved for the chosen one.
				if (choose != null && sel != choose)
					Value.move(dep,cdep);
				return choose;
			}
		}
	} while (true);
}
}
