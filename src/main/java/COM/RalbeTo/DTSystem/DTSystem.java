package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBCatalog;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBMeta;
import COM.RalbeTo.DBSystem.DBMetaKeyed;
import COM.RalbeTo.DBSystem.DBMetaVariable;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.DBTable;
import COM.RalbeTo.DBSystem.DBTableId;
import COM.RalbeTo.DBSystem.DBUserCatalog;
import COM.RalbeTo.DBSystem.ExecBlock;
import COM.RalbeTo.DBSystem.ExecDelete;
import COM.RalbeTo.DBSystem.ExecIndex;
import COM.RalbeTo.DBSystem.ExecInsert;
import COM.RalbeTo.DBSystem.ExecProd;
import COM.RalbeTo.DBSystem.ExecUpdate;
import COM.RalbeTo.DBSystem.Executable;
import COM.RalbeTo.DBSystem.Interpretable;
import COM.RalbeTo.DBSystem.KeyDescr;
import COM.RalbeTo.DBSystem.KeyedAccess;
import COM.RalbeTo.DBSystem.StackBuffer;
import COM.RalbeTo.DBSystem.StackCtl;
import COM.RalbeTo.DBSystem.StackLogf;
import COM.RalbeTo.DBSystem.StackMethod;
import COM.RalbeTo.DBSystem.StackOp;
import COM.RalbeTo.DBSystem.Value;
import COM.RalbeTo.DBSystem.ValueBuffer;
import COM.RalbeTo.DBSystem.ValueDescr;
import COM.RalbeTo.DBSystem.ValueStack;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * The SQL system of a session: its catalog, and the analyser of the statements compiled in it.
 * A table of a statement is a DTTable whose relTab[0] names it, attr holds its columns (in the
 * order of the meta's cols), save its accessor and exp its alias.
 */
public class DTSystem extends DBUserCatalog {
	/** Catalog error codes: no such object, no such column, object exists, wrong statement. */
	public static final int NOT_FOUND = -41, NO_COLUMN = -42, EXISTS = -43, INVALID = -47;
	/** Where statements are traced; the session sets it when tracing is on. */
	public PrintWriter debug = new PrintWriter(java.io.Writer.nullWriter());
	public ValueStack stack = new ValueStack();
	public DTClassCtl classCtl = new DTClassCtl();
	/** The values of the parameters of the statement being analysed. */
	protected ValueBuffer params;
	protected DBTable[] reader = new DBTable[9];
	/** The key values of the catalog plans of the class commands (ExecDDLc), and those plans. */
	public ValueBuffer bind = new ValueBuffer(12);
	public DBTableId id = new DBTableId("definition_schema",dbCatalog,0L,4), idx = id, ido = id;
	public Executable afd, dst, vfd, dcti, dctd;
	/** The kept plans of the users table (ExecDDLr). */
	public Executable udti, udtd, udtu;

	public DTSystem(DBSession session) {
		super(session);
		stack.session = session;
		classCtl.system = this;
	}

	/** Traces msg on the debug writer. */
	public void tracel (int level, String msg) {
		debug.println(level + ": " + msg);
	}

	public String catalogName () {
		return session.catalogName;
	}

	/**
	 * The catalog, schema and name of a name of one to three parts.
	 */
	public String[] qualify (Edge e) throws DDException {
		String[] s = (String[])e.obj;
		if (s.length > 3)
			throw new DDException(NOT_FOUND,e);
		return new String[] {s.length > 2 ? s[0] : catalogName(),s.length > 1 ? s[s.length-2] : session.database,s[s.length-1]};
	}

	/**
	 * @return the rows of the table whose first key.length columns equal key
	 */
	public Vector scan (DBTable t, String[] key) throws DBException {
		Vector v = new Vector();
		KeyDescr[] cols = ((DBMetaVariable)t.getMeta()).cols;
		synchronized (t.getResource()) {
			t.reset();
			while (t.fetchNext(false) == 0) {
				int i;
				for (i = 0; i < key.length && key[i].equals(t.getValue(cols[i].type,cols[i].disp,cols[i].len).toString()); i++)
					;
				if (i == key.length) {
					Value[] r = new Value[cols.length];
					for (i = 0; i < r.length; i++)
						r[i] = DBCatalog.load(t.getValue(cols[i].type,cols[i].disp,cols[i].len),cols[i].type);
					v.addElement(r);
				}
			}
			t.reset();
		}
		return v;
	}

	/**
	 * A reader of a catalog table (DBCatalog.open); those of systables and sysindexes give the
	 * catalog its tabResource and ndxResource.
	 */
	protected DBTable reader (int which) throws DBException {
		if (reader[which] == null) {
			reader[which] = DBCatalog.open(this,which,1);
			if (which == 0)
				tabResource = reader[0].getResource();
			else if (which == 3)
				ndxResource = reader[3].getResource();
		}
		return reader[which];
	}

	/**
	 * Loads a table of the catalog, opened in stnt with the given mode (0 leaves it closed; with
	 * no stnt it is read without its indexes).
	 * @return the table, or null when there is none
	 */
	public DTTable loadTable (String[] name, DBStnt stnt, int mode) throws DBException {
		Vector t = scan(reader(0),name);
		if (t.size() == 0)
			return name[1].equals("definition_schema") && name[0].equals(catalogName()) ? catalogTable(name,stnt,mode) : null;
		Value[] tr = (Value[])t.firstElement();
		Vector cols = scan(reader(1),name);
		Vector types = scan(reader(2),name);
		int n = cols.size();
		KeyDescr[] kd = new KeyDescr[n];
		DTTable tab = new DTTable();
		DTRel rel = new DTRel(name[2],name[1],name[0],1);
		tab.relTab = new DTRelTab[] {new DTRelTab(rel,tab)};
		tab.attr = new DTAttr[n];
		tab.exp = new Edge(2,new String[] {name[2]});
		for (int i = 0; i < n; i++) {
			Value[] c = (Value[])cols.elementAt(i);
			int pos = c[4].toLong().intValue()-1;
			Value[] ty = null;
			for (int j = 0; j < types.size() && ty == null; j++) {
				if (((Value[])types.elementAt(j))[3].toString().equals(c[3].toString()))
					ty = (Value[])types.elementAt(j);
			}
			byte type = DTCatalog.typeLookup(ty[4].toString());
			if (type == 0)
				type = 2;	// a Java class names the type of an object column
			TypeDescr td = new TypeDescr(type,ty[5].toLong().intValue() | (c[9].getMark() == 0 && c[9].toLong().intValue() == 0 ? 2 : 0),
				ty[6].toLong().intValue(),ty[7].toLong().intValue(),ty[8].toLong().intValue(),0L);
			if (type == 2)
				td.javaClass = new COM.RalbeTo.DBSystem.IndirectClass(ty[4].toString());
			kd[pos] = new KeyDescr(type,td.width,c[10].toLong().intValue(),true);
			tab.attr[pos] = new DTAttr(c[3].toString(),rel,td);
			tab.attr[pos].dflt = c[8].getMark() == 0 ? c[8].toString() : null;
		}
		DBMeta[] keys = null;
		tab.tab = new DTTable[0];
		if (tr[3].toLong().intValue() != 1) {
			tab.op = DBSession.CREATE_VIEW;	// a view: its rows come from its query (DTCompile.view)
			return tab;
		}
		if (stnt != null) {
			Vector ix = indexes(name,5);
			keys = new DBMeta[ix.size()];
			tab.tab = new DTTable[ix.size()];
			for (int i = 0; i < keys.length; i++) {
				Value[] r = (Value[])ix.elementAt(i);
				keys[i] = indexMeta(r,tab,kd);
				tab.tab[i] = keyTable(r,tab);
			}
		}
		DBMetaVariable meta = new DBMetaVariable(tableId(name[1],tr[9].toString(),1),tr[8].toString(),tr[9].toString(),
			tr[4].toLong().intValue(),tr[5].toLong().intValue(),tr[6].toLong().intValue(),tr[7].toLong().intValue(),
			tr[12].getMark() == 0 ? new COM.RalbeTo.DBSystem.DBMetaObject(tableId(name[1],tr[12].toString(),5),tr[11].toString(),tr[12].toString()) : null,
			kd,keys,name[1].equals("definition_schema") ? session.catMeta : session.baseMeta);
		return attach(tab,meta,stnt,mode);
	}

	/**
	 * Gives tab the table of meta, made in stnt (or this) and chained on its head, opened in mode
	 * unless it is 0.
	 */
	protected DTTable attach (DTTable tab, DBMetaVariable meta, DBStnt stnt, int mode) throws DBException {
		DBStnt st = stnt != null ? stnt : this;
		DBTable dbt = meta.makeTable(st,0);
		dbt.link = st.head;
		st.head = dbt;
		tab.save = dbt;
		if (mode != 0)
			dbt.open(mode);
		return tab;
	}

	/**
	 * A catalog table that systables does not describe (a flash catalog starts empty), from its
	 * layout in DBCatalog; loaded as loadTable does, without its indexes.
	 * @return the table, or null when there is none
	 */
	protected DTTable catalogTable (String[] name, DBStnt stnt, int mode) throws DBException {
		int which;
		for (which = 0; which < DBCatalog.NAMES.length && !DBCatalog.NAMES[which].startsWith(name[2] + " "); which++)
			;
		if (which == DBCatalog.NAMES.length)
			return null;
		java.util.StringTokenizer cols = new java.util.StringTokenizer(DBCatalog.NAMES[which]);
		cols.nextToken();
		DBMetaVariable meta = DBCatalog.meta(which,session,false);
		DTTable tab = new DTTable();
		DTRel rel = new DTRel(name[2],name[1],name[0],1);
		tab.relTab = new DTRelTab[] {new DTRelTab(rel,tab)};
		tab.attr = new DTAttr[meta.cols.length];
		tab.exp = new Edge(2,new String[] {name[2]});
		tab.tab = new DTTable[0];
		for (int i = 0; i < tab.attr.length; i++) {
			KeyDescr k = meta.cols[i];
			byte type = k.type == 2 ? 69 : k.type;	// class_code: character varying, as Build declares it
			tab.attr[i] = new DTAttr(cols.nextToken(),rel,new TypeDescr(type,0,type == 69 ? 128 : type == 19 ? 10 : 3,0,k.len,0L));
		}
		return attach(tab,meta,stnt,mode);
	}

	public DBTableId tableId (String schema, String file, int kind) {
		long no = 0;
		for (int i = 0; i < file.length(); i++) {
			if (Character.isDigit(file.charAt(i)))
				no = no*10 + (file.charAt(i)-'0');
		}
		return new DBTableId(schema,dbCatalog,schema.equals("definition_schema") ? 0L : no | (kind == 2 ? 0x10000 : 0),
			schema.equals("definition_schema") ? 4 : kind);
	}

	/**
	 * @return the sysindexes rows whose columns from col (5 the table, 8 the parent) are name
	 */
	public Vector indexes (String[] name, int col) throws DBException {
		Vector all = scan(reader(3),new String[0]);
		Vector v = new Vector();
		for (int i = 0; i < all.size(); i++) {
			Value[] r = (Value[])all.elementAt(i);
			if (r[col-2].toString().equals(name[0]) && r[col-1].toString().equals(name[1]) && r[col].toString().equals(name[2]))
				v.addElement(r);
		}
		return v;
	}

	/**
	 * @return the positions in tab.attr of the key columns of an index row
	 */
	public int[] keyColumns (Value[] r, DTTable tab) throws DBException {
		Vector k = scan(reader(4),new String[] {r[0].toString(),r[1].toString(),r[2].toString()});
		int[] pos = new int[k.size()];
		for (int i = 0; i < pos.length; i++) {
			Value[] kr = (Value[])k.elementAt(i);
			int p = kr[4].toLong().intValue()-1;
			for (pos[p] = 0; !tab.attr[pos[p]].name.equals(kr[3].toString()); pos[p]++)
				;
		}
		return pos;
	}

	protected DBMeta indexMeta (Value[] r, DTTable tab, KeyDescr[] kd) throws DBException {
		int[] pos = keyColumns(r,tab);
		KeyDescr[] k = new KeyDescr[pos.length];
		for (int i = 0; i < k.length; i++)
			k[i] = kd[pos[i]];
		return new DBMetaKeyed(tableId(r[1].toString(),r[14].toString(),2),r[13].toString(),r[14].toString(),
			r[11].toLong().intValue(),r[12].toLong().intValue(),0,0,null,r[9].toLong().intValue(),k,
			r[1].toString().equals("definition_schema") ? session.catMeta : session.indexMeta);
	}

	/**
	 * An index of a table: its name in relTab, its mode in flag, its key columns' positions in
	 * save and its parent (a referenced key's catalog, schema and name) in exp.
	 */
	protected DTTable keyTable (Value[] r, DTTable tab) throws DBException {
		DTTable k = new DTTable();
		k.relTab = new DTRelTab[] {new DTRelTab(new DTRel(r[2].toString(),r[1].toString(),r[0].toString(),16),tab)};
		k.flag = r[9].toLong().intValue();
		k.op = r[10].toLong().intValue();
		k.save = keyColumns(r,tab);
		k.parent = tab;
		if (r[8].getMark() == 0)
			k.exp = new Edge(2,new String[] {r[6].toString(),r[7].toString(),r[8].toString()});
		return k;
	}

	/**
	 * @return the accessor of index k of a loaded and opened table
	 */
	public KeyedAccess keyAccess (DTTable tab, DTTable k) {
		KeyedAccess a;
		DBMeta m = ((DBMetaVariable)((DBTable)tab.save).getMeta()).keys[indexOf(tab,k)];
		for (a = ((DBTable)tab.save).head; a != null && a.getMeta() != m; a = a.chain)
			;
		return a;
	}

	/**
	 * Puts on the chain of an opened table the indexes that the catalog has for it and the chain
	 * lacks (made after the table was opened), opened for writing.
	 */
	public void addDBIndex (DBTable table) throws DBException {
		DBMeta m = table.getMeta();
		Vector v = scan(reader(0),new String[0]);
		for (int i = 0; i < v.size(); i++) {
			Value[] r = (Value[])v.elementAt(i);
			if (!r[1].toString().equals(m.id.schema) || !r[9].toString().equals(m.fileName))
				continue;
			DBTable t = (DBTable)loadTable(new String[] {r[0].toString(),r[1].toString(),r[2].toString()},table.stnt,0).save;
			DBMeta[] keys = ((DBMetaVariable)t.getMeta()).keys;
			t.remove();
			for (int k = 0; keys != null && k < keys.length; k++) {
				KeyedAccess a;
				for (a = table.head; a != null && !a.getMeta().equals(keys[k]); a = a.chain)
					;
				if (a == null) {
					a = (KeyedAccess)keys[k].makeAccessor(table.stnt,0);
					a.chain = table.head;
					table.head = a;
					a.open(table.stnt,2);
				}
			}
		}
	}

	static int indexOf (DTTable tab, DTTable k) {
		int i;
		for (i = 0; tab.tab[i] != k; i++)
			;
		return i;
	}

	public static KeyDescr col (DTTable tab, int i) {
		return ((DBMetaVariable)((DBTable)tab.save).getMeta()).cols[i];
	}

	public static Interpretable push (DTTable tab, int i) {
		if (tab.save instanceof ValueBuffer)
			return new StackBuffer((ValueBuffer)tab.save,i,1);
		return new StackBuffer((DBTable)tab.save,col(tab,i),1);
	}

	/**
	 * Adds to code the step that pops a value into column i of tab (a decimal first takes the
	 * column's scale).
	 */
	public static void pop (DTTable tab, int i, Vector code) {
		if (tab.attr[i].type.type == 49) {
			StackOp sc = (StackOp)makeOp(new StackOp(),StackOp.SCALE);
			sc.cond = tab.attr[i].type.scale;
			code.addElement(sc);
		}
		code.addElement(new StackBuffer((DBTable)tab.save,col(tab,i),2));
	}

	/**
	 * The test that every foreign key of tab that has all its columns set finds its parent row
	 * (the parents are loaded in stnt).
	 */
	public void foreignChecks (DTTable tab, DBStnt stnt, Vector code) throws DBException {
		for (int i = 0; i < tab.tab.length; i++) {
			DTTable k = tab.tab[i];
			if (k.exp == null)
				continue;
			String[] pn = (String[])k.exp.obj;
			Vector pr = indexes(new String[] {pn[0],pn[1],pn[2]},2);
			Value[] r = (Value[])pr.firstElement();
			DTTable ptab = loadTable(new String[] {r[3].toString(),r[4].toString(),r[5].toString()},stnt,1);
			int pk;
			for (pk = 0; !ptab.tab[pk].relTab[0].rel.name.equals(pn[2]); pk++)
				;
			int[] cols = (int[])k.save;
			Interpretable[] keys = new Interpretable[cols.length];
			for (int j = 0; j < cols.length; j++) {
				keys[j] = push(tab,cols[j]);
				Interpretable[] nul = {push(tab,cols[j]),makeOp(new StackOp(),3)};
				if (j == 0) {
					code.addElement(nul[0]);
					code.addElement(nul[1]);
				}
				else
					code.addElement(((StackLogf)makeOp(new StackLogf(),1)).set(nul));
			}
			StackOp ex = (StackOp)makeOp(new StackOp(),StackOp.EXISTS);
			ex.plan = new ExecIndex((DBTable)ptab.save,keyAccess(ptab,ptab.tab[pk]),keys,null);
			code.addElement(((StackLogf)makeOp(new StackLogf(),1)).set(new Interpretable[] {ex}));
			StackOp chk = (StackOp)makeOp(new StackOp(),StackOp.CHECK);
			chk.cond = DBException.DBRESTRICTED;
			chk.text = "no row of " + ptab.relTab[0].rel.name + " for foreign key " + k.relTab[0].rel.name;
			code.addElement(chk);
		}
	}

	/**
	 * What a delete (cols null) or an update of the columns cols of a row of tab does to the rows
	 * that refer to it by a foreign key, as the key's delete rule says (KeyedAccess D*: cascade,
	 * set null, set default; otherwise they must be none). A change of a referred key must find
	 * none. Cascades nest depth deep at most.
	 */
	public void referenceChecks (DTTable tab, DBStnt stnt, Vector code, int[] cols, int depth) throws DBException {
		for (int i = 0; i < tab.tab.length; i++) {
			int[] pcols = (int[])tab.tab[i].save;
			boolean set = cols == null;
			for (int m = 0; !set && m < pcols.length; m++) {
				for (int c = 0; c < cols.length; c++)
					set |= pcols[m] == cols[c];
			}
			DTRel kr = tab.tab[i].relTab[0].rel;
			Vector ch = set ? indexes(new String[] {kr.catalog,kr.owner,kr.name},8) : new Vector();
			for (int j = 0; j < ch.size(); j++) {
				Value[] r = (Value[])ch.elementAt(j);
				DTTable ctab = loadTable(new String[] {r[3].toString(),r[4].toString(),r[5].toString()},stnt,cols == null ? 2 : 1);
				int ck;
				for (ck = 0; !ctab.tab[ck].relTab[0].rel.name.equals(r[2].toString()); ck++)
					;
				int[] fk = (int[])ctab.tab[ck].save;
				int rule = cols == null && depth < 8 ? (r[9].toLong().intValue() >> 3) & KeyedAccess.UMASK : 0;
				StackOp op = (StackOp)makeOp(new StackOp(),rule == KeyedAccess.UCASCADE || rule == KeyedAccess.UMARK
					|| rule == KeyedAccess.UDEFAULT ? StackOp.RUN : StackOp.EXISTS);
				if (op.op == StackOp.EXISTS) {
					Interpretable[] keys = new Interpretable[pcols.length];
					for (int m = 0; m < keys.length; m++)
						keys[m] = push(tab,pcols[m]);
					op.plan = new ExecIndex((DBTable)ctab.save,keyAccess(ctab,ctab.tab[ck]),keys,null);
				}
				else {
					Vector test = new Vector(), change = new Vector();
					for (int m = 0; m < pcols.length; m++) {
						test.addElement(push(ctab,fk[m]));
						test.addElement(push(tab,pcols[m]));
						test.addElement(makeComp(2));
						if (m > 0)
							test.addElement(((StackLogf)makeOp(new StackLogf(),0)).set(new Interpretable[] {(Interpretable)test.remove(test.size()-4),
								(Interpretable)test.remove(test.size()-3),(Interpretable)test.remove(test.size()-2)}));
					}
					Executable rows = new ExecProd(new Executable[] {new ExecBlock((DBTable)ctab.save)},array(test),0);
					if (rule == KeyedAccess.UCASCADE) {
						Vector t = new Vector();
						referenceChecks(ctab,stnt,t,null,depth+1);
						op.plan = new ExecDelete((DBTable)ctab.save,rows,array(t));
					}
					else {
						for (int m = 0; m < fk.length; m++) {
							String d = ctab.attr[fk[m]].dflt;
							if (rule == KeyedAccess.UDEFAULT && d != null)
								exp(dflt(ctab.attr[fk[m]]),new Vector(),change);
							else
								change.addElement(new StackCtl(new ValueDescr(ctab.attr[fk[m]].type.type,(byte)1)));
							pop(ctab,fk[m],change);
						}
						Vector t = new Vector();
						nullChecks(ctab,t);
						op.plan = new ExecUpdate((DBTable)ctab.save,array(change),array(t),rows,null);
					}
				}
				code.addElement(op);
				if (op.op == StackOp.EXISTS) {
					code.addElement(makeOp(new StackOp(),StackOp.NOT));
					StackOp chk = (StackOp)makeOp(new StackOp(),StackOp.CHECK);
					chk.cond = DBException.DBRESTRICTED;
					chk.text = "row referred to by foreign key " + r[2];
					code.addElement(chk);
				}
			}
		}
	}

	/**
	 * The tests of the NOT NULL columns of tab.
	 */
	public void nullChecks (DTTable tab, Vector code) {
		for (int i = 0; i < tab.attr.length; i++) {
			if ((tab.attr[i].type.flag & 2) != 0) {
				code.addElement(push(tab,i));
				code.addElement(makeOp(new StackOp(),3));
				code.addElement(makeOp(new StackOp(),StackOp.NOT));
				StackOp chk = (StackOp)makeOp(new StackOp(),StackOp.CHECK);
				chk.cond = DBException.DBNOTNULL;
				chk.text = "null in NOT NULL column " + tab.attr[i].name;
				code.addElement(chk);
			}
		}
	}

	/**
	 * @return the tree of the default of a column
	 */
	public static Edge dflt (DTAttr a) throws DBException {
		try {
			return DTParse.expression(a.dflt);
		}
		catch (DTException e) {
			throw new DBException(DBException.DBCATALOGCORRUPT,"default of " + a.name + ": " + a.dflt);
		}
	}

	static Interpretable[] array (Vector v) {
		Interpretable[] a = new Interpretable[v.size()];
		v.copyInto(a);
		return a;
	}

	/**
	 * Finds the column a name refers to in the scopes (innermost last).
	 * @return {table, position}
	 */
	protected Object[] column (Edge e, Vector scopes) throws DBException {
		String[] s = (String[])e.obj;
		Object[] found = null;
		for (int k = scopes.size(); --k >= 0 && found == null; ) {
			Vector tabs = (Vector)scopes.elementAt(k);
			for (int i = 0; i < tabs.size(); i++) {
				DTTable t = (DTTable)tabs.elementAt(i);
				if (s.length > 1 && !qualifies(t,s,s.length-1))
					continue;
				for (int j = 0; j < t.attr.length; j++) {
					if (t.attr[j].name.equals(s[s.length-1])) {
						if (found != null)
							throw new DDException(NO_COLUMN,e);
						found = new Object[] {t,new Integer(j)};
					}
				}
			}
		}
		if (found == null)
			throw new DDException(NO_COLUMN,e);
		return found;
	}

	/**
	 * Whether the first n parts of s name table t (by its alias, or its schema and catalog).
	 */
	protected boolean qualifies (DTTable t, String[] s, int n) {
		DTRel r = t.relTab[0].rel;
		String alias = ((String[])t.exp.obj)[0];
		if (n == 1)
			return s[0].equals(alias);
		return s[n-1].equals(r.name) && s[n-2].equals(r.owner) && (n < 3 || s[0].equals(r.catalog)) && alias.equals(r.name);
	}

	/**
	 * Compiles an expression onto code.
	 * @return its type
	 */
	public TypeDescr exp (Edge e, Vector scopes, Vector code) throws DBException {
		switch (e.op) {
		case 1:
			Value v = (Value)e.obj;
			code.addElement(new StackCtl(v.getType() == 66 ? new ValueDescr((byte)69,v.getRaw()) : v));
			byte t = v.getType() == 66 ? 69 : v.getType();
			return new TypeDescr(t,0,t == 69 ? v.toString().length() : 0,0,0,0L);
		case 2:
			Object[] c = column(e,scopes);
			DTTable tab = (DTTable)c[0];
			int i = ((Integer)c[1]).intValue();
			code.addElement(push(tab,i));
			return tab.attr[i].type;
		case 4:
			return node((Node)e.obj,e,scopes,code);
		case 5:
			return attr(e,scopes,code);
		case 6:
			code.addElement(new StackBuffer(params,((Integer)e.obj).intValue(),1));
			return new TypeDescr((byte)0,0,0,0,0,0L);
		default:
			throw new DDException(INVALID,e);
		}
	}

	/**
	 * A parameter e takes the type t of what it meets: the compiler leaves a null of that type (and
	 * Java class) in its slot, which DBStatement.describeParams reports.
	 * @return the type of e (et), or t for a parameter
	 */
	protected TypeDescr param (Edge e, TypeDescr et, TypeDescr t) {
		if (e.op != 6 || t.type == 0)
			return et;
		ValueDescr v = new ValueDescr(t.type,(byte)1);
		v.obj = t.javaClass;
		params.putValue(v,((Integer)e.obj).intValue(),0);
		return t;
	}

	protected static final String[] COMP = {"lt","eq","le","gt","ne","ge"};

	protected TypeDescr node (Node n, Edge e, Vector scopes, Vector code) throws DBException {
		if (n.name.equals("method"))
			return method(n,scopes,code);
		int op = StackOp.code(n.name);
		for (int i = 0; i < COMP.length; i++) {
			if (COMP[i].equals(n.name)) {
				TypeDescr a = exp(n.edge[0],scopes,code);
				param(n.edge[0],a,param(n.edge[1],exp(n.edge[1],scopes,code),a));
				code.addElement(makeComp(i+1));
				return new TypeDescr((byte)17,0,1,0,2,0L);
			}
		}
		if (op < 0 || op == StackOp.COMP || op == StackOp.CHECK || op == StackOp.EXISTS)
			throw new DDException(INVALID,e);
		if (op <= 1) {
			exp(n.edge[0],scopes,code);
			Vector sub = new Vector();
			exp(n.edge[1],scopes,sub);
			code.addElement(((StackLogf)makeOp(new StackLogf(),op)).set(array(sub)));
			return new TypeDescr((byte)17,0,1,0,2,0L);
		}
		StackOp so = (StackOp)makeOp(new StackOp(),op);
		TypeDescr first = null;
		if (op == StackOp.IN) {
			exp(n.edge[0],scopes,code);
			DTTable q = ((DTCompile)this).select((Node)n.edge[1].obj,scopes);
			so.plan = ((Executable[])q.save)[0];
		}
		else {
			for (int i = 0; n.edge != null && i < n.edge.length; i++) {
				if (n.edge[i] == null)
					code.addElement(new StackCtl(new ValueDescr((byte)69," ")));
				else {
					TypeDescr t = exp(n.edge[i],scopes,code);
					if (first == null)
						first = t;
					else if (op >= 4 && op <= 7)
						first = arithmetic(first,t);
				}
			}
			so.argc = n.edge == null ? 0 : n.edge.length;
		}
		code.addElement(so);
		switch (op) {
		case 4: case 5: case 6: case 7: case 8:
			return first;
		case 11: case 13: case 14: case 27:
			return new TypeDescr((byte)19,0,10,0,5,0L);
		case 18:
			return first;
		case 24:
			return new TypeDescr((byte)81,0,10,0,11,0L);
		case 25:
			return new TypeDescr((byte)97,0,8,0,9,0L);
		case 26:
			return new TypeDescr((byte)113,0,29,9,30,0L);
		case 2: case 3: case 10: case 30:
			return new TypeDescr((byte)17,0,1,0,2,0L);
		default:
			return new TypeDescr((byte)69,0,first != null ? first.len : 128,0,10,0L);
		}
	}

	static TypeDescr arithmetic (TypeDescr a, TypeDescr b) {
		byte t = (byte)(a.type == 34 || b.type == 34 || a.type == 33 || b.type == 33 ? 34 : a.type == 49 || b.type == 49 ? 49 : 20);
		return new TypeDescr(t,0,Math.max(a.len,b.len),Math.max(a.scale,b.scale),0,0L);
	}

	/**
	 * Inserts a row of values into a catalog table opened for writing.
	 */
	public static void insert (DBTable t, Value[] r) throws DBException {
		KeyDescr[] cols = ((DBMetaVariable)t.getMeta()).cols;
		synchronized (t.getResource()) {
			ExecInsert.check(t.append(false),t);
			for (int i = 0; i < cols.length; i++)
				t.putValue(DBCatalog.store(r[i] == null ? new ValueDescr(cols[i].type,(byte)2) : r[i],cols[i].type,cols[i].len),cols[i].disp,cols[i].len);
			ExecInsert.check(t.update(),t);
			t.reset();
		}
	}

	/**
	 * Deletes the rows of a catalog table whose columns at cols are key.
	 */
	public static void purge (DBTable t, int[] cols, String[] key) throws DBException {
		KeyDescr[] kd = ((DBMetaVariable)t.getMeta()).cols;
		synchronized (t.getResource()) {
			t.reset();
			while (t.fetchNext(false) == 0) {
				int i;
				for (i = 0; i < key.length && key[i].equals(t.getValue(kd[cols[i]].type,kd[cols[i]].disp,kd[cols[i]].len).toString()); i++)
					;
				if (i == key.length)
					t.purgeBase();
			}
			t.reset();
		}
	}

	/** The table that DTIndex.placeIndex makes the filters of the tables of a product under. */
	public DTTable curTable;
	/** The sysindexes rows pndxScanEx has still to look at. */
	protected Vector pndx;

	public void stackDrop (int n) {
		while (n-- > 0)
			stack.pop();
	}

	/**
	 * Passes each and-ed term of e[i] to p (with offs i): a term that p gives null for drops out of
	 * the conjunction, which is null once none is left.
	 */
	public Edge[] scanNode (Edge[] e, int i, ScanPredicate p, int mode) {
		Node n = e[i] != null && e[i].op == 4 ? (Node)e[i].obj : null;
		if (n != null && n.name.equals("andf")) {
			Edge[] a = {n.edge[0],n.edge[1]};
			scanNode(a,0,p,mode);
			scanNode(a,1,p,mode);
			if (a[0] != n.edge[0] || a[1] != n.edge[1])
				e[i] = a[0] == null ? a[1] : a[1] == null ? a[0] : new Edge(new Node("andf",a));
		}
		else if (n != null) {
			Node k = p.scan(this,n,mode,i);
			e[i] = k == null ? null : k == n ? e[i] : new Edge(k);
		}
		return e;
	}

	public Edge scanNode (Edge e, ScanPredicate p, int mode) {
		return scanNode(new Edge[] {e},0,p,mode)[0];
	}

	/**
	 * @return the position of t in tab.tab, or -1
	 */
	public int idFromDTTable (DTTable tab, DTTable t) {
		for (int i = 0; i < tab.tab.length; i++) {
			if (tab.tab[i] == t)
				return i;
		}
		return -1;
	}

	/**
	 * @return the position of rel (itself, not an equal one: a table may be read twice) in
	 * tab.relTab, or -1
	 */
	public int idFromDTRel (DTTable tab, DTRel rel) {
		for (int i = 0; i < tab.relTab.length; i++) {
			if (tab.relTab[i].rel == rel)
				return i;
		}
		return -1;
	}

	/**
	 * @return the relation of tab that column a is of, or null when a is not of tab
	 */
	public DTRel attrBase (DTTable tab, DTAttr a) {
		return a.rel != null && idFromDTRel(tab,a.rel) >= 0 ? a.rel : null;
	}

	/**
	 * Sets in dep the positions in the product tab of the tables whose columns (op 5) e reads.
	 * @return false when e holds a query
	 */
	public boolean scanDependency (DTTable tab, Edge e, BitMap dep) {
		if (e != null && e.op == 5) {
			DTRel r = attrBase(tab,(DTAttr)e.obj);
			if (r != null)
				dep.putBit(idFromDTTable(tab,tab.relTab[idFromDTRel(tab,r)].table),true);
		}
		if (e == null || e.op != 4)
			return e == null || e.op != 3;
		Node n = (Node)e.obj;
		for (int i = 0; !n.name.equals("select") && n.edge != null && i < n.edge.length; i++) {
			if (!scanDependency(tab,n.edge[i],dep))
				return false;
		}
		return !n.name.equals("select");
	}

	/**
	 * A table that reads t and passes on the rows its exp allows, made under curTable.
	 */
	public DTTable nextTable (DTTable t) {
		DTTable n = new DTTable();
		n.op = 2;
		n.tab = new DTTable[] {t};
		n.relTab = t.relTab;
		n.attr = t.attr;
		n.parent = curTable;
		t.parent = n;
		curTable = n;
		return n;
	}

	/**
	 * Pops a table's name, schema, catalog and a column (on top) and finds the next (beg: the
	 * first) index of the table whose first key column is the column.
	 * @return whether there is one: then the index's name and the table's name are pushed
	 */
	public boolean pndxScanEx (boolean beg) throws DBException {
		String col = stack.popValue().toString(), cat = stack.popValue().toString(), own = stack.popValue().toString();
		String name = stack.popValue().toString();
		if (beg)
			pndx = indexes(new String[] {cat,own,name},5);
		while (pndx.size() > 0) {
			Value[] r = (Value[])pndx.firstElement();
			pndx.removeElementAt(0);
			Vector k = scan(reader(4),new String[] {r[0].toString(),r[1].toString(),r[2].toString()});
			for (int i = 0; i < k.size(); i++) {
				Value[] kr = (Value[])k.elementAt(i);
				if (kr[4].toLong().intValue() == 1 && kr[3].toString().equals(col)) {
					stack.pushValue((byte)69,r[2].toString());
					stack.pushValue((byte)69,name);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Pops an index's name, schema, catalog and a key position (on top).
	 * @return whether the index has a key column there: then its direction (1 ascending: indexMeta
	 * keeps every key column ascending, whatever sysindkeys.key_flag says), its position and its
	 * name are pushed
	 */
	public boolean kndxSearchEx () throws DBException {
		Value n = stack.popValue();
		String cat = stack.popValue().toString(), own = stack.popValue().toString(), name = stack.popValue().toString();
		Vector k = scan(reader(4),new String[] {cat,own,name});
		for (int i = 0; i < k.size(); i++) {
			Value[] kr = (Value[])k.elementAt(i);
			if (kr[4].toLong().intValue() == n.toLong().intValue()) {
				stack.pushValue((byte)19,new Long(1));
				stack.pushValue(n);
				stack.pushValue((byte)69,kr[3].toString());
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the index named on top of the stack among the keys of the table that tab (made op 7 by
	 * DTIndex.makeIndex) reads, for its first n key columns, and keeps it in tab.save.
	 */
	public void buildKeysEx (Object o, DTTable tab, Object p, int n) throws DBException {
		String name = stack.peekValue().toString();
		DTTable t = tab.relTab[0].table;
		for (int i = 0; i < t.tab.length; i++) {
			if (t.tab[i].relTab[0].rel.name.equals(name) && ((int[])t.tab[i].save).length >= n) {
				tab.save = t.tab[i];
				return;
			}
		}
		throw new DBException(DBException.DBCATALOGCORRUPT,"index " + name);
	}

	/**
	 * Compiles a column (op 5) of a table of the scopes onto code.
	 * @return its type
	 */
	protected TypeDescr attr (Edge e, Vector scopes, Vector code) throws DBException {
		for (int k = 0; k < scopes.size(); k++) {
			Vector tabs = (Vector)scopes.elementAt(k);
			for (int i = 0; i < tabs.size(); i++) {
				DTTable t = (DTTable)tabs.elementAt(i);
				for (int j = 0; j < t.attr.length; j++) {
					if (t.attr[j] == e.obj) {
						code.addElement(push(t,j));
						return t.attr[j].type;
					}
				}
			}
		}
		throw new DDException(NO_COLUMN,e);
	}

	/**
	 * A call of the public static method of a database class (class.method) that takes as many
	 * parameters as there are arguments.
	 */
	protected TypeDescr method (Node n, Vector scopes, Vector code) throws DBException {
		String[] s = (String[])n.edge[0].obj;
		String[] c = new String[Math.max(s.length-1,1)];
		System.arraycopy(s,0,c,0,c.length);
		String[] q = qualify(new Edge(2,c));
		for (int i = 0; i < 3; i++)
			stack.pushValue((byte)69,q[i]);
		Class k = null;
		if (s.length > 1 && session.findDBClassDomain(stack) != null) {
			k = session.getDBClass(stack.peekValue(6).toString().trim());
			for (int i = 0; i < 7; i++)
				stack.pop();
		}
		java.lang.reflect.Method[] ms = k == null ? new java.lang.reflect.Method[0] : k.getMethods();
		java.lang.reflect.Method m = null;
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].getName().equalsIgnoreCase(s[s.length-1]) && java.lang.reflect.Modifier.isStatic(ms[i].getModifiers())
					&& ms[i].getParameterTypes().length == n.edge.length-1)
				m = ms[i];
		}
		if (m == null)
			throw new DDException(NOT_FOUND,n.edge[0]);
		Class[] pt = m.getParameterTypes();
		for (int i = 1; i < n.edge.length; i++)
			param(n.edge[i],exp(n.edge[i],scopes,code),javaType(pt[i-1]));
		TypeDescr t = javaType(m.getReturnType());
		code.addElement(new StackMethod(m,t.type));
		return t;
	}

	/**
	 * @return the SQL type of a Java class: an object (type 2) when it has none
	 */
	protected TypeDescr javaType (Class c) {
		try {
			return classCtl.class2Descr(c,null);
		}
		catch (DTException e) {
			TypeDescr t = new TypeDescr((byte)2,0,0,0,10,0L);
			t.javaClass = new COM.RalbeTo.DBSystem.IndirectClass(c.getName());
			return t;
		}
	}
}
