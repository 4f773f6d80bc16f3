package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBMeta;
import COM.RalbeTo.DBSystem.DBMetaObject;
import COM.RalbeTo.DBSystem.DBMetaVariable;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.DBTable;
import COM.RalbeTo.DBSystem.DBTableId;
import COM.RalbeTo.DBSystem.KeyDescr;
import COM.RalbeTo.DBSystem.Value;

/**
 * A Table build row.
 * <p>This class builds a table row together with its column, index and
 * privilege rows. Once opened, it also serves as the target table into
 * which its descendant rows are inserted.
 */
class BuildTable
extends BuildRow
{
	/**
	 * The array of BuildColumns which define the row structure of the table.
	 * <p>See: #getColumns
	 */
	protected BuildColumn[] columns;

	/**
	 * The array of BuildIndexes which describe the index structure of the table,
	 * or null.
	 */
	protected BuildIndex[] indexes;

	/**
	 * The BuildPrivilege for the table, or null.
	 */
	protected BuildPrivilege privilege;

	/**
	 * The opened table into which rows are inserted, or null if not open.
	 */
	protected DBTable dbTab = null;

	/**
	 * Creates a new BuildTable.
	 * @param table  The parent table, or null if no parent table is available.
	 * @param buffer  A buffer which will hold the values for a new row.
	 * @param columns  The column rows of the table.
	 * @param indexes  The index rows of the table, or null.
	 * @param privilege  The privilege row of the table, or null.
	 */
	public BuildTable(BuildTable table, Value[] buffer,
			BuildColumn[] columns, BuildIndex[] indexes, BuildPrivilege privilege) {
		super(table, buffer);
		setColumns(columns);
		setIndexes(indexes);
		this.privilege = privilege;
		return;
	}

/* ------------------------------------------------------------------------------------- */

	/**
	 * Closes the opened table.
	 * <p>This removes the table; the reference is cleared even if removal fails.
	 * @exception COM.RalbeTo.DBSystem.DBException  An error exception.
	 */
	public void close()
	throws DBException {
		if (dbTab != null) {
			try {
				// The reference is cleared even when remove throws, so a later open builds a fresh
				// table.
				dbTab.remove();
			} finally {
				dbTab = null;
			}
		}
		return;
	}

	/**
	 * Gets the named column from the table.
	 * @param name  The name of the column to find.
	 * @return A column row which identifies the column, or a null if none is found.
	 */
	public BuildColumn getColumn(String name) {
		int index;
		// Names are compared with value 3 of each column row, and the first match wins.
		for (index = 0; index < columns.length &&
		                !name.equals(columns[index].getBuffer()[3].toString()); index += 1) {}
		return (index < columns.length ? columns[index] : null);
	}

	/**
	 * Gets the reference to the column array.
	 * @return A reference to the column array.
	 */
	public BuildColumn[] getColumns() { return columns; }

	/**
	 * Inserts this table row, then its columns, indexes and privilege.
	 * <p>Insertion stops at the first error.
	 * @param context  The Table context for the insert operation.
	 * @return The error (0 if inserted).
	 * @exception COM.RalbeTo.DBSystem.DBException  An error exception.
	 */
	public int insert(Value context)
	throws DBException {
		putValue(context, 0, 0);
		// Order: this row into the parent table, then columns, indexes and privilege into their
		// own root tables. The first nonzero error stops the rest and leaves earlier rows
		// inserted.
		int error = super.insert();
		if (error == 0) {
			error = BuildRow.insert(columns, context);
		}
		if (error == 0 && indexes != null) {
			error = BuildRow.insert(this.indexes, context);
		}
		if (error == 0 && privilege != null) {  error = privilege.insert(context);  }
		return error;
	}

	/**
	 * Inserts a row into the opened table.
	 * <p>Each value of the row buffer is stored through the matching column descriptor.
	 * @param build  The row to be inserted.
	 * @return The error (0 if inserted, 148 if the table is not open).
	 * @exception COM.RalbeTo.DBSystem.DBException  An error exception.
	 */
	public int insert(BuildRow build)
	throws DBException {

		int error;
		if (dbTab != null) {
			// Values are stored only after appendBase returns 0. Value i goes through the
			// descriptor of column i, so the row buffer must not be longer than the column array.
			// Descriptors are rebuilt for every row.
			if ((error = dbTab.appendBase(true)) == 0) {
				Value[] buffer = build.getBuffer();
				KeyDescr[] cddesc = BuildColumn.getDescrs(columns);  int ix;
				for (ix = 0; ix < buffer.length; ix += 1) {
					cddesc[ix].putValue(dbTab, buffer[ix]);
				}
				error = dbTab.insertBase();
			}
		} else {
			error = 148;
		}
		return error;
	}

	/**
	 * Opens the table described by this row, if not already open.
	 * <p>This method is NOT thread safe, but it can be called multiple times.
	 * @param stnt  The Statement context for this open operation.
	 * @param msgSet  The mode passed to the table open.
	 * @return The opened table.
	 * @exception COM.RalbeTo.DBSystem.DBException  An error exception.
	 */
	public DBTable open(DBStnt stnt, int msgSet) throws DBException {
		// Repeated calls return the same table until close clears it.
		if (dbTab == null) {
			DBMeta[] childMetas = null;
			// Index metas match key names against this table's columns. With no indexes the child
			// list stays null.
			if (indexes != null) {
				childMetas = new DBMeta[indexes.length];  int ix;
				for (ix = 0; ix < childMetas.length; ix += 1) {
					childMetas[ix] = indexes[ix].makeMeta(this);
				}
			}
			DBMetaObject metaObj =  null;
			// The object meta is built only when value 12 is unmarked; otherwise null is passed.
			if (buffer[12].getMark() == 0) {
				metaObj =
					new DBMetaObject(
						new DBTableId("definition_schema", BuildCtlImplementation.BUILD_DB_CATALOG, 0L, 4),
							buffer[11].toString(), buffer[12].toString());
			}
			dbTab =
				new DBMetaVariable(
					new DBTableId("definition_schema", BuildCtlImplementation.BUILD_DB_CATALOG, 0L, 4),
					buffer[8].toString(),
					buffer[9].toString(),
					buffer[4].toLong().intValue(),
					buffer[5].toLong().intValue(),
					buffer[6].toLong().intValue(),
					buffer[7].toLong().intValue(),
					metaObj,
					BuildColumn.getDescrs(columns),
					childMetas,
					1 )
				  .makeTable(stnt, 0);
			try {

				// If open fails, close removes and clears the table before rethrowing, so a retry
				// starts afresh.
				dbTab.open(msgSet);
			} catch (DBException expt) {  close();  throw expt;  }
		}
		return dbTab;
	}

	/**
	 * Sets the reference to the column array.
	 * @param columns  A reference to the new column array.
	 */
	public void setColumns(BuildColumn[] columns) {
		this.columns = columns;
		return;
	}

	/**
	 * Sets the reference to the index array.
	 * @param indexes  A reference to the new index array.
	 */
	public void setIndexes(BuildIndex[] indexes) {
		this.indexes = indexes;
		return;
	}

	/**
	 * Sets the privilege row.
	 * @param privilege  The new BuildPrivilege.
	 */
	public void setPrivilege(BuildPrivilege privilege) {
		this.privilege = privilege;
		return;
	}

	/**
	 * Sets the parent table and the Value buffer of this row.
	 * @param table  The new parent BuildTable.
	 * @param buffer  The new Value buffer.
	 */
	public void setTable(BuildTable table, Value[] buffer) {
		// Columns, indexes and privilege are kept; only the parent and buffer change.
		super.table = table;
		super.buffer = buffer;
		return;
	}

	/**
	 * Gets the name held in the table row.
	 * @return The third value of the row buffer as a String.
	 */
	public String toString() {
		return buffer[2].toString();
	}

}
