package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBMeta;
import COM.RalbeTo.DBSystem.DBMetaKeyed;
import COM.RalbeTo.DBSystem.DBTableId;
import COM.RalbeTo.DBSystem.KeyDescr;
import COM.RalbeTo.DBSystem.Value;

/**
 * A Table build row for an index.
 * <p>This class builds an index row and the key rows of the index.
 */
class BuildIndex
extends BuildRow
{
	/**
	 * The key rows associated with the index.
	 */
	BuildKey[] keys;

	/**
	 * Creates a new BuildIndex.
	 * @param table  The root index table.
	 * @param buffer  A buffer which will hold the values for a new row.
	 * @param keys  The key rows of the index.
	 */
	public BuildIndex(BuildTable table, Value[] buffer, BuildKey[] keys) {
		super(table, buffer);
		this.keys = keys;
		return;
	}

/* ------------------------------------------------------------------------------------- */

	/**
	 * Inserts a index row and its keys.
	 * @param context  The Table context for the insert operation.
	 * @return The error (0 if inserted).
	 * @exception COM.RalbeTo.DBSystem.DBException  An error exception.
	 */
	public int insert(Value context)
	throws DBException {
		putValue(context, 0, 0);
		putValue(context, 3, 0);
		// The context goes into values 0 and 3 first. Keys are inserted only after the index row
		// succeeds and stop at the first failing key.
		int error = super.insert();
		if (error == 0) {
			error = BuildRow.insert(keys, context);
		}
		return error;
	}

	/**
	 * Makes a DBMeta for an index.
	 * <p>Each key is matched by name against the columns of the table.
	 * @param table  A BuildTable for the table associated with the index.
	 * @return A DBMeta which describes the index.
	 */
	public DBMeta makeMeta(BuildTable table) {
		KeyDescr[] descrs =
			new KeyDescr[keys.length];
		BuildColumn[]
				columns =
			table.getColumns();
		int colx, keyx;
		// Descriptors follow key order, not column order. Each key name (value 3) must equal some
		// column's name, since the column scan stops only on a match.
		for (keyx = 0; keyx < descrs.length; keyx += 1) {
			String name =
				keys[keyx].getBuffer()[3].toString();
			for (colx = 0;  !name.equals(columns[colx].getBuffer()[3].toString());
			     colx += 1) {}
			descrs[keyx] = columns[colx].getDescr();
		}
		return
			new DBMetaKeyed(
				new DBTableId("definition_schema", BuildCtlImplementation.BUILD_DB_CATALOG, 0L, 4),
				buffer[13].toString(),
				buffer[14].toString(),
				buffer[11].toLong().intValue(),
				buffer[12].toLong().intValue(),
				0, 0, null,
				buffer[9].toLong().intValue(),
				descrs, 1);
	}
}
