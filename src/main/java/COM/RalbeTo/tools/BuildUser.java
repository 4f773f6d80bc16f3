package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.Value;

class BuildUser extends BuildRow {
	public BuildUser(BuildTable table, Value[] buffer) {
		super(table, buffer);
	}

	/**
	 * Puts the context into value 2 before insert() runs, so the row includes it.
	 */
	public int insert(Value context) throws DBException {
			putValue(context, 2, 0);
			return insert();
	}
}
