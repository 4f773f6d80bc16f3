package COM.RalbeTo.DBSystem;

/**
 * A statement that changes the rows of a table: mode 0 makes it ready, mode 1 runs it and gives
 * 0 when it changed a row (count of them), 2 when there was none.
 */
public abstract class ExecChange implements Executable {
	public int count;
	protected DBTable tab;
	protected Executable src;
	protected Interpretable[] test;

	protected abstract void change(ValueStack s) throws DBException;

	public int exec(ValueStack s, int mode) throws DBException {
		count = 0;
		if (mode==1) {
			change(s);
		}
		return count>0 || mode!=1 ? 0 : 2;
	}
}
