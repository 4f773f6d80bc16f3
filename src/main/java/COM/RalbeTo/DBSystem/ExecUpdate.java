package COM.RalbeTo.DBSystem;

/**
 * Changes each row of src: set pushes the new values and pops them into the columns, test checks
 * the row and after runs once it is stored.
 */
public class ExecUpdate extends ExecChange {
	protected Interpretable[] set;
	protected Interpretable[] after;

	public ExecUpdate(DBTable tab, Interpretable[] set, Interpretable[] test, Executable src, Interpretable[] after) {
		this.tab = tab;
		this.set = set;
		this.test = test;
		this.src = src;
		this.after = after;
	}

	static Value[] popRow(ValueStack s, int n) {
		Value[] r = new Value[n];
		for (int i=n; --i>=0; ) {
			r[i] = s.popValue();
		}
		return r;
	}

	protected void change(ValueStack s) throws DBException {
		for (int rc = src.exec(s,0); rc==0; rc = src.exec(s,1), count++) {
			ExecIndex.status(tab.stnt.session.lock(tab,DBSession.LOCK_UPDATE),tab);
			DBSystem.interpreter(s,set);
			if (test!=null) {
				DBSystem.interpreter(s,test);
			}
			ExecInsert.check(tab.update(),tab);
			if (after!=null) {
				DBSystem.interpreter(s,after);
			}
		}
	}
}
