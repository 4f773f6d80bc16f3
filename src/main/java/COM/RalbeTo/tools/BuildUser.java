package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.Value;

class BuildUser extends BuildRow {
	public BuildUser(BuildTable table, Value[] defaults) {
		super(table, defaults);
	}

	/**
	 * Places the value before insert() runs, so the row includes it.
	 */
	public int insert(Value query) throws DBException {
			putValue(query, 2, 0);
			return insert();
	}
}
