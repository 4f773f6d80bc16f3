package COM.RalbeTo.DBSystem;

import COM.RalbeTo.Dbcp.ServerException;

/**
* This class represents a row of a file cache.
*/

public class DBCacheRow extends ValueBuffer {

    /* row status */

    public final static byte EMPTY = 0;
    /**
     * The flags are bits. DELETED can be set alongside INUSE or UPDATED.
     */
    public final static byte DELETED = 1;
    public final static byte INUSE = 2;
    public final static byte UPDATED = 4;

    public long phyPtr, logPtr;
    byte flag = 0;
    protected boolean catalogRow;

    /**
     * The construct with a logical record pointer given.
     *
     * @param   impl	The owning cache file.
     * @param   newLogPtr   The new logical pointer.
     * @param   newPhyPtr   The new physical pointer.
     */

    public DBCacheRow(DBCacheFile impl, long newLogPtr, long newPhyPtr) {
	// The value buffer is sized from the owning file's columns.
	super(impl.impl.getCols());
	// Catalog rows keep their values when purged, so closeDown can still read the file names to
	// delete.
	catalogRow = impl.catalogFile;
	logPtr = newLogPtr; phyPtr = newPhyPtr;
    }


    /*******************************************************************
     * Build a file name from the first character of the original name,
     * the given id and the last four characters of the original name.
     *
     * @param   fileName    The original file name.
     * @param   id	    The record ID/table ID.
     *
     * @return  The replaced file name, or null if the name is null.
     */

    protected String convertFileName(Value fileName, long id) {

	String result = null;
	if (fileName.getMark() == 0) {
	    String upName = fileName.toString();
	    // For example, "ABCD.DAT" with id 7 gives "A7.DAT". Names shorter than four characters
	    // throw StringIndexOutOfBoundsException.
	    result = new StringBuffer(
			    upName.substring(0, 1)).append(id).
		append(upName.substring(upName.length() - 4)).toString();
	}
	return result;
    }


    /**
     * Fetch the values of this row into the buffer.
     *
     * @param   vals    A destination buffer.
     */

    public void fetch(Value[] vals) { Value.move(vals, buffer);}


    /**
     * Copy a database object locator into a new locator bound to the session.
     * If the locator cannot be copied, a replacement object value is returned.
     */

    static protected Value getObject(DBSession session, Value val) {
	// Only a present locator is copied, through its bytes, into a new locator bound to the
	// session. A ServerException yields a fixed type-2 value instead.
	if (val.getMark() == 0) {
	    try {
		DBLocator locator = (DBLocator) ((ValueDescr) val).obj;
		byte[] buf = new byte[locator.size()];
		locator.toBytes(buf, 0);
		val = new ValueDescr((byte) 2, new DBObjLocator(session, buf));
	    } catch (ServerException serverEx) {
		val = new ValueDescr((byte) 2, (byte) 2);
	    }
	}
	return val;
    }


    /**
     * Convert a database object into the physical locator.
     * Cater for views on physical table; read operation.
     *
     * @param   typeNo  The operator code.
     * @param   colPtr  The column number.
     * @param   refPtr  The column reference.
     * @param   useBuffer ignored
     *
     * @return	A database value.
     */

    public Value getValue(byte typeNo, int colPtr, int refPtr, 
			  boolean useBuffer) {
	return getValue(typeNo, colPtr, refPtr);
    }


    /**
     * Convert a database object into the physical locator.
     * Cater for views on physical table; read operation.
     *
     * @param   session The current session.
     * @param   typeNo  The operator code.
     * @param   colPtr  The column number.
     * @param   refPtr  The column reference.
     *
     * @return	A database value.
     */

    public Value getValue(DBSession session, byte typeNo, int colPtr, 
			  int refPtr) {
	return getValue(session, super.getValue(typeNo, colPtr, refPtr));
    }


    /**
     * Convert a database object into the physical locator.
     * Cater for views on physical table only.
     * 
     * @param	session The current session.
     * @param	val	The value to be converted.
     *
     * @return	A database value.
     */

    static public Value getValue(DBSession session, Value val) {
	// Only type-2 values are converted. Null and other types pass through unchanged.
	return val != null && val.getType() == 2 ? getObject(session, val) : val;
    }


    /**
     * Return true if the row is empty.
     *
     * @return	A boolean flag.
     */

    public boolean isEmpty() {
	// A deleted row counts as empty even if INUSE or UPDATED is also set.
	return (flag & DELETED) != 0 || flag == EMPTY;
    }


    /** 
     * Purge this row for possible purging of a file
     *
     *	@return	A boolean flag indicating whether a purge is needed.
     */

    public boolean purge() {
	// The result is true only if the row was in use. DELETED is set either way.
	boolean result = (flag & INUSE) != 0;
	flag |= DELETED;

	// Non-catalog rows drop their values at once.
	if (!catalogRow) {
	    clear();
	}
	return result;
    }


    /**
     * Put a value into a file on position signified by type.
     * Cater for views on physical table; write operation.
     *
     * @param	val	The value to be stored.
     * @param	colPtr	The column number.
     * @param	refPtr	The column reference.
     */

    public void putValue(Value val, int colPtr, int refPtr) {
	switch (val.getType()) {
	case 2:
	    // The copied locator is bound to no session.
	    val = getObject(null, val);
	    break;
	case 66:
	case 69:
	    // Present type-66 and type-69 values are stored as new type-69 values built from their
	    // string.
	    if (val.getMark() == 0) {
		val = new ValueDescr((byte) 69, val.toString());
	    }
	    break;
	}
	super.putValue(val, colPtr, refPtr);
    }


    /**
     * Put a value into a file on position signified by type.
     * Cater for views on physical table ; write operation.
     *
     * @param	val	The value to be stored.
     * @param	colPtr	The column number.
     * @param	refPtr	The column reference.
     * @param	useBuffer   Ignored.
     */

    public void putValue(Value val, int colPtr, int refPtr, boolean useBuffer) {
	putValue(val, colPtr, refPtr);
    }


    /**
     * Renumber a cache row.
     *
     * @param   newPhyPtr Ignored.
     */

    public void renumber(long newPhyPtr) { }


    /**
     * Set updated flag.
     */

    public void update() {
	// Reusing an empty or deleted row leaves only INUSE set, which clears DELETED. A live row
	// gains UPDATED.
	if (isEmpty()) {
	    flag = INUSE; 
	} else {
	    flag |= UPDATED;
	}
    }


    /**
     * Update this row from another row.
     *
     * @param	fm  A value buffer to update from.
     */

    public void update(DBCacheRow fm) {
	update(fm.buffer);
    }


    /**
     * Update this row from a list of values.
     *
     * @param	fm  The values to update from.
     */

    public void update(Value[] fm) {
	for (int nCol = 0; nCol < fm.length; nCol++) {
	    putValue(fm[nCol], nCol, 0);
	}
	// The flag is set only after all values are stored.
	update();
    }
}
