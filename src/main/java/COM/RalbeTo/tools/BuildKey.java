package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.Value;

/**
 * A Table build row for a key.
 * <p>This class builds a key row; it is associated with a BuildIndex row.
 */
class BuildKey
extends BuildRow
{
	/**
	 * Creates a new BuildKey.
	 * @param table  The root key table.
	 * @param buffer  A buffer which will hold the values for a new row.
	 */
	public BuildKey(BuildTable table, Value[] buffer) {
		super(table, buffer);
		return;
	}

/* ------------------------------------------------------------------------------------- */

	/**
	 * Inserts a key row.
	 * @param context  The Table context for the insert operation.
	 * @return The error (0 if inserted).
	 * @exception COM.RalbeTo.DBSystem.DBException  An error exception.
	 */
	public int insert(Value context)
	throws DBException {
		putValue(context, 0, 0);
		// The context must be in value 0 before inserting. A key with no parent table returns 148.
		return super.insert();
	}

}
