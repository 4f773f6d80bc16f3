package COM.RalbeTo.DBSystem;

/**
 * Reads every row of a table, locking each as the statement reads it.
 */
public class ExecBlock implements Executable {
	protected DBTable tab;

	public ExecBlock(DBTable tab) {
		this.tab = tab;
	}

	public int exec(ValueStack s, int mode) throws DBException {
		if (mode==0) {
			tab.reset();
		}
		return ExecIndex.status(tab.fetchNext(true),tab);
	}
}
