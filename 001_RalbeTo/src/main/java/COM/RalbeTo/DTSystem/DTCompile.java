package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.DBTable;
import COM.RalbeTo.DBSystem.ExecBlock;
import COM.RalbeTo.DBSystem.ExecDelete;
import COM.RalbeTo.DBSystem.ExecExec;
import COM.RalbeTo.DBSystem.ExecIndex;
import COM.RalbeTo.DBSystem.ExecInsert;
import COM.RalbeTo.DBSystem.ExecProd;
import COM.RalbeTo.DBSystem.ExecUpdate;
import COM.RalbeTo.DBSystem.Executable;
import COM.RalbeTo.DBSystem.Interpretable;
import COM.RalbeTo.DBSystem.KeyedAccess;
import COM.RalbeTo.DBSystem.StackBuffer;
import COM.RalbeTo.DBSystem.StackCtl;
import COM.RalbeTo.DBSystem.Value;
import COM.RalbeTo.DBSystem.ValueBuffer;
import COM.RalbeTo.DBSystem.ValueDescr;

import java.io.File;
import java.util.Vector;

/**
 * The SQL compiler of a session. analyse turns the parse tree into a DTTable (see DBStatement)
 * whose save holds the plans: a query's rows, the changes of INSERT, UPDATE or DELETE, or an
 * ExecDDL for the other statements.
 */
public class DTCompile extends DTSystem {
	/** The statement being analysed: the tables of its plans are made in it. */
	protected DBStnt cur;

	public DTCompile(DBSession session) {
		super(session);
	}

	public Edge parse (String sql) throws DTException {
		return DTParse.parse(sql);
	}

	public File appendDefault (File dir, String name) {
		return new File(dir,name);
	}

	/**
	 * A statement that cannot be analysed leaves no tables behind.
	 */
	public void analyse (Edge tree, DBStnt stnt) throws DBException {
		cur = stnt;
		params = new ValueBuffer(count(tree));
		Node n = (Node)tree.obj;
		DTTable t;
		try {
			if (n.name.equals("select"))
				t = select(n,new Vector());
			else {
				t = new DTTable();
				if (n.name.equals("insert"))
					t.save = insert(n);
				else if (n.name.equals("update") || n.name.equals("delete"))
					t.save = new Executable[] {change(n)};
				else
					t.save = new Executable[] {new ExecDDL(this,new Edge(n),stnt)};
			}
		}
		catch (DBException e) {
			stnt.remove();
			throw e;
		}
		t.exp = new Edge(6,params);
		tree.op = 3;
		tree.obj = t;
	}

	/**
	 * @return the number of parameters of a tree
	 */
	static int count (Edge e) {
		int n = e != null && e.op == 6 ? ((Integer)e.obj).intValue()+1 : 0;
		for (int i = 0; e != null && e.op == 4 && ((Node)e.obj).edge != null && i < ((Node)e.obj).edge.length; i++)
			n = Math.max(n,count(((Node)e.obj).edge[i]));
		return n;
	}

	/**
	 * Loads a table of a statement.
	 */
	protected DTTable table (Edge name, String alias, int mode) throws DBException {
		DTTable t = loadTable(qualify(name),cur,mode);
		if (t == null)
			throw new DDException(NOT_FOUND,name);
		if (alias != null)
			t.exp = new Edge(2,new String[] {alias});
		return t;
	}

	/**
	 * A table or join of a FROM clause; w is the condition whose equalities may pick an index.
	 */
	protected Executable from (Edge e, Vector tabs, Vector scopes, Edge w) throws DBException {
		Node n = e.op == 4 ? (Node)e.obj : null;
		if (n != null && n.name.equals("join")) {
			Executable l = from(n.edge[0],tabs,scopes,w);
			Executable r = from(n.edge[1],tabs,scopes,n.edge[2]);
			Vector c = new Vector();
			exp(n.edge[2],scopes,c);
			return new ExecProd(new Executable[] {l,r},array(c),((Value)n.edge[3].obj).toLong().intValue());
		}
		DTTable t = n != null ? table(n.edge[0],((String[])n.edge[1].obj)[0],1) : table(e,null,1);
		Executable x = access(t,w,null,scopes,false);
		tabs.addElement(t);
		return x;
	}

	static Executable where (Executable x, Vector w) {
		return w.size() == 0 ? x : new ExecProd(new Executable[] {x},array(w),0);
	}

	/**
	 * The rows of table t, read through an index whose columns the condition w sets equal to
	 * constants or to columns of the tables before t (in prior), else every row; wc (if not null)
	 * is w compiled, which they must pass. A change reads only through a unique index.
	 */
	protected Executable access (DTTable t, Edge w, Vector wc, Vector prior, boolean unique) throws DBException {
		Edge[] eq = new Edge[t.attr.length];
		equalities(t,w,eq,prior);
		for (int i = 0; i < t.tab.length; i++) {
			int[] c = (int[])t.tab[i].save;
			int j;
			for (j = 0; j < c.length && eq[c[j]] != null; j++)
				;
			if ((unique && (t.tab[i].flag & KeyedAccess.UNIQUE) == 0) || j < c.length)
				continue;
			Vector keys = new Vector();
			for (j = 0; j < c.length; j++)
				exp(eq[c[j]],prior,keys);
			return new ExecIndex((DBTable)t.save,keyAccess(t,t.tab[i]),array(keys),wc == null ? null : array(wc));
		}
		return wc == null ? new ExecBlock((DBTable)t.save) : where(new ExecBlock((DBTable)t.save),wc);
	}

	/**
	 * Notes in eq what each column of t is set equal to by the and-ed terms of w: a constant, or
	 * a column that the scopes prior name.
	 */
	protected void equalities (DTTable t, Edge w, Edge[] eq, Vector prior) throws DBException {
		Node n = w != null && w.op == 4 ? (Node)w.obj : null;
		if (n == null)
			return;
		if (n.name.equals("andf")) {
			equalities(t,n.edge[0],eq,prior);
			equalities(t,n.edge[1],eq,prior);
		}
		for (int i = 0; n.name.equals("eq") && i < 2; i++) {
			String[] s = n.edge[i].op == 2 ? (String[])n.edge[i].obj : null;
			if (s == null || (s.length > 1 && !qualifies(t,s,s.length-1)))
				continue;
			int j;
			for (j = 0; j < t.attr.length && !t.attr[j].name.equals(s[s.length-1]); j++)
				;
			Edge o = n.edge[1-i];
			if (j < t.attr.length && (o.op == 1 || (o.op == 2 && names(o,prior))))
				eq[j] = o;
		}
	}

	/**
	 * Whether the scopes name the column e.
	 */
	protected boolean names (Edge e, Vector scopes) {
		try {
			column(e,scopes);
			return true;
		}
		catch (DBException ex) {
			return false;
		}
	}

	/**
	 * Compiles a query; outer holds the scopes of the queries around it.
	 */
	public DTTable select (Node sel, Vector outer) throws DBException {
		Vector scopes = (Vector)outer.clone();
		Vector tabs = new Vector();
		scopes.addElement(tabs);
		Edge[] fe = ((Node)sel.edge[1].obj).edge;
		Executable[] src = new Executable[fe.length];
		for (int i = 0; i < fe.length; i++)
			src[i] = from(fe[i],tabs,scopes,sel.edge[2]);
		Vector w = new Vector();
		if (sel.edge[2] != null)
			exp(sel.edge[2],scopes,w);
		Executable x = where(src.length == 1 ? src[0] : new ExecProd(src,null,0),w);
		Vector attrs = new Vector(), code = new Vector();
		Edge[] items = ((Node)sel.edge[0].obj).edge;
		for (int i = 0; i < items.length; i++) {
			Edge e = items[i];
			String[] s = e.op == 2 ? (String[])e.obj : null;
			if (s != null && s[s.length-1].equals("*")) {
				boolean any = false;
				for (int k = 0; k < tabs.size(); k++) {
					DTTable t = (DTTable)tabs.elementAt(k);
					if (s.length > 1 && !qualifies(t,s,s.length-1))
						continue;
					any = true;
					for (int j = 0; j < t.attr.length; j++) {
						attrs.addElement(t.attr[j]);
						code.addElement(new Interpretable[] {push(t,j)});
					}
				}
				if (!any)
					throw new DDException(NOT_FOUND,e);
				continue;
			}
			boolean as = e.op == 4 && ((Node)e.obj).name.equals("as");
			Vector c = new Vector();
			TypeDescr td = exp(as ? ((Node)e.obj).edge[0] : e,scopes,c);
			String name = as ? ((String[])((Node)e.obj).edge[1].obj)[0] : s != null ? s[s.length-1] : "column" + (attrs.size()+1);
			attrs.addElement(new DTAttr(name,null,td));
			code.addElement(array(c));
		}
		int visible = attrs.size();
		Edge[] order = sel.edge[3] == null ? new Edge[0] : ((Node)sel.edge[3].obj).edge;
		for (int i = 0; i < order.length; i++) {
			boolean desc = order[i].op == 4 && ((Node)order[i].obj).name.equals("desc");
			Edge e = desc ? ((Node)order[i].obj).edge[0] : order[i];
			int k = -1;
			if (e.op == 1 && ((Value)e.obj).getType() == 19)
				k = ((Value)e.obj).toLong().intValue()-1;
			else if (e.op == 2 && ((String[])e.obj).length == 1) {
				for (k = visible; --k >= 0 && !((DTAttr)attrs.elementAt(k)).name.equals(((String[])e.obj)[0]); )
					;
			}
			if (k >= visible || (k < 0 && e.op == 1))
				throw new DDException(NO_COLUMN,e);
			TypeDescr td;
			if (k >= 0) {
				td = ((DTAttr)attrs.elementAt(k)).type;
				code.addElement(code.elementAt(k));
			}
			else {
				Vector c = new Vector();
				td = exp(e,scopes,c);
				code.addElement(array(c));
			}
			attrs.addElement(new DTAttr("",null,new TypeDescr(td.type,desc ? 1 : 0,td.len,td.scale,td.width,0L)));
		}
		Vector proj = new Vector();
		for (int i = 0; i < code.size(); i++) {
			Interpretable[] c = (Interpretable[])code.elementAt(i);
			for (int j = 0; j < c.length; j++)
				proj.addElement(c[j]);
		}
		DTTable q = new DTTable();
		q.op = 2;
		q.attr = new DTAttr[attrs.size()];
		attrs.copyInto(q.attr);
		q.flag = visible;
		q.tab = new DTTable[tabs.size()];
		tabs.copyInto(q.tab);
		q.save = new Executable[] {new ExecExec(x,array(proj))};
		return q;
	}

	protected int position (DTTable t, Edge e) throws DDException {
		String[] s = (String[])e.obj;
		for (int i = 0; i < t.attr.length; i++) {
			if (t.attr[i].name.equals(s[s.length-1]))
				return i;
		}
		throw new DDException(NO_COLUMN,e);
	}

	/**
	 * The checks of a row of t: the defaults of the columns not given, NOT NULL and the foreign
	 * keys.
	 */
	protected Vector checks (DTTable t, boolean[] given) throws DBException {
		Vector test = new Vector();
		for (int j = 0; given != null && j < t.attr.length; j++) {
			if (!given[j] && t.attr[j].dflt == null) {
				test.addElement(new StackCtl(new ValueDescr(t.attr[j].type.type,(byte)1)));
				pop(t,j,test);
			}
			else if (!given[j]) {
				exp(dflt(t.attr[j]),new Vector(),test);
				pop(t,j,test);
			}
		}
		nullChecks(t,test);
		foreignChecks(t,cur,test);
		return test;
	}

	protected Executable[] insert (Node n) throws DBException {
		DTTable t = table(n.edge[0],null,2);
		DBTable tab = (DBTable)t.save;
		int[] cols;
		boolean[] given = new boolean[t.attr.length];
		if (n.edge[1] != null) {
			Edge[] c = ((Node)n.edge[1].obj).edge;
			cols = new int[c.length];
			for (int i = 0; i < c.length; i++)
				given[cols[i] = position(t,c[i])] = true;
		}
		else {
			cols = new int[t.attr.length];
			for (int i = 0; i < cols.length; i++)
				given[cols[i] = i] = true;
		}
		Interpretable[] test = array(checks(t,given));
		Node src = (Node)n.edge[2].obj;
		if (src.name.equals("values")) {
			Executable[] x = new Executable[src.edge.length];
			for (int r = 0; r < x.length; r++) {
				Edge[] row = ((Node)src.edge[r].obj).edge;
				if (row.length != cols.length)
					throw new DDException(INVALID,src.edge[r]);
				Vector v = new Vector();
				for (int j = 0; j < row.length; j++)
					param(row[j],exp(row[j],new Vector(),v),t.attr[cols[j]].type);
				for (int j = row.length; --j >= 0; )
					pop(t,cols[j],v);
				x[r] = new ExecInsert(tab,array(v),test,null,null);
			}
			return x;
		}
		DTTable q = select(src,new Vector());
		if (q.flag != cols.length || q.attr.length != cols.length)
			throw new DDException(INVALID,n.edge[2]);
		Vector v = new Vector();
		for (int j = cols.length; --j >= 0; )
			pop(t,cols[j],v);
		return new Executable[] {new ExecInsert(tab,array(v),test,((Executable[])q.save)[0],null)};
	}

	/**
	 * UPDATE and DELETE.
	 */
	protected Executable change (Node n) throws DBException {
		DTTable t = table(n.edge[0],null,2);
		DBTable tab = (DBTable)t.save;
		Vector scopes = new Vector(), tabs = new Vector();
		tabs.addElement(t);
		scopes.addElement(tabs);
		boolean del = n.name.equals("delete");
		Edge w = n.edge[del ? 1 : 2];
		Vector wc = new Vector();
		if (w != null)
			exp(w,scopes,wc);
		Executable x = access(t,w,wc,new Vector(),true);
		Vector test = new Vector();
		if (del) {
			referenceChecks(t,cur,test,null,0);
			return new ExecDelete(tab,x,array(test));
		}
		Edge[] set = ((Node)n.edge[1].obj).edge;
		Vector v = new Vector();
		int[] cols = new int[set.length];
		for (int i = 0; i < set.length; i++) {
			Node s = (Node)set[i].obj;
			cols[i] = position(t,s.edge[0]);
			param(s.edge[1],exp(s.edge[1],scopes,v),t.attr[cols[i]].type);
		}
		Vector old = new Vector();
		referenceChecks(t,cur,old,cols,0);
		for (int i = 0; i < old.size(); i++)
			v.insertElementAt(old.elementAt(i),i);
		for (int i = set.length; --i >= 0; )
			pop(t,cols[i],v);
		test = checks(t,null);
		return new ExecUpdate(tab,array(v),array(test),x,null);
	}
}
