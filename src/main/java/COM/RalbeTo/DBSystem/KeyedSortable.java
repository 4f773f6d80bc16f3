package COM.RalbeTo.DBSystem;

/**
 * A keyed access that also serves as a sort (sortMode is the mode given at start).
 */
public abstract class KeyedSortable extends KeyedAccess implements Sortable {
	public int sortMode = 0;

	/**
	 * Tests the current key against a search condition on the stack. No condition is supported
	 * here: every call fails with DBNOTIMPLEMENTED.
	 */
	public boolean testCurrent(ValueStack stack, int op1, int op2) throws DBException {
		throw new DBException(DBException.DBNOTIMPLEMENTED,"key condition "+op1+","+op2+" of "+getName());
	}
}
