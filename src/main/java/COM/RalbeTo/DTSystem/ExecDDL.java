package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBCatalog;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBFile;
import COM.RalbeTo.DBSystem.DBIndirectClass;
import COM.RalbeTo.DBSystem.DBLock;
import COM.RalbeTo.DBSystem.DBResource;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.DBTable;
import COM.RalbeTo.DBSystem.Executable;
import COM.RalbeTo.DBSystem.KeyDescr;
import COM.RalbeTo.DBSystem.KeyedAccess;
import COM.RalbeTo.DBSystem.LogDDL;
import COM.RalbeTo.DBSystem.StackOp;
import COM.RalbeTo.DBSystem.Value;
import COM.RalbeTo.DBSystem.ValueDescr;
import COM.RalbeTo.DBSystem.ValueStack;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the statements that change the catalog (and COMMIT and ROLLBACK). The commands it does not
 * know go to the class commands of ExecDDLc, loaded by name, which get this as their main.
 */
public class ExecDDL implements Executable {
	public static Hashtable ddTable = new Hashtable();
	protected static final int COMMIT = 101, ROLLBACK = 102;
	static {
		ddTable.put("createtable",new Integer(DBSession.CREATE_TABLE));
		ddTable.put("droptable",new Integer(DBSession.DROP_TABLE));
		ddTable.put("createindex",new Integer(DBSession.CREATE_INDEX));
		ddTable.put("dropindex",new Integer(DBSession.DROP_INDEX));
		ddTable.put("commit",new Integer(COMMIT));
		ddTable.put("rollback",new Integer(ROLLBACK));
	}
	protected static final byte[] TYPES = {17, 18, 19, 20, 69, 65, 33, 34, 49, 81, 97, 113, 2};
	protected static final int[] WIDTHS = {2, 3, 5, 9, 10, 1, 16, 26, 3, 11, 9, 30, 10};
	protected static DBIndirectClass classDDL = new DBIndirectClass("COM.RalbeTo.DTSystem.ExecDDLc",DBSession.MODE_DDL_CLASS);

	public DTSystem system;
	public DBSession session;
	public Edge edge;
	protected DBStnt stnt;
	protected DBTable[] cat = new DBTable[9];
	protected String ddl;

	public ExecDDL (DTSystem system, Edge edge, DBStnt stnt) {
		this.system = system;
		this.session = system.session;
		this.edge = edge;
		this.stnt = stnt;
		this.ddl = ((DTCompile)system).sql;
	}

	/**
	 * @return the command code of the statement in table, or 0
	 */
	public int exec (ValueStack s, Hashtable table) {
		Integer c = (Integer)table.get(((Node)edge.obj).name);
		return c == null ? 0 : c.intValue();
	}

	/**
	 * Mode 0 makes the statement ready (nothing to do), mode 1 runs it.
	 */
	public int exec (ValueStack s, int mode) throws DBException {
		if (mode == 0)
			return 0;
		Node n = (Node)edge.obj;
		int cmd = exec(s,ddTable);
		if (cmd != 0 && cmd != COMMIT && cmd != ROLLBACK)
			ExecDDLt.owner(this,system.qualify(n.edge[cmd == DBSession.CREATE_INDEX ? 1 : 0])[1],n.edge[0]);
		// The catalog's blocks go to the log whole, so one transaction at a time changes the
		// catalog: the undo of an open one after a crash must not take back another's committed DDL.
		int rc = cmd == COMMIT || cmd == ROLLBACK ? 0 : DBLock.lockRow(session.lockSession,DBLock.LOCK_UPDATE,0L,0L);
		if (rc > 2)
			throw new DBException(rc,"catalog not available");
		long no = cmd == DBSession.DROP_TABLE || cmd == DBSession.DROP_INDEX ? tableNo(n,cmd) : 0;
		switch (cmd) {
		case COMMIT:
			session.commitSession();
			return 0;
		case ROLLBACK:
			session.rollbackSession();
			return 0;
		case DBSession.CREATE_TABLE:
			createTable(n);
			break;
		case DBSession.DROP_TABLE:
			dropTable(n);
			break;
		case DBSession.CREATE_INDEX:
			createIndex(n);
			break;
		case DBSession.DROP_INDEX:
			dropIndex(n);
			break;
		default:
			if (ExecDDLt.ddTable.get(n.name) != null)
				return new ExecDDLt(this).exec(s,1);
			Object x = classDDL.makeInstance(session,new Object[] {this});
			if (x == null)
				throw new DDException(DTSystem.INVALID,edge);
			return ((Executable)x).exec(s,1);
		}
		new LogDDL(session,ddl).log(cmd,no != 0 ? no : tableNo(n,cmd),false);
		session.setUpdated();
		return 0;
	}

	/**
	 * @return the number of the table that statement n (command cmd) is on, as its id has it
	 * (DTSystem.tableId), or 0 when there is none
	 */
	protected long tableNo (Node n, int cmd) throws DBException {
		String[] q = system.qualify(n.edge[cmd == DBSession.CREATE_INDEX ? 1 : 0]);
		if (cmd == DBSession.DROP_INDEX) {
			Vector v = system.indexes(q,2);
			if (v.size() == 0)
				return 0;
			Value[] r = (Value[])v.firstElement();
			q = new String[] {r[3].toString(),r[4].toString(),r[5].toString()};
		}
		Vector v = system.scan(cat(0),q);
		return v.size() == 0 ? 0 : system.tableId(q[1],((Value[])v.firstElement())[9].toString(),1).tableNo;
	}

	/**
	 * Catalog table i (DBCatalog.meta) opened for writing.
	 */
	protected DBTable cat (int i) throws DBException {
		if (cat[i] == null)
			cat[i] = DBCatalog.open(stnt,i,2);
		return cat[i];
	}

	static Value str (String s) {
		return new ValueDescr((byte)69,s);
	}

	static Value num (long l) {
		return new ValueDescr((byte)19,new Long(l));
	}

	/**
	 * @return the next free number of the files whose names start with c
	 */
	protected int fileNo (char c) throws DBException {
		int max = c == 't' ? 100 : 8191;
		Vector v = system.scan(cat(c == 't' ? 0 : 3),new String[0]);
		for (int i = 0; i < v.size(); i++) {
			String f = ((Value[])v.elementAt(i))[c == 't' ? 9 : 14].toString();
			if (f.length() > 5 && f.charAt(0) == c)
				max = Math.max(max,Integer.parseInt(f.substring(1,f.length()-4)));
		}
		return max+1;
	}

	/**
	 * The text of a constant default.
	 */
	protected static String text (Edge e) throws DDException {
		if (e.op == 1) {
			Value v = (Value)e.obj;
			return v.getMark() != 0 ? "null" : v.getType() == 66 ? "'" + v.toString().replace("'","''") + "'" : v.toString();
		}
		Node n = e.op == 4 ? (Node)e.obj : null;
		if (n != null && n.name.equals("neg"))
			return "-" + text(n.edge[0]);
		if (n != null && n.edge == null && StackOp.code(n.name) >= 19 && StackOp.code(n.name) <= 26)
			return n.name;
		throw new DDException(DTSystem.INVALID,e);
	}

	protected void createTable (Node n) throws DBException {
		String[] q = system.qualify(n.edge[0]);
		if (system.loadTable(q,null,0) != null)
			throw new DDException(DTSystem.EXISTS,n.edge[0]);
		Vector cols = new Vector(), keys = new Vector();
		for (int i = 1; i < n.edge.length; i++)
			(((Node)n.edge[i].obj).name.equals("column") ? cols : keys).addElement(n.edge[i].obj);
		// The columns of the primary key are NOT NULL as if declared so.
		Vector pk = new Vector();
		for (int i = 0; i < keys.size(); i++) {
			Node k = (Node)keys.elementAt(i);
			if ((((Value)k.edge[1].obj).toLong().intValue() & KeyedAccess.PRIMARY) != 0)
				pk.addAll(java.util.Arrays.asList(names(((Node)k.edge[2].obj).edge)));
		}
		int disp = 1, vars = 0, fno = fileNo('t');
		boolean objs = false;
		String file = "t" + fno + ".tab";
		Value[][] rows = new Value[cols.size()*2][];
		for (int i = 0; i < cols.size(); i++) {
			Node c = (Node)cols.elementAt(i);
			if (c.edge[1].op != 12 && c.edge[1].op != 2)
				throw new DDException(DTSystem.INVALID,c.edge[1]);
			// A column typed by a Java class holds its objects (type 2), kept in the object file.
			String jc = c.edge[1].op == 2 ? String.join(".",(String[])c.edge[1].obj) : null;
			Value[] dom = {null,null,null};
			if (jc != null && jc.indexOf('.') < 0) {
				// a class of the database (sysdomains) is its domain, its objects those of its Java class
				ValueStack k = system.stack;
				String[] dk = {session.catalogName,session.userDatabase,jc};
				for (int j = 0; j < 3; j++)
					k.pushValue(str(dk[j]));
				if (session.findDBClassDomain(k) != null) {
					jc = k.peekValue(6).toString().trim();
					stackDrop(k,7);
					dom = new Value[] {str(dk[0]),str(dk[1]),str(dk[2])};
				}
			}
			TypeDescr td = jc != null ? new TypeDescr((byte)2,0,0,0,0,0L) : (TypeDescr)c.edge[1].obj;
			objs |= jc != null;
			int t;
			for (t = 0; TYPES[t] != td.type; t++)
				;
			int w = t == 5 ? td.len+1 : t == 8 ? (td.len == 0 ? 18 : td.len)+3 : WIDTHS[t];
			String name = ((String[])c.edge[0].obj)[0];
			for (int j = 0; j < i; j++) {
				if (rows[2*j][3].toString().equals(name))
					throw new DDException(DTSystem.EXISTS,c.edge[0]);
			}
			rows[2*i] = new Value[] {str(q[0]),str(q[1]),str(q[2]),str(name),num(i+1),dom[0],dom[1],dom[2],
				c.edge[2] == null ? null : str(text(c.edge[2])),new ValueDescr((byte)17,new Long(((Value)c.edge[3].obj).toLong().intValue() == 2 || pk.contains(name) ? 0 : 1)),num(disp)};
			int tn;
			for (tn = 0; jc == null && DTCatalog.TYPES[tn] != td.type; tn++)
				;
			rows[2*i+1] = new Value[] {str(q[0]),str(q[1]),str(q[2]),str(name),str(jc != null ? jc : DTCatalog.TYPE_NAMES[tn]),
				num(0),num(td.len),num(td.scale),num(w),null,null,null};
			disp += w;
			if (td.type == 69 || td.type == 2)
				vars++;
		}
		Vector made = new Vector();
		int[] key = {0,1,2};
		try {
			makeTable(n,q,keys,rows,made,new Value[] {str(q[0]),str(q[1]),str(q[2]),new ValueDescr((byte)17,new Long(1)),num(2048),num(disp),
			num(vars),num(disp),str(""),str(file),new ValueDescr((byte)17,new Long(3)),
			objs ? str("") : null,objs ? str("t" + fno + ".dat") : null,objs ? new ValueDescr((byte)17,new Long(3)) : null});
		}
		catch (DBException e) {
			// A table that cannot be made leaves nothing in the catalog.
			for (int i = 0; i < made.size(); i++) {
				DTSystem.purge(cat(4),key,(String[])made.elementAt(i));
				DTSystem.purge(cat(3),key,(String[])made.elementAt(i));
			}
			for (int i = 0; i < 3; i++)
				DTSystem.purge(cat(i),key,q);
			throw e;
		}
	}

	/**
	 * Enters table q (its row tr, column rows and keys) into the catalog and makes its files;
	 * made gets the names of the keys entered.
	 */
	protected void makeTable (Node n, String[] q, Vector keys, Value[][] rows, Vector made, Value[] tr) throws DBException {
		DTSystem.insert(cat(0),tr);
		for (int i = 0; i < rows.length; i++)
			DTSystem.insert(cat(1+i%2),rows[i]);
		int pos = 0;
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < keys.size(); i++) {
				Node k = (Node)keys.elementAt(i);
				if ((k.edge[3] != null) != (pass == 1))
					continue;
				int mode = ((Value)k.edge[1].obj).toLong().intValue();
				String name = k.edge[0] != null ? ((String[])k.edge[0].obj)[0]
					: q[2] + ((mode & KeyedAccess.PRIMARY) != 0 ? "_pk" : pass == 1 ? "_fk" + (++pos) : "_uk" + (++pos));
				Edge[] kc = ((Node)k.edge[2].obj).edge;
				String[] parent = pass == 1 ? parentKey(k,kc.length) : null;
				createKey(new String[] {q[0],q[1],name},q,names(kc),null,pass == 1 ? mode & KeyedAccess.MASK : mode,
					pass == 1 ? KeyedAccess.TYPE_FOREIGN : (mode & KeyedAccess.PRIMARY) != 0 ? KeyedAccess.TYPE_PRIMARY : KeyedAccess.TYPE_SECONDARY,
					parent,k.edge[0] != null ? k.edge[0] : n.edge[0]);
				made.addElement(new String[] {q[0],q[1],name});
			}
		}
		system.loadTable(q,stnt,DBFile.CREATE);
	}

	static String[] names (Edge[] e) {
		String[] s = new String[e.length];
		for (int i = 0; i < e.length; i++) {
			String[] p = (String[])(e[i].op == 4 ? ((Node)e[i].obj).edge[0] : e[i]).obj;
			s[i] = p[p.length-1];
		}
		return s;
	}

	/**
	 * @return the name of the key that a foreign key refers to: the one on the columns it names,
	 * or the primary key
	 */
	protected String[] parentKey (Node k, int count) throws DBException {
		String[] pq = system.qualify(k.edge[3]);
		DTTable p = system.loadTable(pq,stnt,0);
		if (p == null)
			throw new DDException(DTSystem.NOT_FOUND,k.edge[3]);
		String[] pc = k.edge[4] == null ? null : names(((Node)k.edge[4].obj).edge);
		for (int i = 0; i < p.tab.length; i++) {
			DTTable x = p.tab[i];
			int[] c = (int[])x.save;
			boolean ok = x.exp == null && c.length == count && (pc == null ? (x.flag & KeyedAccess.PRIMARY) != 0 : (x.flag & KeyedAccess.UNIQUE) != 0);
			for (int j = 0; ok && pc != null && j < c.length; j++)
				ok = p.attr[c[j]].name.equals(pc[j]);
			if (ok)
				return new String[] {pq[0],pq[1],x.relTab[0].rel.name};
		}
		throw new DDException(DTSystem.NOT_FOUND,k.edge[4] != null ? k.edge[4] : k.edge[3]);
	}

	/**
	 * Enters an index of table q on the columns cols into the catalog.
	 */
	protected void createKey (String[] name, String[] q, String[] cols, boolean[] desc, int mode, int type, String[] parent, Edge e) throws DBException {
		if (system.indexes(name,2).size() != 0)
			throw new DDException(DTSystem.EXISTS,e);
		DTTable t = system.loadTable(q,null,0);
		int recl = 9;
		for (int i = 0; i < cols.length; i++) {
			int j;
			for (j = 0; j < t.attr.length && !t.attr[j].name.equals(cols[i]); j++)
				;
			if (j == t.attr.length)
				throw new DDException(DTSystem.NO_COLUMN,e);
			recl += t.attr[j].type.width;
		}
		for (int i = 0; i < cols.length; i++) {
			DTSystem.insert(cat(4),new Value[] {str(name[0]),str(name[1]),str(name[2]),str(cols[i]),num(i+1),
				new ValueDescr((byte)17,new Long(desc != null && desc[i] ? 0 : 1))});
		}
		DTSystem.insert(cat(3),new Value[] {str(name[0]),str(name[1]),str(name[2]),str(q[0]),str(q[1]),str(q[2]),
			parent == null ? null : str(parent[0]),parent == null ? null : str(parent[1]),parent == null ? null : str(parent[2]),
			num(mode),num(type),num(2048),num(recl),str(""),str("n" + fileNo('n') + ".ndx"),new ValueDescr((byte)17,new Long(4)),null,null,null});
	}

	protected void createIndex (Node n) throws DBException {
		String[] q = system.qualify(n.edge[1]);
		String[] name = system.qualify(n.edge[0]);
		DTTable v = system.loadTable(q,null,0);
		if (v == null || v.op == DBSession.CREATE_VIEW)
			throw new DDException(DTSystem.NOT_FOUND,n.edge[1]);
		Edge[] c = ((Node)n.edge[2].obj).edge;
		boolean[] desc = new boolean[c.length];
		for (int i = 0; i < c.length; i++)
			desc[i] = c[i].op == 4;
		int unique = ((Value)n.edge[3].obj).toLong().intValue();
		createKey(new String[] {q[0],q[1],name[2]},q,names(c),desc,unique,KeyedAccess.TYPE_SECONDARY,null,n.edge[0]);
		DTTable t = system.loadTable(q,stnt,2);
		DBTable tab = (DBTable)t.save;
		KeyedAccess a = system.keyAccess(t,t.tab[t.tab.length-1]);
		for (int i = 0; i < t.tab.length; i++) {
			if (t.tab[i].relTab[0].rel.name.equals(name[2]))
				a = system.keyAccess(t,t.tab[i]);
		}
		synchronized (tab.getResource()) {
			tab.reset();
			while (tab.fetchNext(true) == 0) {
				int rc = a.add(tab,tab.getTag());
				if (rc != 0) {
					tab.reset();
					drop(new String[] {q[0],q[1],name[2]},t);
					throw new DBException(rc,"Duplicate key in " + name[2]);
				}
			}
			tab.reset();
		}
	}

	protected void dropIndex (Node n) throws DBException {
		String[] name = system.qualify(n.edge[0]);
		Vector v = system.indexes(name,2);
		if (v.size() == 0)
			throw new DDException(DTSystem.NOT_FOUND,n.edge[0]);
		Value[] r = (Value[])v.firstElement();
		if (r[10].toLong().intValue() != KeyedAccess.TYPE_SECONDARY || system.indexes(name,8).size() != 0)
			throw new DBException(DBException.DBRESTRICTED,"key of a constraint: " + name[2]);
		drop(name,system.loadTable(new String[] {r[3].toString(),r[4].toString(),r[5].toString()},stnt,2));
	}

	/**
	 * Drops index name of table t from the catalog and deletes its file.
	 */
	protected void drop (String[] name, DTTable t) throws DBException {
		int[] key = {0,1,2};
		DTSystem.purge(cat(4),key,name);
		DTSystem.purge(cat(3),key,name);
		for (int i = 0; i < t.tab.length; i++) {
			if (t.tab[i].relTab[0].rel.name.equals(name[2]))
				delete(system.keyAccess(t,t.tab[i]).getResource());
		}
	}

	protected void delete (DBResource r) throws DBException {
		r.drop(stnt,r.getName());
		r.getImpl().delete();
	}

	protected void dropTable (Node n) throws DBException {
		dropTable(system.qualify(n.edge[0]),n.edge[0]);
	}

	protected void dropTable (String[] q, Edge e) throws DBException {
		DTTable t = system.loadTable(q,stnt,2);
		if (t == null || t.op == DBSession.CREATE_VIEW)
			throw new DDException(DTSystem.NOT_FOUND,e);
		for (int i = 0; i < t.tab.length; i++) {
			DTRel k = t.tab[i].relTab[0].rel;
			Vector ch = system.indexes(new String[] {k.catalog,k.owner,k.name},8);
			for (int j = 0; j < ch.size(); j++) {
				Value[] r = (Value[])ch.elementAt(j);
				if (!(r[4].toString().equals(q[1]) && r[5].toString().equals(q[2])))
					throw new DBException(DBException.DBRESTRICTED,"referred to by " + r[5]);
			}
		}
		DBTable tab = (DBTable)t.save;
		Vector res = new Vector();
		for (KeyedAccess a = tab.head; a != null; a = a.chain)
			res.addElement(a.getResource());
		res.addElement(tab.getResource());
		for (int i = 0; i < t.tab.length; i++) {
			DTRel k = t.tab[i].relTab[0].rel;
			String[] kn = {k.catalog,k.owner,k.name};
			DTSystem.purge(cat(4),new int[] {0,1,2},kn);
			DTSystem.purge(cat(3),new int[] {0,1,2},kn);
		}
		DTSystem.purge(cat(0),new int[] {0,1,2},q);
		DTSystem.purge(cat(1),new int[] {0,1,2},q);
		DTSystem.purge(cat(2),new int[] {0,1,2},q);
		DTSystem.purge(cat(ExecDDLt.TABLE_PRIVILEGES),new int[] {2,3,4},q);
		DTSystem.purge(cat(ExecDDLt.COLUMN_PRIVILEGES),new int[] {2,3,4},q);
		tab.remove();
		for (int i = 0; i < res.size(); i++)
			delete((DBResource)res.elementAt(i));
	}

	/** sysviewdomains (t13.tab): view catalog, schema, name, domain catalog, schema, name, reference. */
	public static final KeyDescr[] VIEW_DOMAINS_COLUMNS = {DBCatalog.name(1),DBCatalog.name(11),DBCatalog.name(21),
		DBCatalog.name(31),DBCatalog.name(41),DBCatalog.name(51),DBCatalog.name(61)};
	/** The keys of the domain indexes of syscolumns (n1003.ndx) and sysviewdomains (n1002.ndx). */
	protected KeyDescr[] addk = {DBCatalog.COLUMNS_COLUMNS[5],DBCatalog.COLUMNS_COLUMNS[6],DBCatalog.COLUMNS_COLUMNS[7],
		DBCatalog.COLUMNS_COLUMNS[0],DBCatalog.COLUMNS_COLUMNS[1],DBCatalog.COLUMNS_COLUMNS[2],DBCatalog.COLUMNS_COLUMNS[3]};
	protected KeyDescr[] vfdk = {VIEW_DOMAINS_COLUMNS[3],VIEW_DOMAINS_COLUMNS[4],VIEW_DOMAINS_COLUMNS[5]};

	/** Ends a class command as exec ends its own. */
	protected void log (int cmd, int mode) {
		session.tracel(1,0,"ddl " + cmd + " done");
		session.setUpdated();
	}

	/** An object of a user (a class) is named in the user's own schema. */
	protected void checkAuthName (DTSystem system, Edge e) throws DBException {
		String[] q = system.qualify(e);
		if (!q[0].equals(session.catalogName) || !q[1].equals(session.userDatabase))
			throw new DDException(DTSystem.INVALID,e);
	}

	protected String getAuthName (Edge e) throws DBException {
		return system.qualify(e)[2];
	}

	protected String getCatalogName (Edge e) throws DBException {
		return system.qualify(e)[0];
	}

	protected String getSchemaName (Edge e) throws DBException {
		return system.qualify(e)[1];
	}

	protected void stackDrop (ValueStack s, int n) {
		while (n-- > 0)
			s.pop();
	}

	/** Pushes again the n values that start depth places down. */
	protected void stackOver (ValueStack s, int depth, int n) {
		for (int i = 0; i < n; i++)
			s.pushValue(s.peekValue(depth+n-1));
	}

	/** Moves the value depth places down to the top (n: the values concerned). */
	protected void stackCtl (ValueStack s, int depth, int n) {
		Value v = s.peekValue(depth);
		Value[] top = new Value[depth+1];
		for (int i = 0; i <= depth; i++)
			top[i] = s.popValue();
		for (int i = depth-1; i >= 0; i--)
			s.pushValue(top[i]);
		s.pushValue(v);
	}

	/** Pops a table's catalog, schema and name; pushes them again when the table exists. */
	protected boolean ttFind (DTSystem system, ValueStack s) throws DBException {
		String[] q = new String[3];
		for (int i = 2; i >= 0; i--)
			q[i] = s.popValue().toString().trim();
		if (system.loadTable(q,null,0) == null)
			return false;
		for (int i = 0; i < 3; i++)
			s.pushValue(str(q[i]));
		return true;
	}

	/** Drops the table whose catalog, schema and name ttFind left. */
	protected int dropTableOrView (DTSystem system, ValueStack s) throws DBException {
		String[] q = new String[3];
		for (int i = 2; i >= 0; i--)
			q[i] = s.popValue().toString().trim();
		DTTable t = system.loadTable(q,null,0);
		if (t != null && t.op == DBSession.CREATE_VIEW)
			new ExecDDLt(this).dropView(q,true);
		else
			dropTable(q,edge);
		return 0;
	}

	/** Drops the view whose catalog (top), schema and name are on the stack. */
	protected int dropView (DTSystem system, ValueStack s, boolean restrict, boolean control) throws DBException {
		String[] q = new String[3];
		for (int i = 0; i < 3; i++)
			q[i] = s.popValue().toString().trim();
		new ExecDDLt(this).dropView(q,!restrict);
		return 0;
	}
}
