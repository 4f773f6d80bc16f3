package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.Value;

/**
 * A Table build row for a privilege.
 */
class BuildPrivilege
extends BuildRow
{
	/**
	 * Creates a new BuildPrivilege.
	 * @param table  The root privilege table.
	 * @param buffer  A buffer which will hold the values for a new row.
	 */
	public BuildPrivilege(BuildTable table, Value[] buffer) {
		super(table, buffer);
		return;
	}

/* ------------------------------------------------------------------------------------- */

	/**
	 * Inserts a privilege row.
	 * @param context  The Table context for the insert operation.
	 * @return The error (0 if inserted).
	 * @exception COM.RalbeTo.DBSystem.DBException  An error exception.
	 */
	public int insert(Value context)
	throws DBException {
		putValue(context, 2, 0);
		// Unlike the other rows, the context goes into value 2, not 0. A privilege with no parent
		// table returns 148.
		return super.insert();
	}

}
