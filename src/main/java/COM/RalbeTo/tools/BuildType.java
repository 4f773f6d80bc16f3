package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.Value;

/**
 * A Table build row for a type.
 * <p>This row is associated with a BuildColumn object.
 */
class BuildType
extends BuildRow
{
	/**
	 * Creates a new BuildType.
	 * @param table  The root "type" table.
	 * @param buffer  A buffer which will hold the values for a new row.
	 */
	public BuildType(BuildTable table, Value[] buffer) {
		super(table, buffer);
		return;
	}

/* ------------------------------------------------------------------------------------- */

	/**
	 * Inserts a type row.
	 * @param context  The Table context for the insert operation.
	 * @return The error (0 if inserted).
	 * @exception COM.RalbeTo.DBSystem.DBException  An error exception.
	 */
	public int insert(Value context)
	throws DBException {
		putValue(context, 0, 0);
		return super.insert();
	}

}
