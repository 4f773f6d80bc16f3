package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.Value;
import COM.RalbeTo.DBSystem.ValueBuffer;

/**
 * A Table build row.
 * <p>This class builds an actual row in a table.
 * It holds a reference to the "parent" BuildTable (or null,
 * if there is no other BuildTable available) and an actual Value buffer.
 */
abstract
class BuildRow
extends ValueBuffer
{
	/**
	 * The parent BuildTable into which the row is inserted, or null.
	 * @see #insert
	 */
	protected BuildTable table;

	/**
	 * Creates a new BuildRow.
	 * @param table  The parent table, or null if no parent table is available.
	 * @param buffer  A buffer which will hold the values for a new row.
	 */
	public BuildRow(BuildTable table, Value[] buffer) {
		// The buffer made by super(0) is replaced by the supplied one. newBuffer is empty, so it
		// does not replace it again.
		super(0);
		this.table = table;
		super.buffer = buffer;
		return;
	}

	/**
	 * Does nothing; the buffer is supplied by the constructor.
	 */
	public void newBuffer(int length) {}

/* ------------------------------------------------------------------------------------- */

	/**
	 * Gets the Value buffer.
	 * @return The Value buffer associated with the row.
	 */
	public Value[] getBuffer() { return super.buffer; }

	/**
	 * Inserts this row into the parent table.
	 * @see #insert(BuildRow[], Value)
	 * @see #insert(Value)
	 * @return The error (0 if inserted, 148 if there is no parent table).
	 */
	protected int insert()
	throws DBException {
		// 148 means no parent table is set. BuildTable.insert(BuildRow) returns the same code for
		// a table that is not open.
		return (  table != null ? table.insert(this) : 148);
	}

	/**
	 * Inserts a new row for the table context.
	 * @see #insert(BuildRow[], Value)
	 * @see #insert()
	 * @param context  The Table context for the insert operation.
	 * @return The error (0 if inserted).
	 */
	public abstract
	int insert(Value context)
	throws DBException;

	/**
	 * Inserts a list of new rows for the table context, stopping at the first error.
	 * @see #insert()
	 * @see #insert(Value)
	 * @return The error (0 if all inserted).
	 */
	public static int insert(BuildRow[] build, Value context)
	throws DBException {
		int error, ix;
		for (ix = 0; ix < build.length; ix += 1) {
			// Rows inserted before a failure stay inserted; an empty array returns 0.
			if ((error = build[ix].insert(context)) != 0) {  return error;  }
		}
		return 0;
	}

}
