/*
 * Carries out the user, schema, view and privilege statements that main hands over, after
 * main.exec has mapped the statement name to a code through ddTable. User and schema rows are
 * written through the udt methods, with their values first pushed on the ValueStack in a fixed
 * order. View and privilege rows go straight into catalog tables through DTSystem.insert and
 * purge. The checks owner and permit compare the session's currentUser, privileges and
 * userDatabase, and every statement that succeeds marks the session as updated.
 */
package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.Catalog;
import COM.RalbeTo.DBSystem.DBCtl;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.Value;
import COM.RalbeTo.DBSystem.ValueDescr;
import COM.RalbeTo.DBSystem.ValueStack;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The statements on users, schemas, views and privileges, run for an ExecDDL (main). The users
 * table holds a row for each schema as well (its name, and the password of its owner); its rows
 * change through the udt methods.
 */
public class ExecDDLt extends ExecDDLr {
	/**
	 * Maps each statement name to the code that main.exec returns for it and that exec switches
	 * on.
	 */
	public static Hashtable ddTable = new Hashtable();
	protected static final int CREATE_SCHEMA = 8, DROP_SCHEMA = 9;
	/** The catalog tables (ExecDDL.cat) of views, the tables views read, and privileges. */
	protected static final int VIEWS = 5, VIEW_TABLES = 6, TABLE_PRIVILEGES = 7, COLUMN_PRIVILEGES = 8;
	/**
	 * The kinds a privilege named "all" stands for in grant.
	 */
	protected static final String[] ALL = {"select", "insert", "update", "delete", "references"};
	static {
		ddTable.put("createview",new Integer(DBSession.CREATE_VIEW));
		ddTable.put("dropview",new Integer(DBSession.DROP_VIEW));
		ddTable.put("createuser",new Integer(DBSession.CREATE_USER));
		ddTable.put("alteruser",new Integer(DBSession.ALTER_USER));
		ddTable.put("dropuser",new Integer(DBSession.DROP_USER));
		ddTable.put("grant",new Integer(DBSession.GRANT_PRIVILEGE));
		ddTable.put("revoke",new Integer(DBSession.REVOKE_PRIVILEGE));
		ddTable.put("createschema",new Integer(CREATE_SCHEMA));
		ddTable.put("dropschema",new Integer(DROP_SCHEMA));
	}

	protected ExecDDL main;
	protected DTCompile system;

	public ExecDDLt (ExecDDL main) {
		this.main = main;
		system = (DTCompile)main.system;
	}

	public int exec (ValueStack s, int mode) throws DBException {
		// Mode 0 returns at once and does nothing.
		if (mode == 0)
			return 0;
		Node n = (Node)main.edge.obj;
		// Cascade holds only for a drop statement whose second operand is the value 1; any other
		// value, or a missing operand, means restrict.
		boolean cascade = n.name.startsWith("drop") && n.edge.length > 1 && ((Value)n.edge[1].obj).toLong().intValue() == 1;
		// Every code without its own case, which means grant and revoke, goes to the default
		// branch.
		switch (main.exec(s,ddTable)) {
		case DBSession.CREATE_USER:
			// A null schema means only an administrator, or a session with no current user, may go
			// on.
			owner(main,null,n.edge[0]);
			if (user(last(n.edge[0])) != null)
				throw new DDException(DTSystem.EXISTS,n.edge[0]);
			// udtInsert takes five values in this order: catalog, name, schema, privilege, and the
			// coded password.
			s.pushValue(ExecDDL.str(main.session.catalogName));
			s.pushValue(ExecDDL.str(last(n.edge[0])));
			// The schema defaults to the user's own name when no schema operand is given.
			s.pushValue(ExecDDL.str(last(n.edge[n.edge[2] != null ? 2 : 0])));
			s.pushValue(n.edge[3] != null ? (Value)n.edge[3].obj : ExecDDL.num(0));
			s.pushValue(ExecDDL.str(n.edge[1] != null ? code(n.edge[1]) : ""));
			udtInsert(this,system,s);
			break;
		case DBSession.ALTER_USER:
			Value[] u = user(last(n.edge[0]));
			if (u == null)
				throw new DDException(DTSystem.NOT_FOUND,n.edge[0]);
			// A user may change their own password without rights; changing a privilege, or any
			// other user, needs the owner check.
			if (n.edge[2] != null || !last(n.edge[0]).equals(main.session.currentUser))
				owner(main,null,n.edge[0]);
			s.pushValue(ExecDDL.str(last(n.edge[0])));
			// A field the statement leaves out keeps its stored value: u[1] is the privilege and
			// u[0] the password.
			s.pushValue(n.edge[2] != null ? (Value)n.edge[2].obj : u[1]);
			s.pushValue(n.edge[1] != null ? ExecDDL.str(code(n.edge[1])) : u[0]);
			udtUpdate(this,system,s,false);
			break;
		case DBSession.DROP_USER:
		case DROP_SCHEMA:
			String name = last(n.edge[0]);
			if (user(name) == null)
				throw new DDException(DTSystem.NOT_FOUND,n.edge[0]);
			// DROP SCHEMA may also be run by the schema's owner; DROP USER needs an administrator.
			owner(main,n.name.equals("dropschema") ? name : null,n.edge[0]);
			// The objects go first, so a restricted failure leaves the user row in place.
			dropObjects(name,cascade);
			s.pushValue(ExecDDL.str(name));
			udtPurge(this,system,s,false);
			// Column 1 of both privilege tables is the grantee, so this removes every privilege
			// granted to the dropped name.
			DTSystem.purge(main.cat(TABLE_PRIVILEGES),new int[] {1},new String[] {name});
			DTSystem.purge(main.cat(COLUMN_PRIVILEGES),new int[] {1},new String[] {name});
			break;
		case CREATE_SCHEMA:
			owner(main,null,n.edge[0]);
			if (user(last(n.edge[0])) != null)
				throw new DDException(DTSystem.EXISTS,n.edge[0]);
			// The owner defaults to the current user, and the owner's password (o[0]) becomes the
			// password of the schema row.
			Value[] o = user(n.edge[1] != null ? last(n.edge[1]) : main.session.currentUser);
			if (o == null)
				throw new DDException(DTSystem.NOT_FOUND,n.edge[1]);
			s.pushValue(ExecDDL.str(main.session.catalogName));
			s.pushValue(ExecDDL.str(last(n.edge[0])));
			s.pushValue(ExecDDL.str(last(n.edge[0])));
			s.pushValue(ExecDDL.num(0));
			s.pushValue(o[0]);
			udtInsert(this,system,s);
			break;
		case DBSession.CREATE_VIEW:
			createView(n);
			break;
		case DBSession.DROP_VIEW:
			String[] q = system.qualify(n.edge[0]);
			DTTable t = system.loadTable(q,null,0);
			// Only a table entered by CREATE VIEW counts; naming a base table here reports not
			// found.
			if (t == null || t.op != DBSession.CREATE_VIEW)
				throw new DDException(DTSystem.NOT_FOUND,n.edge[0]);
			owner(main,q[1],n.edge[0]);
			dropView(q,cascade);
			break;
		default:
			grant(n,n.name.equals("grant"));
		}
		main.session.setUpdated();
		return 0;
	}

	static String last (Edge e) {
		String[] s = (String[])e.obj;
		// For example, {"cat","s","t"} gives "t".
		return s[s.length-1];
	}

	/**
	 * Refuses a session that is neither an administrator (a user with privileges) nor the owner
	 * of schema (when it is given).
	 */
	static void owner (ExecDDL main, String schema, Edge e) throws DBException {
		DBSession ss = main.session;
		// Passes a session with no current user, one with non-zero privileges, or one whose own
		// schema is the one given.
		if (ss.currentUser != null && ss.privileges == 0 && (schema == null || !schema.equals(ss.userDatabase)))
			throw new DDException(DBException.DBILLEGALACCESS,e);
	}

	/**
	 * @return the password, privilege, catalog and schema of a row of the users table, or null
	 */
	protected Value[] user (String name) throws DBException {
		ValueStack s = new ValueStack();
		if (!system.udtSearch(s,name))
			return null;
		Value[] v = new Value[4];
		// udtSearch leaves four values; popping into index 3 first stores them in the order they
		// were pushed.
		for (int i = 4; --i >= 0; )
			v[i] = s.popValue();
		return v;
	}

	/**
	 * A password as DBSession.connect compares it.
	 */
	protected String code (Edge e) {
		DBCtl c = main.session.control;
		// The value is decoded with the DBCP_DECRYPT key and then encoded with the PWD_ENCRYPT
		// key, each key masked to a non-negative int.
		return DBSystem.code(DBSystem.code(((Value)e.obj).toString(),(int)c.getEncryptDecrypt(Catalog.DBCP_DECRYPT)&0x7fffffff,1),
			(int)c.getEncryptDecrypt(Catalog.PWD_ENCRYPT)&0x7fffffff,1);
	}

	/**
	 * @return the rows of catalog table which whose columns cols hold key
	 */
	static Vector rows (DTSystem sys, int which, int[] cols, String[] key) throws DBException {
		// Reads the whole catalog table and filters it in memory.
		Vector all = sys.scan(sys.reader(which),new String[0]), v = new Vector();
		for (int i = 0; i < all.size(); i++) {
			Value[] r = (Value[])all.elementAt(i);
			int j;
			// A null key entry matches any value, and a match compares the column's string form.
			// The loop stops at the first mismatch, so j reaches cols.length only when every
			// column matched; empty cols match every row.
			for (j = 0; j < cols.length && (key[j] == null || key[j].equals(r[cols[j]].toString())); j++)
				;
			if (j == cols.length)
				v.addElement(r);
		}
		return v;
	}

	/**
	 * Whether the user (or public) holds the privilege on table q (the grant option too, when
	 * option is set); with col, on that column.
	 */
	static boolean granted (DTSystem sys, String[] q, String priv, String col, String user, boolean option) throws DBException {
		// Columns 2 to 4 are catalog, schema and table. For the table list, only the first four
		// key entries are read and the kind is column 5. For the column list, the kind is column 6
		// and the column name column 5.
		int[] c = col == null ? new int[] {2,3,4,5} : new int[] {2,3,4,6,5};
		Vector v = rows(sys,col == null ? TABLE_PRIVILEGES : COLUMN_PRIVILEGES,c,new String[] {q[0],q[1],q[2],priv,col});
		for (int i = 0; i < v.size(); i++) {
			Value[] r = (Value[])v.elementAt(i);
			String g = r[1].toString();
			// r[1] is the grantee, and the last column holds the grant option flag, 1 when it is
			// set.
			if ((g.equals(user) || g.equals("public")) && (!option || r[r.length-1].toLong().intValue() == 1))
				return true;
		}
		return false;
	}

	/**
	 * Refuses a statement of the session that needs the privilege on table t (on each of the
	 * columns cols, when it has no privilege on the whole table). The owner of its schema and an
	 * administrator hold every privilege.
	 */
	static void permit (DTSystem sys, DTTable t, String priv, int[] cols, Edge e) throws DBException {
		DBSession ss = sys.session;
		DTRel r = t.relTab[0].rel;
		String[] q = {r.catalog,r.owner,r.name};
		// The table-wide checks come first; only after they all fail are the columns tried.
		if (ss.currentUser == null || ss.privileges != 0 || r.owner.equals(ss.userDatabase) || granted(sys,q,priv,null,ss.currentUser,false))
			return;
		int i;
		// The loop stops at the first column the user lacks the privilege on. A null cols array
		// throws, while an empty one passes.
		for (i = 0; cols != null && i < cols.length && granted(sys,q,priv,t.attr[cols[i]].name,ss.currentUser,false); i++)
			;
		if (cols == null || i < cols.length)
			throw new DBException(DBException.DBILLEGALACCESS,"no " + priv + " privilege on " + DDException.name(e));
	}

	static String typeName (TypeDescr td) {
		for (int i = 0; i < DTCatalog.TYPES.length; i++) {
			if (DTCatalog.TYPES[i] == td.type)
				return DTCatalog.TYPE_NAMES[i];
		}
		// A type that is not in DTCatalog.TYPES and has no indirect Java class is named "character
		// varying".
		return td.javaClass != null && td.javaClass.getIndirectClass() != null ? td.javaClass.getIndirectClass().getName() : "character varying";
	}

	/**
	 * Enters a view into the catalog: a table row of type 2 with its columns, its text, and the
	 * tables its query reads.
	 */
	protected void createView (Node n) throws DBException {
		String[] q = system.qualify(n.edge[0]);
		owner(main,q[1],n.edge[0]);
		if (system.loadTable(q,null,0) != null)
			throw new DDException(DTSystem.EXISTS,n.edge[0]);
		// The statement must be set on system before viewQuery compiles the view's query.
		system.cur = main.stnt;
		DTTable v = system.viewQuery((Node)n.edge[2].obj,q[1],false);
		Edge[] c = n.edge[1] == null ? null : ((Node)n.edge[1].obj).edge;
		// v.flag is the number of columns the query yields, and an explicit column list must match
		// it.
		if (c != null && c.length != v.flag)
			throw new DDException(DTSystem.INVALID,n.edge[1]);
		Value[] tr = new Value[14];
		// Value 3 of the table row holds the table type, 2 for a view.
		tr[3] = new ValueDescr((byte)17,new Long(2));
		// Each column gets two rows: even slots go to catalog table 1 and odd slots to catalog
		// table 2, as the i%2 below picks. For example, column i=1 uses slots 2 and 3.
		Value[][] cols = new Value[v.flag*2][];
		for (int i = 0; i < v.flag; i++) {
			String name = c != null ? last(c[i]) : v.attr[i].name;
			// Looks for a duplicate name among the earlier columns, read from value 3 of their
			// even rows.
			for (int j = 0; j < i; j++) {
				if (cols[2*j][3].toString().equals(name))
					throw new DDException(DTSystem.EXISTS,c != null ? c[i] : n.edge[0]);
			}
			TypeDescr td = v.attr[i].type;
			cols[2*i] = new Value[] {null,null,null,ExecDDL.str(name),ExecDDL.num(i+1),null,null,null,null,
				new ValueDescr((byte)17,new Long(1)),ExecDDL.num(0)};
			cols[2*i+1] = new Value[] {null,null,null,ExecDDL.str(name),ExecDDL.str(typeName(td)),ExecDDL.num(0),
				ExecDDL.num(td.len),ExecDDL.num(td.scale),ExecDDL.num(td.width),null,null,null};
		}
		for (int i = -1; i < cols.length; i++) {
			Value[] r = i < 0 ? tr : cols[i];
			// Every row gets catalog, schema and view name as its first three values; i = -1
			// stands for the table row tr, which goes into catalog table 0.
			for (int j = 0; j < 3; j++)
				r[j] = ExecDDL.str(q[j]);
			DTSystem.insert(main.cat(i < 0 ? 0 : 1+i%2),r);
		}
		DTSystem.insert(main.cat(VIEWS),new Value[] {ExecDDL.str(q[0]),ExecDDL.str(q[1]),ExecDDL.str(q[2]),
			ExecDDL.str(((Value)n.edge[3].obj).toString()),ExecDDL.str("none"),new ValueDescr((byte)17,new Long(0))});
		// done keeps a table the query reads more than once, as in a self-join, to a single
		// VIEW_TABLES row.
		Vector done = new Vector();
		for (int i = 0; i < v.tab.length; i++) {
			DTRel r = v.tab[i].relTab[0].rel;
			if (done.contains(r))
				continue;
			done.addElement(r);
			DTSystem.insert(main.cat(VIEW_TABLES),new Value[] {ExecDDL.str(q[0]),ExecDDL.str(q[1]),ExecDDL.str(q[2]),
				ExecDDL.str(r.catalog),ExecDDL.str(r.owner),ExecDDL.str(r.name),new ValueDescr((byte)17,new Long(0))});
		}
	}

	/**
	 * Drops view q (and, with cascade, the views that read it; otherwise there must be none).
	 */
	protected void dropView (String[] q, boolean cascade) throws DBException {
		// Values 3 to 5 of a VIEW_TABLES row name the table that is read, and values 0 to 2 name
		// the view that reads it.
		Vector dep = rows(system,VIEW_TABLES,new int[] {3,4,5},q);
		for (int i = 0; i < dep.size(); i++) {
			Value[] r = (Value[])dep.elementAt(i);
			// Without cascade, the first dependent view throws before anything is purged.
			if (!cascade)
				throw new DBException(DBException.DBRESTRICTED,"view " + q[2] + " is read by " + r[2]);
			String[] d = {r[0].toString(),r[1].toString(),r[2].toString()};
			// A dependent that is already gone, for instance one reached through two paths, is
			// skipped.
			if (system.loadTable(d,null,0) != null)
				dropView(d,true);
		}
		int[] k = {0,1,2};
		// Removes the view's rows from catalog tables 0 to 2, matched by catalog, schema and name.
		for (int i = 0; i < 3; i++)
			DTSystem.purge(main.cat(i),k,q);
		DTSystem.purge(main.cat(VIEWS),k,q);
		DTSystem.purge(main.cat(VIEW_TABLES),k,q);
		DTSystem.purge(main.cat(TABLE_PRIVILEGES),new int[] {2,3,4},q);
		DTSystem.purge(main.cat(COLUMN_PRIVILEGES),new int[] {2,3,4},q);
	}

	/**
	 * Drops the views and tables of a schema: with cascade, views first, then each table after
	 * those whose foreign keys refer to it; otherwise there must be none.
	 */
	protected void dropObjects (String schema, boolean cascade) throws DBException {
		// Lists the catalog table 0 rows of this catalog and schema, views and tables together.
		Vector v = system.scan(main.cat(0),new String[] {main.session.catalogName,schema});
		if (v.size() != 0 && !cascade)
			throw new DBException(DBException.DBRESTRICTED,"schema " + schema + " is not empty");
		Vector tabs = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] q = {main.session.catalogName,schema,((Value[])v.elementAt(i))[2].toString()};
			DTTable t = system.loadTable(q,null,0);
			if (t != null && t.op == DBSession.CREATE_VIEW)
				dropView(q,true);
			else if (t != null)
				tabs.addElement(q);
		}
		// Each pass tries every table that is left, last first. A restricted failure, such as a
		// table another one still refers to, is kept for the next pass; any other failure is
		// thrown.
		while (tabs.size() > 0) {
			DBException left = null;
			for (int i = tabs.size(); --i >= 0; ) {
				try {
					main.dropTable((String[])tabs.elementAt(i),main.edge);
					tabs.removeElementAt(i);
				}
				catch (DBException e) {
					if (e.getException() != DBException.DBRESTRICTED)
						throw e;
					left = e;
				}
			}
			// v's size holds the count from before the pass (after the first pass, the count of
			// tables left). A pass that drops nothing throws the last restricted error rather than
			// looping forever.
			if (left != null && tabs.size() == v.size())
				throw left;
			v.setSize(tabs.size());
		}
	}

	/**
	 * GRANT and REVOKE of privileges on a table or view, each on the whole table or on columns.
	 */
	protected void grant (Node n, boolean grant) throws DBException {
		String[] q = system.qualify(n.edge[1]);
		DTTable t = system.loadTable(q,null,0);
		if (t == null)
			throw new DDException(DTSystem.NOT_FOUND,n.edge[1]);
		DBSession ss = main.session;
		// A session with no current user grants under the name "_system".
		String me = ss.currentUser != null ? ss.currentUser : "_system";
		boolean owns = ss.currentUser == null || ss.privileges != 0 || q[1].equals(ss.userDatabase);
		// edge[3] equal to 1 asks for the grant option; on revoke it revokes only that option.
		boolean option = ((Value)n.edge[3].obj).toLong().intValue() == 1;
		Edge[] ps = ((Node)n.edge[0].obj).edge, gs = ((Node)n.edge[2].obj).edge;
		for (int g = 0; g < gs.length; g++) {
			// Every grantee must be a user, or "public", before any row changes.
			if (!last(gs[g]).equals("public") && user(last(gs[g])) == null)
				throw new DDException(DTSystem.NOT_FOUND,gs[g]);
		}
		for (int p = 0; p < ps.length; p++) {
			Node pn = (Node)ps[p].obj;
			String[] kinds = pn.name.equals("all") ? ALL : new String[] {pn.name};
			// {null} stands for the whole table; otherwise each named column must exist in t.
			String[] cols = pn.edge == null ? new String[] {null} : ExecDDL.names(pn.edge);
			for (int c = 0; c < cols.length; c++) {
				int a;
				for (a = 0; cols[c] != null && a < t.attr.length && !t.attr[a].name.equals(cols[c]); a++)
					;
				if (a == t.attr.length)
					throw new DDException(DTSystem.NO_COLUMN,pn.edge[c]);
			}
			for (int k = 0; k < kinds.length; k++) {
				// A grantor who does not own the table needs the table privilege with the grant
				// option for each kind.
				if (!owns && !granted(system,q,kinds[k],null,me,true))
					throw new DDException(DBException.DBILLEGALACCESS,n.edge[1]);
				for (int g = 0; g < gs.length; g++) {
					for (int c = 0; c < cols.length; c++)
						grant(q,kinds[k],cols[c],grant || option ? me : owns ? null : me,last(gs[g]),grant,option);
				}
			}
		}
	}

	/**
	 * Enters (or removes) one privilege row; a revoke of the grant option keeps the privilege.
	 */
	protected void grant (String[] q, String kind, String col, String grantor, String grantee, boolean grant, boolean option) throws DBException {
		int which = col == null ? TABLE_PRIVILEGES : COLUMN_PRIVILEGES;
		int[] c = col == null ? new int[] {0,1,2,3,4,5} : new int[] {0,1,2,3,4,5,6};
		String[] key = col == null ? new String[] {grantor,grantee,q[0],q[1],q[2],kind} : new String[] {grantor,grantee,q[0],q[1],q[2],col,kind};
		// The lookup uses the same key as the row itself, so a null grantor finds the rows of
		// every grantor.
		Vector old = rows(system,which,c,key);
		for (int i = 0; i < old.size(); i++) {
			Value[] r = (Value[])old.elementAt(i);
			String[] k = new String[c.length];
			for (int j = 0; j < k.length; j++)
				k[j] = r[j].toString();
			// Each row found is purged by its own full values.
			DTSystem.purge(main.cat(which),c,k);
		}
		// A grant always writes a row. A revoke of the grant option writes one back, with the flag
		// 0, only when a row was there, so the privilege itself stays.
		if (grant || (option && old.size() > 0)) {
			Value[] r = new Value[c.length+1];
			for (int j = 0; j < c.length; j++)
				r[j] = ExecDDL.str(key[j]);
			r[c.length] = new ValueDescr((byte)17,new Long(grant && option ? 1 : 0));
			DTSystem.insert(main.cat(which),r);
		}
	}
}
