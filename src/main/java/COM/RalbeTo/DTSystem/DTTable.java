package COM.RalbeTo.DTSystem;

/**
 * A table expression of the analysed tree: op says how it is made from its inputs tab (2 a
 * product restricted by exp, 6 ordered by the seq in exp, 7 read through the index relTab[1],
 * 13 ordered by an index), relTab the relations it reads and attr its columns.
 */
public class DTTable {
	public int op;
	public int flag;
	public Edge exp;
	public Object save;
	public DTTable[] tab;
	public DTRelTab[] relTab;
	public DTAttr[] attr;
	public DTTable parent;
}
