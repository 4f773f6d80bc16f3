package COM.RalbeTo.DBSystem;

/**
 * A step of a plan. For a row source mode 0 gives the first row and 1 the next, and 0 is returned
 * while there is a row; a statement returns its count of rows.
 */
public interface Executable {
	public int exec(ValueStack s, int mode) throws DBException;
}
