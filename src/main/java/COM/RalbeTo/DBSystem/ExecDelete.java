package COM.RalbeTo.DBSystem;

/**
 * Deletes each row of src once test (the checks of the keys that refer to it) lets it go.
 */
public class ExecDelete extends ExecChange {

	public ExecDelete(DBTable tab, Executable src, Interpretable[] test) {
		this.tab = tab;
		this.src = src;
		this.test = test;
	}

	protected void change(ValueStack s) throws DBException {
		for (int rc = src.exec(s,0); rc==0; rc = src.exec(s,1), count++) {
			ExecIndex.status(tab.stnt.session.lock(tab,DBSession.LOCK_DELETE),tab);
			if (test!=null) {
				DBSystem.interpreter(s,test);
			}
			ExecInsert.check(tab.purgeBase(),tab);
		}
	}
}
