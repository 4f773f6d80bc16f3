package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.DBSystem;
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
import COM.RalbeTo.DBSystem.ValueStack;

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
	/** How deep the query of a view is being compiled (its tables are read for the view's owner). */
	protected int views = 0;
	/** The scopes of the tables that plan is planning. */
	protected Vector planScopes;

	/** the text last parsed: a DDL statement's, for its log record (ExecDDL) */
	public String sql;

	public DTCompile(DBSession session) {
		super(session);
	}

	public Edge parse (String sql) throws DTException {
		this.sql = sql;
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
				// A read-only database takes no statement that writes: INSERT, UPDATE, DELETE or DDL.
				if (!n.name.equals("call") && !n.name.equals("commit") && !n.name.equals("rollback")
					&& session.checkMode(DBSession.MODE_READONLY))
					throw new DBException(DBException.DBILLEGALACCESS,"read-only database");
				if (n.name.equals("insert"))
					t.save = insert(n);
				else if (n.name.equals("update") || n.name.equals("delete"))
					t.save = new Executable[] {change(n)};
				else if (n.name.equals("call"))
					t.save = new Executable[] {call(n,t)};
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
		if (t.op == DBSession.CREATE_VIEW)
			view(t,name,mode);
		if (mode == 1 && views == 0)
			ExecDDLt.permit(this,t,"select",null,name);
		if (alias != null)
			t.exp = new Edge(2,new String[] {alias});
		return t;
	}

	/**
	 * Expands view t: the plan of its query (in t.parent.save) leaves each row's values in t.save,
	 * a ValueBuffer its columns are read from.
	 */
	protected void view (DTTable t, Edge name, int mode) throws DBException {
		DTRel r = t.relTab[0].rel;
		Vector v = scan(reader(5),new String[] {r.catalog,r.owner,r.name});
		if (mode != 1 || views > 16 || v.size() == 0)
			throw new DDException(INVALID,name);
		Edge tree;
		try {
			tree = DTParse.parse(((Value[])v.firstElement())[3].toString());
		}
		catch (DTException e) {
			throw new DBException(DBException.DBCATALOGCORRUPT,"view " + r.name);
		}
		t.parent = viewQuery((Node)tree.obj,r.owner,true);
		ValueBuffer b = new ValueBuffer(t.parent.attr.length);
		Interpretable[] pop = new Interpretable[b.buffer.length];
		for (int i = 0; i < pop.length; i++)
			pop[i] = new StackBuffer(b,pop.length-1-i,2);
		t.parent.save = new Executable[] {new ExecExec(((Executable[])t.parent.save)[0],pop)};
		t.save = b;
	}

	/**
	 * Compiles the query of a view of schema: the names it does not qualify are of that schema.
	 * When it is expanded (the view is read) its tables need no privilege of the session.
	 */
	protected DTTable viewQuery (Node sel, String schema, boolean expand) throws DBException {
		String db = session.database;
		session.database = schema;
		views += expand ? 1 : 0;
		try {
			return select(sel,new Vector());
		}
		finally {
			views -= expand ? 1 : 0;
			session.database = db;
		}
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
		Executable x = t.save instanceof ValueBuffer ? ((Executable[])t.parent.save)[0] : access(t,w,null,scopes,false);
		tabs.addElement(t);
		return x;
	}

	static Executable where (Executable x, Vector w) {
		return w.size() == 0 ? x : new ExecProd(new Executable[] {x},array(w),0);
	}

	/**
	 * The rows of table t, read through the index that DTIndex chooses from the equalities of the
	 * condition w to constants or to columns of the tables before t (in prior), else every row; wc
	 * (if not null) is w compiled, which they must pass. A change reads only through all the
	 * columns of a unique index.
	 */
	protected Executable access (DTTable t, Edge w, Vector wc, Vector prior, boolean unique) throws DBException {
		Vector tabs = new Vector(), scopes = (Vector)prior.clone(), v = new Vector();
		tabs.addElement(t);
		scopes.addElement(tabs);
		if (w != null)
			v.addElement(w);
		DTTable f = plan(tabs,v,null,scopes).tab[0];
		f = f.op == 2 ? f.tab[0] : f;
		if (f.op == 7 && unique && ((((DTTable)f.save).flag & KeyedAccess.UNIQUE) == 0 || f.attr.length < ((int[])((DTTable)f.save).save).length))
			f.op = 1;
		Executable x = read(f,scopes);
		return wc == null ? x : where(x,wc);
	}

	/**
	 * Whether the FROM items e hold no outer join; w gets the conditions of their joins.
	 */
	protected static boolean inner (Edge e, Vector w) {
		Node n = e.op == 4 ? (Node)e.obj : null;
		if (n == null || !n.name.equals("join"))
			return true;
		w.addElement(n.edge[2]);
		return ((Value)n.edge[3].obj).toLong().intValue() == 0 && inner(n.edge[0],w) && inner(n.edge[1],w);
	}

	/**
	 * A copy of e whose columns of the tables of the product p are op 5 edges of their DTAttr (a
	 * query in it stays as it is).
	 */
	protected Edge bind (Edge e, DTTable p, Vector scopes) {
		if (e != null && e.op == 2) {
			try {
				Object[] c = column(e,scopes);
				for (int i = 0; i < p.tab.length; i++) {
					if (p.tab[i].relTab[0].table == c[0])
						return new Edge(5,((DTTable)c[0]).attr[((Integer)c[1]).intValue()]);
				}
			}
			catch (DBException x) {
			}
		}
		if (e == null || e.op != 4 || ((Node)e.obj).name.equals("select"))
			return e;
		Node n = (Node)e.obj;
		Edge[] a = n.edge == null ? null : new Edge[n.edge.length];
		for (int i = 0; a != null && i < a.length; i++)
			a[i] = bind(n.edge[i],p,scopes);
		return new Edge(new Node(n.name,a));
	}

	/**
	 * The ORDER BY of sel as the columns it names (op 5 edges of a DTAttr of the column's relation
	 * whose type's flag has bit 1 when descending, as DTIndex.matchIndex reads it); an item that
	 * is no column of p, or may name another column than DTCompile.select finds, is op 0.
	 */
	protected Edge[] order (Node sel, DTTable p, Vector scopes) {
		Edge[] o = ((Node)sel.edge[3].obj).edge, items = ((Node)sel.edge[0].obj).edge;
		Edge[] r = new Edge[o.length];
		boolean star = false;
		for (int k = 0; k < items.length; k++)
			star |= items[k].op == 2 && ((String[])items[k].obj)[((String[])items[k].obj).length-1].equals("*");
		for (int i = 0; i < o.length; i++) {
			boolean desc = o[i].op == 4 && ((Node)o[i].obj).name.equals("desc");
			Edge e = desc ? ((Node)o[i].obj).edge[0] : o[i];
			if (e.op == 1) {
				int k = ((Value)e.obj).getType() == 19 ? ((Value)e.obj).toLong().intValue()-1 : -1;
				e = star || k < 0 || k >= items.length ? null : items[k];
				if (e != null && e.op == 4 && ((Node)e.obj).name.equals("as"))
					e = ((Node)e.obj).edge[0];
			}
			else if (e.op == 2 && ((String[])e.obj).length == 1) {
				for (int k = items.length; --k >= 0; ) {
					Edge it = items[k];
					boolean as = it.op == 4 && ((Node)it.obj).name.equals("as");
					String[] s = as ? (String[])((Node)it.obj).edge[1].obj : it.op == 2 ? (String[])it.obj : null;
					if (s != null && s[s.length-1].equals(((String[])e.obj)[0])) {
						e = star ? null : as ? ((Node)it.obj).edge[0] : it;
						break;
					}
				}
			}
			Edge b = bind(e,p,scopes);
			if (b == null || b.op != 5)
				r[i] = new Edge(0,null);
			else {
				DTAttr a = (DTAttr)b.obj;
				r[i] = new Edge(5,new DTAttr(a.name,a.rel,new TypeDescr(a.type.type,desc ? 1 : 0,a.type.len,a.type.scale,a.type.width,0L)));
			}
		}
		return r;
	}

	/**
	 * The rows of the tables of a FROM clause without outer joins, as plan makes them.
	 * @return the plan, whose save holds the rows, or null for a FROM clause with an outer join
	 */
	protected DTTable product (Node sel, Vector tabs, Vector scopes) throws DBException {
		Edge[] fe = ((Node)sel.edge[1].obj).edge;
		Vector w = new Vector();
		for (int i = 0; i < fe.length; i++) {
			if (!inner(fe[i],w))
				return null;
		}
		for (int i = 0; i < fe.length; i++)
			tables(fe[i],tabs);
		if (sel.edge[2] != null)
			w.addElement(sel.edge[2]);
		DTTable r = plan(tabs,w,sel,scopes), p = r.op == 2 ? r : r.tab[0];
		Executable[] src = new Executable[p.tab.length];
		for (int i = 0; i < src.length; i++) {
			DTTable f = p.tab[i].op == 2 ? p.tab[i].tab[0] : p.tab[i];
			tracel(4,"plan " + f.relTab[0].rel + (f.op == 7 ? " index " + f.relTab[1].rel.name + "(" + f.attr.length + ")" : "")
				+ (p.tab[i] != f ? " filtered" : "") + (i == 0 && ordered(r) ? " ordered" : ""));
			src[i] = read(p.tab[i],scopes);
		}
		Vector c = new Vector();
		if (p.exp != null)
			exp(p.exp,scopes,c);
		r.save = where(src.length == 1 ? src[0] : new ExecProd(src,null,0),c);
		return r;
	}

	/**
	 * Plans the product of the tables tabs (loaded by DTSystem.loadTable) under the and-ed
	 * conditions w, and the ORDER BY of sel (if not null), through DTIndex: the conditions choose
	 * the indexes and the order of the tables, and an ORDER BY of columns of a table an index that
	 * gives the rows in that order (op 13).
	 * @return the product (op 2), or the op 6 or 13 table of the ORDER BY over it
	 */
	protected DTTable plan (Vector tabs, Vector w, Node sel, Vector scopes) throws DBException {
		DTTable p = new DTTable();
		p.op = 2;
		p.flag = 4;
		p.tab = new DTTable[tabs.size()];
		p.relTab = new DTRelTab[p.tab.length];
		for (int i = 0; i < p.tab.length; i++) {
			DTTable t = (DTTable)tabs.elementAt(i), x = p.tab[i] = new DTTable();
			x.op = 1;
			x.attr = t.attr;
			x.relTab = new DTRelTab[] {new DTRelTab(t.relTab[0].rel,t)};
			p.relTab[i] = new DTRelTab(t.relTab[0].rel,x);
		}
		for (int i = 0; i < w.size(); i++) {
			Edge c = bind((Edge)w.elementAt(i),p,scopes);
			p.exp = p.exp == null ? c : new Edge(new Node("andf",new Edge[] {p.exp,c}));
		}
		DTTable r = p;
		if (sel != null && sel.edge[3] != null) {
			r = new DTTable();
			r.op = 6;
			r.tab = new DTTable[] {p};
			r.exp = new Edge(new Node("seq",order(sel,p,scopes)));
		}
		curTable = r;
		planScopes = scopes;
		DTIndex.index(this,r);
		return r;
	}

	/**
	 * As DTSystem.scanDependency; but a name (op 2) that the scopes of the plan do not make a
	 * column (one of a table not read yet) gives no key.
	 */
	public boolean scanDependency (DTTable tab, Edge e, BitMap dep) {
		try {
			if (e != null && e.op == 2)
				column(e,planScopes);
		}
		catch (DBException x) {
			return false;
		}
		return super.scanDependency(tab,e,dep);
	}

	/**
	 * Loads the tables of a FROM item into tabs.
	 */
	protected void tables (Edge e, Vector tabs) throws DBException {
		Node n = e.op == 4 ? (Node)e.obj : null;
		if (n != null && n.name.equals("join")) {
			tables(n.edge[0],tabs);
			tables(n.edge[1],tabs);
		}
		else
			tabs.addElement(n != null ? table(n.edge[0],((String[])n.edge[1].obj)[0],1) : table(e,null,1));
	}

	/**
	 * The rows of a table of a product that DTIndex has planned: op 7 reads the index in save with
	 * the values of the first seq items of exp, or all of it in order (testing those values) when
	 * they are fewer than its columns; op 2 is a table whose rows must pass its exp.
	 */
	protected Executable read (DTTable f, Vector scopes) throws DBException {
		Edge filter = null;
		if (f.op == 2) {
			filter = f.exp;
			f = f.tab[0];
		}
		DTTable t = f.relTab[0].table;
		Executable x = t.save instanceof ValueBuffer ? ((Executable[])t.parent.save)[0] : new ExecBlock((DBTable)t.save);
		if (f.op == 7) {
			DTTable k = (DTTable)f.save;
			Edge[] e = ((Node)f.exp.obj).edge;
			Vector keys = new Vector();
			Edge test = null;
			for (int i = 0; i < f.attr.length; i++) {
				param(e[i],exp(e[i],scopes,keys),f.attr[i].type);
				Edge eq = new Edge(new Node("eq",new Edge[] {new Edge(5,f.attr[i]),e[i]}));
				test = test == null ? eq : new Edge(new Node("andf",new Edge[] {test,eq}));
			}
			Vector tc = new Vector();
			boolean part = f.attr.length < ((int[])k.save).length;
			if (part && test != null)
				exp(test,scopes,tc);
			x = new ExecIndex((DBTable)t.save,keyAccess(t,k),part ? null : array(keys),tc.size() == 0 ? null : array(tc));
		}
		if (filter != null) {
			Vector c = new Vector();
			exp(filter,scopes,c);
			x = where(x,c);
		}
		return x;
	}

	/**
	 * Whether the rows of the plan r come in the order of its ORDER BY: it is op 13 and its first
	 * table reads an index whose first columns are those of the ORDER BY.
	 */
	protected static boolean ordered (DTTable r) {
		DTTable f = r.op == 13 ? r.tab[0].tab[0] : null;
		if (f != null && f.op == 2)
			f = f.tab[0];
		if (f == null || f.op != 7)
			return false;
		int[] c = (int[])((DTTable)f.save).save;
		Edge[] o = ((Node)r.exp.obj).edge;
		DTTable t = f.relTab[0].table;
		for (int i = 0; i < o.length; i++) {
			if (i >= c.length || ((DTAttr)o[i].obj).rel != t.relTab[0].rel || !((DTAttr)o[i].obj).name.equals(t.attr[c[i]].name))
				return false;
		}
		return true;
	}

	/**
	 * Compiles a query; outer holds the scopes of the queries around it.
	 */
	public DTTable select (Node sel, Vector outer) throws DBException {
		Vector scopes = (Vector)outer.clone();
		Vector tabs = new Vector();
		scopes.addElement(tabs);
		DTTable r = product(sel,tabs,scopes);
		Edge[] fe = r != null ? new Edge[0] : ((Node)sel.edge[1].obj).edge;
		Executable[] src = new Executable[fe.length];
		for (int i = 0; i < fe.length; i++)
			src[i] = from(fe[i],tabs,scopes,sel.edge[2]);
		Vector w = new Vector();
		if (r == null && sel.edge[2] != null)
			exp(sel.edge[2],scopes,w);
		Executable x = r != null ? (Executable)r.save : where(src.length == 1 ? src[0] : new ExecProd(src,null,0),w);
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
		if (r != null && ordered(r)) {
			attrs.setSize(visible);
			code.setSize(visible);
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
		ExecDDLt.permit(this,t,"insert",cols,n.edge[0]);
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
			ExecDDLt.permit(this,t,"delete",null,n.edge[0]);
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
		ExecDDLt.permit(this,t,"update",cols,n.edge[0]);
		Vector old = new Vector();
		referenceChecks(t,cur,old,cols,0);
		for (int i = 0; i < old.size(); i++)
			v.insertElementAt(old.elementAt(i),i);
		for (int i = set.length; --i >= 0; )
			pop(t,cols[i],v);
		test = checks(t,null);
		return new ExecUpdate(tab,array(v),array(test),x,null);
	}

	/**
	 * A call statement: the result of its method goes to its result parameter, whose number
	 * (from 1) t.flag keeps for DBStatement.
	 */
	protected Executable call (Node n, DTTable t) throws DBException {
		Vector code = new Vector();
		TypeDescr r = exp(n.edge[0],new Vector(),code);
		if (n.edge[1] != null) {
			param(n.edge[1],r,r);
			t.flag = ((Integer)n.edge[1].obj).intValue()+1;
			code.addElement(new StackBuffer(params,t.flag-1,2));
		}
		else
			code.addElement(new StackCtl(0,1));
		final Interpretable[] c = array(code);
		return new Executable() {
			public int exec (ValueStack s, int mode) throws DBException {
				if (mode == 1)
					DBSystem.interpreter(s,c);
				return 0;
			}
		};
	}
}
