package COM.RalbeTo.DBSystem;

/**
 * Inserts a row whose columns vals fills (from the values each row of src pushes, or once when
 * there is no src); test checks it, and after runs once it is stored. A refused row is an error.
 */
public class ExecInsert extends ExecChange {
	protected Interpretable[] vals;
	protected Interpretable[] after;

	public ExecInsert(DBTable tab, Interpretable[] vals, Interpretable[] test, Executable src, Interpretable[] after) {
		this.tab = tab;
		this.vals = vals;
		this.test = test;
		this.src = src;
		this.after = after;
	}

	/**
	 * Throws the error of a status of the engine.
	 */
	public static void check(int rc, DBTable tab) throws DBException {
		if (rc!=0) {
			throw new DBException(rc,rc==DBException.DBDUPLICATE ? "Duplicate key in "+tab.getName() : tab.getName());
		}
	}

	/**
	 * @return the number of values vals pops into the row
	 */
	protected int width() {
		int n = 0;
		for (int i=0; i<vals.length; i++) {
			if (vals[i] instanceof StackBuffer && ((StackBuffer)vals[i]).mode==2) {
				n++;
			}
		}
		return n;
	}

	protected void row(ValueStack s) throws DBException {
		check(tab.append(true),tab);
		DBSystem.interpreter(s,vals);
		if (test!=null) {
			DBSystem.interpreter(s,test);
		}
		check(tab.update(),tab);
		if (after!=null) {
			DBSystem.interpreter(s,after);
		}
	}

	protected void change(ValueStack s) throws DBException {
		if (src==null) {
			row(s);
			count = 1;
			return;
		}
		java.util.Vector rows = new java.util.Vector();
		for (int rc = src.exec(s,0); rc==0; rc = src.exec(s,1)) {
			rows.addElement(ExecUpdate.popRow(s,width()));
		}
		for (int i=0; i<rows.size(); i++) {
			Value[] r = (Value[])rows.elementAt(i);
			for (int j=0; j<r.length; j++) {
				s.pushValue(r[j]);
			}
			row(s);
		}
		count = rows.size();
	}
}
