package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.KeyDescr;
import COM.RalbeTo.DBSystem.Value;
import COM.RalbeTo.DTSystem.DTCatalog;

/**
 * A Table build row for a column.
 * <p>This class builds a column row and a type row associated with the column.
 * The former row is the basic value buffer for this object. The latter row
 * is stored as a BuildType reference.
 */
class BuildColumn
extends BuildRow
{
	/**
	 * The BuildType associated with the column.
	 * <p>This contains the type row for the column.
	 */
	protected BuildType typeRow;

	/**
	 * Creates a new BuildColumn.
	 * <p>This constructor sets the basic table and value buffer for the column row,
	 * and a BuildType for the associated type row.
	 * @param colTable  The root column table.
	 * @param colBuffer  A buffer which will hold the values for a new column row.
	 * @param typeTable  The root type table.
	 * @param typeBuffer  A buffer which will hold the values for a new type row.
	 */
	public BuildColumn(BuildTable colTable, Value[] colBuffer,
	                   BuildTable typeTable, Value[] typeBuffer) {
		super(colTable, colBuffer);
		// The type row is built with the column but goes into its own root type table.
		this.typeRow = new BuildType(typeTable, typeBuffer);
		return;
	}

/* ------------------------------------------------------------------------------------- */

	/**
	 * Extracts the KeyDescr which describes the column.
	 * @return The KeyDescr for the column, based on the column and type rows.
	 */
	public KeyDescr getDescr() {
		// Size comes from value 10 of the column row. Type and length keep their defaults of 2 and
		// 0 unless the check below consults the type row.
		int size = getValue((byte) 19, 10, 5).toLong().intValue();
		byte type = 2;
		int length = 0;
		// the type row is only consulted when the column value at index 7 is marked
		if (getValue((byte) 69, 7, 128).getMark() != 0) {
			length = typeRow.getValue((byte) 19, 8, 5).toLong().intValue();
			type = DTCatalog.typeLookup(typeRow.getValue((byte) 69, 4, 128).toString());
		}
		return new KeyDescr(type, length, size, true);
	}

	/**
	 * Extracts the KeyDescr array which describes a column.
	 * @param columns  An array of BuildColumn objects containing the column rows
	 *                 which will be used for the KeyDescr extraction.
	 * @return An array of KeyDescr, each of which describes the appropriate column
	 *         (order is the same as the input "columns").
	 */
	public static KeyDescr[] getDescrs(BuildColumn[] columns) {
		KeyDescr[] out =
			new KeyDescr[columns.length];
		// Result order follows the input array; an empty array gives an empty result.
		for (int index = 0; index < columns.length; index += 1) {
			out[index] = columns[index].getDescr();
		}
		return out;
	}

	/**
	 * Inserts a column row, followed by its type row.
	 * @param context  The Table context for the insert operation.
	 * @return The error (0 if inserted).
	 * @exception COM.RalbeTo.DBSystem.DBException  An error exception.
	 */
	public int insert(Value context)
	throws DBException {
		putValue(context, 0, 0);
		// The type row is inserted only after the column row succeeds, with the same context. A
		// failed type insert leaves the column row in place.
		int error = super.insert();
		if (error == 0) {
			error = typeRow.insert(context);
		}
		return error;
	}

}
