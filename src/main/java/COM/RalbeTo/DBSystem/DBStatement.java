package COM.RalbeTo.DBSystem;

import COM.RalbeTo.DTSystem.DTAttr;
import COM.RalbeTo.DTSystem.DTTable;
import COM.RalbeTo.DTSystem.Edge;
import COM.RalbeTo.DTSystem.ExecDDL;
import COM.RalbeTo.DTSystem.Node;
import COM.RalbeTo.Dbcp.LocalValue;
import COM.RalbeTo.Dbcp.ServerConnect;
import COM.RalbeTo.Dbcp.ServerException;
import COM.RalbeTo.Dbcp.ServerStatement;
import COM.RalbeTo.Dbcp.ServerValue;

import java.util.Vector;

/**
 * A prepared statement of a connection. The analysed tree is a DTTable whose save holds the
 * plans and whose attr holds the columns of a query (its first flag are shown, the rest order
 * the rows, descending where their type flag has bit 1).
 */
public class DBStatement implements ServerStatement {
	protected static final byte[] ENGINE = {17, 18, 19, 20, 69, 2, 65, 33, 34, 49, 81, 97, 113};
	protected static final byte[] WIRE = {80, 96, 112, -128, 32, -32, 16, -112, -96, -80, -64, -64, -64};
	protected DBConnect connect;
	protected int id;
	protected DBStnt stnt;
	protected DTTable plan;
	protected ValueStack stack = new ValueStack();
	protected Vector rows = null;
	protected int next;
	public String[] names;
	public int[] types, subTypes, flags, lens, scales;
	public String[] typeNames;

	public DBStatement(DBConnect connect, int id, DBStnt stnt, Edge tree) {
		this.connect = connect;
		this.id = id;
		this.stnt = stnt;
		plan = (DTTable)tree.obj;
		stack.session = connect;
		if (plan.attr!=null) {
			int n = plan.flag;
			names = new String[n];
			typeNames = new String[n];
			types = new int[n];
			subTypes = new int[n];
			flags = new int[n];
			lens = new int[n];
			scales = new int[n];
			for (int i=0; i<n; i++) {
				DTAttr a = plan.attr[i];
				names[i] = a.name;
				int t = 0;
				while (t<ENGINE.length-1 && ENGINE[t]!=a.type.type) {
					t++;
				}
				types[i] = WIRE[t];
				subTypes[i] = t==10 ? 0 : t==11 ? 2 : t==12 ? 1 : 0;
				typeNames[i] = t==5 && a.type.javaClass!=null ? a.type.javaClass.className : Value.typeName(a.type.type);
				flags[i] = (a.type.flag&2)!=0 ? 0 : 1;
				lens[i] = a.type.len;
				scales[i] = a.type.scale;
			}
		}
	}

	/**
	 * @return the values of the parameters (?) of the statement, set before it runs
	 */
	public ValueBuffer getParams() {
		return (ValueBuffer)plan.exp.obj;
	}

	/**
	 * Runs the statement.
	 * @return the count of rows changed, or -1 for a query whose rows are then fetched
	 */
	public int execute() throws ServerException {
		try {
			Executable[] x = (Executable[])plan.save;
			count(x[0]);
			if (names==null) {
				int count = 0;
				for (int i=0; i<x.length; i++) {
					x[i].exec(stack,0);
					x[i].exec(stack,1);
					count += x[i] instanceof ExecChange ? ((ExecChange)x[i]).count : 0;
				}
				return count;
			}
			rows = new Vector();
			next = 0;
			int n = plan.attr.length;
			for (int rc = x[0].exec(stack,0); rc==0; rc = x[0].exec(stack,1)) {
				rows.addElement(ExecUpdate.popRow(stack,n));
				connect.checkBreak();
			}
			if (n>plan.flag) {
				sort(0,rows.size());
			}
			return -1;
		} catch (Throwable ex) {
			throw connect.dbException(ex,this);
		}
	}

	/**
	 * Reports the statement to the statistics under its kind (x its first plan): COMMIT and
	 * ROLLBACK as commands.
	 */
	protected void count(Executable x) throws DBException {
		String ddl = x instanceof ExecDDL ? ((Node)((ExecDDL)x).edge.obj).name : null;
		if (names!=null) {
			DBSystem.statistics.selectSql(stnt);
		} else if (x instanceof ExecInsert) {
			DBSystem.statistics.insertSql(stnt);
		} else if (x instanceof ExecUpdate) {
			DBSystem.statistics.updateSql(stnt);
		} else if (x instanceof ExecDelete) {
			DBSystem.statistics.deleteSql(stnt);
		} else if (ddl==null) {
			DBSystem.statistics.callSql(stnt);
		} else if (ddl.equals("commit") || ddl.equals("rollback")) {
			DBSystem.statistics.sql(stnt);
		} else {
			DBSystem.statistics.ddlSql(stnt);
		}
	}

	/**
	 * Merge sort of rows [b,e) on the order columns.
	 */
	protected void sort(int b, int e) {
		if (e-b<2) {
			return;
		}
		int m = (b+e)/2;
		sort(b,m);
		sort(m,e);
		Object[] t = new Object[e-b];
		for (int i=b, j=m, k=0; k<t.length; k++) {
			t[k] = rows.elementAt(j>=e || (i<m && compare((Value[])rows.elementAt(i),(Value[])rows.elementAt(j))<=0) ? i++ : j++);
		}
		for (int k=0; k<t.length; k++) {
			rows.setElementAt(t[k],b+k);
		}
	}

	protected int compare(Value[] a, Value[] b) {
		for (int i=plan.flag; i<a.length; i++) {
			int c = a[i].compare(b[i]);
			if (c!=0x22) {
				c = c==0x11 ? -1 : 1;
				return (plan.attr[i].type.flag&1)!=0 ? -c : c;
			}
		}
		return 0;
	}

	/**
	 * The parameters as DbcpStatement.prepare reads them (see describe); the type of a parameter
	 * is that of the typed null the compiler left in its slot, 0 where it left none.
	 */
	public Object[] describeParams() {
		Value[] p = getParams().buffer;
		int n = p.length;
		int[] t = new int[n], st = new int[n], z = new int[n];
		String[] tn = new String[n];
		for (int i=0; i<n; i++) {
			int k = 0;
			while (k<ENGINE.length && (p[i]==null || ENGINE[k]!=p[i].getType())) {
				k++;
			}
			t[i] = k<ENGINE.length ? WIRE[k] : 0;
			st[i] = k==11 ? 2 : k==12 ? 1 : 0;
			Object c = k<ENGINE.length ? ((ValueDescr)p[i]).obj : null;
			tn[i] = c instanceof IndirectClass ? ((IndirectClass)c).className : k<ENGINE.length ? Value.typeName(ENGINE[k]) : null;
		}
		int[] f = new int[n];
		if (plan.attr==null && plan.flag>0) {
			f[plan.flag-1] = 4;	// the result of a call is an out parameter
		}
		return new Object[] {t, st, f, z, z, tn};
	}

	/**
	 * Sets parameter i from a wire value (DbcpPreparedStatement.setObjectEx): dates come as
	 * {year, month, day, hour, minute, second, nanos}, decimals as text, objects serialized.
	 */
	public void setParam(int i, byte type, byte subType, byte mark, Object obj) throws ServerException {
		int k = 0;
		while (k<WIRE.length && WIRE[k]!=type) {
			k++;
		}
		if (k==WIRE.length && type==0 && mark!=0) {
			return;	// not set: an out parameter
		}
		if (k==WIRE.length) {
			throw new ServerException(new int[] {9},2,0,0,null);
		}
		byte e = type==-64 ? ENGINE[subType==0 ? 10 : subType==2 ? 11 : 12] : ENGINE[k];
		Object o = obj;
		if (mark==0 && type==-64) {
			int[] d = (int[])obj;
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.clear();
			c.set(e==97 ? 1970 : d[0],e==97 ? 0 : d[1]-1,e==97 ? 1 : d[2],d[3],d[4],d[5]);
			java.sql.Timestamp ts = new java.sql.Timestamp(c.getTimeInMillis());
			ts.setNanos(d[6]);
			o = e==81 ? new java.sql.Date(ts.getTime()) : e==97 ? new java.sql.Time(ts.getTime()) : ts;
		} else if (mark==0 && type==-80) {
			o = new java.math.BigDecimal(obj.toString());
		} else if (mark==0 && type==-32 && getParams().buffer[i]!=null && getParams().buffer[i].getType()!=2) {
			// An object bound without a type (setObject) is deserialized for a slot that is not of
			// Java objects and goes by its own class, as its setter would send it.
			try {
				o = connect.deserialize((byte[])obj);
			} catch (Exception ex) {
				throw connect.dbException(ex,this);
			}
			getParams().putValue(StackOp.make(o instanceof Number || o instanceof java.util.Date ? o : o.toString()),i,0);
			return;
		}
		getParams().putValue(mark!=0 ? new ValueDescr(e,(byte)1) : new ValueDescr(e,o),i,0);
	}

	public Object[] describe() {
		return new Object[] {types, subTypes, flags, lens, scales, typeNames, names};
	}

	public ServerValue[] fetch() throws ServerException {
		if (rows==null || next>=rows.size()) {
			return null;
		}
		Value[] r = (Value[])rows.elementAt(next);
		rows.setElementAt(null,next++);
		ServerValue[] v = new ServerValue[names.length];
		for (int i=0; i<v.length; i++) {
			v[i] = wire(r[i],types[i],subTypes[i]);
		}
		return v;
	}

	/**
	 * @return the values of the out parameters (the result of a call), null when there are none
	 */
	public ServerValue[] outParams() {
		if (plan.attr!=null || plan.flag==0) {
			return null;
		}
		Object[] d = describeParams();
		int i = plan.flag-1;
		return new ServerValue[] {wire(getParams().buffer[i],((int[])d[0])[i],((int[])d[1])[i])};
	}

	/**
	 * @return value r as a wire value of type t
	 */
	protected ServerValue wire(Value r, int t, int subType) {
		Object o = r.getMark()!=0 ? null : r.getRaw();
		// A value not of its column's kind (as COALESCE of a date and a number gives) goes as text.
		if (o!=null && ((t==-64 && !(o instanceof java.util.Date)) || (t==112 && !(o instanceof Number)))) {
			t = 32;
		}
		if (o instanceof java.util.Date) {
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTime((java.util.Date)o);
			o = new int[] {c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH)+1, c.get(java.util.Calendar.DAY_OF_MONTH),
				c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND), o instanceof java.sql.Timestamp ? ((java.sql.Timestamp)o).getNanos() : 0};
		} else if (o!=null && t==112) {
			o = new Integer(((Number)o).intValue());
		} else if (o!=null && (t==32 || t==16)) {
			o = o.toString();
		}
		return newValue((byte)t,(byte)subType,(byte)(o==null ? 1 : 0),o);
	}

	public void close() throws ServerException {
		rows = null;
		try {
			connect.removeStnt(stnt);
		} catch (Throwable ex) {
			throw connect.dbException(ex,this);
		}
	}

	public ServerConnect getConnect() {
		return connect;
	}

	public int getId() {
		return id;
	}

	public ServerValue newValue(byte type, byte subType, byte mark, Object obj) {
		return new LocalValue(type,subType,mark,obj);
	}
}
