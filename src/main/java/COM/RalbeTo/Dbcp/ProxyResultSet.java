/*
 * Wraps one driver ResultSet on behalf of a ProxyStatement. Almost every call first goes through
 * getProxy, which consults the owning statement only as a gate and then returns the stored driver
 * result set. Any SQLException is routed through the statement's checkException, so statement and
 * result-set errors share one path. The statement field also leads to the connection, which is
 * used to register on construction, deregister on close and build not-supported exceptions. close
 * and isClosed bypass the gate. Streams, LOBs and metadata are handed back unwrapped.
 */
package COM.RalbeTo.Dbcp;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * ResultSet wrapper made by ProxyStatement. It registers with the connection, whose release closes
 * the statement behind it, and is refused like its statement once the connection is closed.
 */
public class ProxyResultSet
	implements ResultSet
{
/*
 *	INSTANCE VARIABLES
 */
protected	ProxyStatement	statement;
/**
 * The driver result set that every forwarded call reaches. It is set in the constructor, and apart
 * from getProxy only close and isClosed read it directly.
 */
protected	ResultSet		proxy;
/*=DbcMethod==================================================================*/
public
ProxyResultSet(ProxyStatement statement,ResultSet proxy)
{
	// Both fields are assigned before addResultSet runs, so the connection never receives an
	// object whose fields are still unset. Moving the registration above these assignments would
	// hand out a half-built wrapper.
	this.statement	= statement;
	this.proxy		= proxy;
	// Registration reaches the connection through the statement's connection field, so a null
	// statement fails here before anything is tracked. Within this class, close is the one place
	// that removes the entry again.
	statement.connection.addResultSet(this);
}
/*=DbcMethod==================================================================*/
protected SQLException
checkException(SQLException e)
{
	// Delegates to the owning statement so that result-set errors get the same handling as
	// statement errors. Callers throw whatever comes back, which may be the original exception or
	// a different one.
	return(statement.checkException(e));
}
/*=DbcMethod==================================================================*/
protected ResultSet
getProxy()
throws	SQLException
{
	// Called only for its checks. The return value is discarded, but any exception it throws stops
	// the call before the driver result set is touched. So once the statement refuses work, every
	// forwarded method here refuses too.
	statement.getProxy();
	// Returns the stored driver result set rather than asking the statement for a current one.
	// Each wrapper keeps talking to the result set it was built with.
	return(proxy);
}
/*=ResultSet==================================================================*/
public boolean next() throws SQLException {try {return getProxy().next();} catch(SQLException e) {throw checkException(e);}}
/**
 * Deregisters from the connection before closing the driver result set, and does so outside the
 * try. Removal therefore happens even when the driver close fails, and an exception from
 * removeResultSet itself skips checkException. It uses proxy directly instead of getProxy, so the
 * result set can still be closed after its statement is refused.
 */
public void close() throws SQLException {statement.connection.removeResultSet(this); try {proxy.close();} catch(SQLException e) {throw checkException(e);}}
/**
 * Reports on the last column read through this wrapper. This holds because every getter below
 * reads the same driver result set.
 */
public boolean wasNull() throws SQLException {try {return getProxy().wasNull();} catch(SQLException e) {throw checkException(e);}}
/**
 * Getters by index pass the column number unchanged, so numbering follows JDBC and starts at 1. An
 * out-of-range index fails in the driver, and that SQLException goes through checkException like
 * any other.
 */
public String getString(int columnIndex) throws SQLException {try {return getProxy().getString(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public boolean getBoolean(int columnIndex) throws SQLException {try {return getProxy().getBoolean(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public byte getByte(int columnIndex) throws SQLException {try {return getProxy().getByte(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public short getShort(int columnIndex) throws SQLException {try {return getProxy().getShort(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public int getInt(int columnIndex) throws SQLException {try {return getProxy().getInt(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public long getLong(int columnIndex) throws SQLException {try {return getProxy().getLong(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public float getFloat(int columnIndex) throws SQLException {try {return getProxy().getFloat(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public double getDouble(int columnIndex) throws SQLException {try {return getProxy().getDouble(columnIndex);} catch(SQLException e) {throw checkException(e);}}
/**
 * The scale overloads forward both arguments untouched. No rounding happens in the wrapper.
 */
public BigDecimal getBigDecimal(int columnIndex,int scale) throws SQLException {try {return getProxy().getBigDecimal(columnIndex,scale);} catch(SQLException e) {throw checkException(e);}}
public byte[] getBytes(int columnIndex) throws SQLException {try {return getProxy().getBytes(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public Date getDate(int columnIndex) throws SQLException {try {return getProxy().getDate(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public Time getTime(int columnIndex) throws SQLException {try {return getProxy().getTime(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public Timestamp getTimestamp(int columnIndex) throws SQLException {try {return getProxy().getTimestamp(columnIndex);} catch(SQLException e) {throw checkException(e);}}
/**
 * Streams are returned straight from the driver without a wrapper. Reads on them skip the gate in
 * getProxy, and their IOExceptions never pass through checkException.
 */
public InputStream getAsciiStream(int columnIndex) throws SQLException {try {return getProxy().getAsciiStream(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public InputStream getUnicodeStream(int columnIndex) throws SQLException {try {return getProxy().getUnicodeStream(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public InputStream getBinaryStream(int columnIndex) throws SQLException {try {return getProxy().getBinaryStream(columnIndex);} catch(SQLException e) {throw checkException(e);}}
/**
 * Getters by label mirror the index ones. Resolving the label, case handling included, is left to
 * the driver.
 */
public String getString(String columnLabel) throws SQLException {try {return getProxy().getString(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public boolean getBoolean(String columnLabel) throws SQLException {try {return getProxy().getBoolean(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public byte getByte(String columnLabel) throws SQLException {try {return getProxy().getByte(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public short getShort(String columnLabel) throws SQLException {try {return getProxy().getShort(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public int getInt(String columnLabel) throws SQLException {try {return getProxy().getInt(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public long getLong(String columnLabel) throws SQLException {try {return getProxy().getLong(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public float getFloat(String columnLabel) throws SQLException {try {return getProxy().getFloat(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public double getDouble(String columnLabel) throws SQLException {try {return getProxy().getDouble(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public BigDecimal getBigDecimal(String columnLabel,int scale) throws SQLException {try {return getProxy().getBigDecimal(columnLabel,scale);} catch(SQLException e) {throw checkException(e);}}
public byte[] getBytes(String columnLabel) throws SQLException {try {return getProxy().getBytes(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public Date getDate(String columnLabel) throws SQLException {try {return getProxy().getDate(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public Time getTime(String columnLabel) throws SQLException {try {return getProxy().getTime(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public Timestamp getTimestamp(String columnLabel) throws SQLException {try {return getProxy().getTimestamp(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public InputStream getAsciiStream(String columnLabel) throws SQLException {try {return getProxy().getAsciiStream(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public InputStream getUnicodeStream(String columnLabel) throws SQLException {try {return getProxy().getUnicodeStream(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public InputStream getBinaryStream(String columnLabel) throws SQLException {try {return getProxy().getBinaryStream(columnLabel);} catch(SQLException e) {throw checkException(e);}}
/**
 * The SQLWarning chain is returned exactly as the driver built it for its result set.
 */
public SQLWarning getWarnings() throws SQLException {try {return getProxy().getWarnings();} catch(SQLException e) {throw checkException(e);}}
public void clearWarnings() throws SQLException {try {getProxy().clearWarnings();} catch(SQLException e) {throw checkException(e);}}
public String getCursorName() throws SQLException {try {return getProxy().getCursorName();} catch(SQLException e) {throw checkException(e);}}
/**
 * The metadata is the driver's object, returned unwrapped. It is not registered with the
 * connection, and calls on it are not gated by the statement.
 */
public ResultSetMetaData getMetaData() throws SQLException {try {return getProxy().getMetaData();} catch(SQLException e) {throw checkException(e);}}
/**
 * Returns the driver's own Java object for the column; the wrapper adds no conversion.
 */
public Object getObject(int columnIndex) throws SQLException {try {return getProxy().getObject(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public Object getObject(String columnLabel) throws SQLException {try {return getProxy().getObject(columnLabel);} catch(SQLException e) {throw checkException(e);}}
/**
 * The index returned here is the driver's and can be used with the index getters above, since both
 * reach the same driver result set.
 */
public int findColumn(String columnLabel) throws SQLException {try {return getProxy().findColumn(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public Reader getCharacterStream(int columnIndex) throws SQLException {try {return getProxy().getCharacterStream(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public Reader getCharacterStream(String columnLabel) throws SQLException {try {return getProxy().getCharacterStream(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public BigDecimal getBigDecimal(int columnIndex) throws SQLException {try {return getProxy().getBigDecimal(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public BigDecimal getBigDecimal(String columnLabel) throws SQLException {try {return getProxy().getBigDecimal(columnLabel);} catch(SQLException e) {throw checkException(e);}}
/**
 * Position queries and cursor moves all act on the driver cursor. The wrapper keeps no position of
 * its own, so getRow and the boolean results are whatever the driver reports.
 */
public boolean isBeforeFirst() throws SQLException {try {return getProxy().isBeforeFirst();} catch(SQLException e) {throw checkException(e);}}
public boolean isAfterLast() throws SQLException {try {return getProxy().isAfterLast();} catch(SQLException e) {throw checkException(e);}}
public boolean isFirst() throws SQLException {try {return getProxy().isFirst();} catch(SQLException e) {throw checkException(e);}}
public boolean isLast() throws SQLException {try {return getProxy().isLast();} catch(SQLException e) {throw checkException(e);}}
public void beforeFirst() throws SQLException {try {getProxy().beforeFirst();} catch(SQLException e) {throw checkException(e);}}
public void afterLast() throws SQLException {try {getProxy().afterLast();} catch(SQLException e) {throw checkException(e);}}
public boolean first() throws SQLException {try {return getProxy().first();} catch(SQLException e) {throw checkException(e);}}
public boolean last() throws SQLException {try {return getProxy().last();} catch(SQLException e) {throw checkException(e);}}
public int getRow() throws SQLException {try {return getProxy().getRow();} catch(SQLException e) {throw checkException(e);}}
/**
 * Row numbers pass unchanged, so negative values keep their JDBC meaning. For example,
 * absolute(-1) asks the driver for the last row, and relative(-2) moves back two rows.
 */
public boolean absolute(int row) throws SQLException {try {return getProxy().absolute(row);} catch(SQLException e) {throw checkException(e);}}
public boolean relative(int rows) throws SQLException {try {return getProxy().relative(rows);} catch(SQLException e) {throw checkException(e);}}
public boolean previous() throws SQLException {try {return getProxy().previous();} catch(SQLException e) {throw checkException(e);}}
/**
 * Fetch direction and size are only forwarded. A value the driver rejects comes back as its
 * SQLException after checkException.
 */
public void setFetchDirection(int direction) throws SQLException {try {getProxy().setFetchDirection(direction);} catch(SQLException e) {throw checkException(e);}}
public int getFetchDirection() throws SQLException {try {return getProxy().getFetchDirection();} catch(SQLException e) {throw checkException(e);}}
/**
 * The fetch size is a hint held by the driver result set; the wrapper keeps no copy, so
 * getFetchSize reads it back from the driver.
 */
public void setFetchSize(int rows) throws SQLException {try {getProxy().setFetchSize(rows);} catch(SQLException e) {throw checkException(e);}}
public int getFetchSize() throws SQLException {try {return getProxy().getFetchSize();} catch(SQLException e) {throw checkException(e);}}
/**
 * Type and concurrency are whatever the driver result set was created with. An update call below
 * on a read-only result set therefore fails in the driver, not here.
 */
public int getType() throws SQLException {try {return getProxy().getType();} catch(SQLException e) {throw checkException(e);}}
public int getConcurrency() throws SQLException {try {return getProxy().getConcurrency();} catch(SQLException e) {throw checkException(e);}}
/**
 * These report the driver's detection of row changes; the wrapper records no changes itself.
 */
public boolean rowUpdated() throws SQLException {try {return getProxy().rowUpdated();} catch(SQLException e) {throw checkException(e);}}
public boolean rowInserted() throws SQLException {try {return getProxy().rowInserted();} catch(SQLException e) {throw checkException(e);}}
public boolean rowDeleted() throws SQLException {try {return getProxy().rowDeleted();} catch(SQLException e) {throw checkException(e);}}
/**
 * Updates by index change only the driver's current row or insert row. Nothing is written until
 * insertRow or updateRow below is called.
 */
public void updateNull(int columnIndex) throws SQLException {try {getProxy().updateNull(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public void updateBoolean(int columnIndex,boolean x) throws SQLException {try {getProxy().updateBoolean(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateByte(int columnIndex,byte x) throws SQLException {try {getProxy().updateByte(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateShort(int columnIndex,short x) throws SQLException {try {getProxy().updateShort(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateInt(int columnIndex,int x) throws SQLException {try {getProxy().updateInt(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateLong(int columnIndex,long x) throws SQLException {try {getProxy().updateLong(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateFloat(int columnIndex,float x) throws SQLException {try {getProxy().updateFloat(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateDouble(int columnIndex,double x) throws SQLException {try {getProxy().updateDouble(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateBigDecimal(int columnIndex,BigDecimal x) throws SQLException {try {getProxy().updateBigDecimal(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * Strings are passed by reference, and a null string is forwarded as is rather than turned into
 * updateNull.
 */
public void updateString(int columnIndex,String x) throws SQLException {try {getProxy().updateString(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateBytes(int columnIndex,byte[] x) throws SQLException {try {getProxy().updateBytes(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateDate(int columnIndex,Date x) throws SQLException {try {getProxy().updateDate(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateTime(int columnIndex,Time x) throws SQLException {try {getProxy().updateTime(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateTimestamp(int columnIndex,Timestamp x) throws SQLException {try {getProxy().updateTimestamp(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * Stream and reader arguments go to the driver as given, and the int length is not widened. The
 * wrapper neither reads nor closes them.
 */
public void updateAsciiStream(int columnIndex,InputStream x,int length) throws SQLException {try {getProxy().updateAsciiStream(columnIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
public void updateBinaryStream(int columnIndex,InputStream x,int length) throws SQLException {try {getProxy().updateBinaryStream(columnIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
public void updateCharacterStream(int columnIndex,Reader x,int length) throws SQLException {try {getProxy().updateCharacterStream(columnIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
/**
 * scaleOrLength is forwarded as given. Its meaning depends on the type of x, as JDBC defines it.
 */
public void updateObject(int columnIndex,Object x,int scaleOrLength) throws SQLException {try {getProxy().updateObject(columnIndex,x,scaleOrLength);} catch(SQLException e) {throw checkException(e);}}
public void updateObject(int columnIndex,Object x) throws SQLException {try {getProxy().updateObject(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * Updates by label mirror the index versions above, with the label resolved in the driver.
 */
public void updateNull(String columnLabel) throws SQLException {try {getProxy().updateNull(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public void updateBoolean(String columnLabel,boolean x) throws SQLException {try {getProxy().updateBoolean(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateByte(String columnLabel,byte x) throws SQLException {try {getProxy().updateByte(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateShort(String columnLabel,short x) throws SQLException {try {getProxy().updateShort(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateInt(String columnLabel,int x) throws SQLException {try {getProxy().updateInt(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateLong(String columnLabel,long x) throws SQLException {try {getProxy().updateLong(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateFloat(String columnLabel,float x) throws SQLException {try {getProxy().updateFloat(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateDouble(String columnLabel,double x) throws SQLException {try {getProxy().updateDouble(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateBigDecimal(String columnLabel,BigDecimal x) throws SQLException {try {getProxy().updateBigDecimal(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateString(String columnLabel,String x) throws SQLException {try {getProxy().updateString(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateBytes(String columnLabel,byte[] x) throws SQLException {try {getProxy().updateBytes(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateDate(String columnLabel,Date x) throws SQLException {try {getProxy().updateDate(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateTime(String columnLabel,Time x) throws SQLException {try {getProxy().updateTime(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateTimestamp(String columnLabel,Timestamp x) throws SQLException {try {getProxy().updateTimestamp(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateAsciiStream(String columnLabel,InputStream x,int length) throws SQLException {try {getProxy().updateAsciiStream(columnLabel,x,length);} catch(SQLException e) {throw checkException(e);}}
public void updateBinaryStream(String columnLabel,InputStream x,int length) throws SQLException {try {getProxy().updateBinaryStream(columnLabel,x,length);} catch(SQLException e) {throw checkException(e);}}
public void updateCharacterStream(String columnLabel,Reader reader,int length) throws SQLException {try {getProxy().updateCharacterStream(columnLabel,reader,length);} catch(SQLException e) {throw checkException(e);}}
public void updateObject(String columnLabel,Object x,int scaleOrLength) throws SQLException {try {getProxy().updateObject(columnLabel,x,scaleOrLength);} catch(SQLException e) {throw checkException(e);}}
public void updateObject(String columnLabel,Object x) throws SQLException {try {getProxy().updateObject(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * Row writes pass through the same gate as reads. Once the statement is refused, no insert, update
 * or delete can be sent through this wrapper.
 */
public void insertRow() throws SQLException {try {getProxy().insertRow();} catch(SQLException e) {throw checkException(e);}}
public void updateRow() throws SQLException {try {getProxy().updateRow();} catch(SQLException e) {throw checkException(e);}}
/**
 * Deletes the driver's current row; where the cursor ends up afterwards depends on the driver.
 */
public void deleteRow() throws SQLException {try {getProxy().deleteRow();} catch(SQLException e) {throw checkException(e);}}
public void refreshRow() throws SQLException {try {getProxy().refreshRow();} catch(SQLException e) {throw checkException(e);}}
public void cancelRowUpdates() throws SQLException {try {getProxy().cancelRowUpdates();} catch(SQLException e) {throw checkException(e);}}
/**
 * Switches the driver cursor between the insert row and the remembered current row; the wrapper
 * stores neither.
 */
public void moveToInsertRow() throws SQLException {try {getProxy().moveToInsertRow();} catch(SQLException e) {throw checkException(e);}}
public void moveToCurrentRow() throws SQLException {try {getProxy().moveToCurrentRow();} catch(SQLException e) {throw checkException(e);}}
/**
 * Returns the wrapping statement, not the driver's, so the raw statement is not reached through a
 * result set. The gate call sits outside any try, so its exception is thrown without going through
 * checkException.
 */
public Statement getStatement() throws SQLException {getProxy(); return(statement);}
/**
 * The type map is passed to the driver untouched, and mapping SQL types to classes is done there.
 */
public Object getObject(int columnIndex,Map map) throws SQLException {try {return getProxy().getObject(columnIndex,map);} catch(SQLException e) {throw checkException(e);}}
public Ref getRef(int columnIndex) throws SQLException {try {return getProxy().getRef(columnIndex);} catch(SQLException e) {throw checkException(e);}}
/**
 * LOB, Ref and Array objects come back from the driver unwrapped. Later calls on them are neither
 * gated nor routed through checkException.
 */
public Blob getBlob(int columnIndex) throws SQLException {try {return getProxy().getBlob(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public Clob getClob(int columnIndex) throws SQLException {try {return getProxy().getClob(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public Array getArray(int columnIndex) throws SQLException {try {return getProxy().getArray(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public Object getObject(String columnLabel,Map map) throws SQLException {try {return getProxy().getObject(columnLabel,map);} catch(SQLException e) {throw checkException(e);}}
public Ref getRef(String columnLabel) throws SQLException {try {return getProxy().getRef(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public Blob getBlob(String columnLabel) throws SQLException {try {return getProxy().getBlob(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public Clob getClob(String columnLabel) throws SQLException {try {return getProxy().getClob(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public Array getArray(String columnLabel) throws SQLException {try {return getProxy().getArray(columnLabel);} catch(SQLException e) {throw checkException(e);}}
/**
 * The Calendar overloads give the driver the calendar's time zone for building the value. The
 * wrapper does no time conversion.
 */
public Date getDate(int columnIndex,Calendar cal) throws SQLException {try {return getProxy().getDate(columnIndex,cal);} catch(SQLException e) {throw checkException(e);}}
public Date getDate(String columnLabel,Calendar cal) throws SQLException {try {return getProxy().getDate(columnLabel,cal);} catch(SQLException e) {throw checkException(e);}}
public Time getTime(int columnIndex,Calendar cal) throws SQLException {try {return getProxy().getTime(columnIndex,cal);} catch(SQLException e) {throw checkException(e);}}
public Time getTime(String columnLabel,Calendar cal) throws SQLException {try {return getProxy().getTime(columnLabel,cal);} catch(SQLException e) {throw checkException(e);}}
public Timestamp getTimestamp(int columnIndex,Calendar cal) throws SQLException {try {return getProxy().getTimestamp(columnIndex,cal);} catch(SQLException e) {throw checkException(e);}}
public Timestamp getTimestamp(String columnLabel,Calendar cal) throws SQLException {try {return getProxy().getTimestamp(columnLabel,cal);} catch(SQLException e) {throw checkException(e);}}
/**
 * Returns the driver's URL object. A column value the driver cannot turn into a URL fails there as
 * an SQLException.
 */
public URL getURL(int columnIndex) throws SQLException {try {return getProxy().getURL(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public URL getURL(String columnLabel) throws SQLException {try {return getProxy().getURL(columnLabel);} catch(SQLException e) {throw checkException(e);}}
/**
 * Ref, Blob, Clob and Array updates hand the given objects straight to the driver, which decides
 * whether it accepts them.
 */
public void updateRef(int columnIndex,Ref x) throws SQLException {try {getProxy().updateRef(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateRef(String columnLabel,Ref x) throws SQLException {try {getProxy().updateRef(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateBlob(int columnIndex,Blob x) throws SQLException {try {getProxy().updateBlob(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateBlob(String columnLabel,Blob x) throws SQLException {try {getProxy().updateBlob(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateClob(int columnIndex,Clob x) throws SQLException {try {getProxy().updateClob(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateClob(String columnLabel,Clob x) throws SQLException {try {getProxy().updateClob(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateArray(int columnIndex,Array x) throws SQLException {try {getProxy().updateArray(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateArray(String columnLabel,Array x) throws SQLException {try {getProxy().updateArray(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * RowId values are returned as the driver builds them, without wrapping.
 */
public RowId getRowId(int columnIndex) throws SQLException {try {return getProxy().getRowId(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public RowId getRowId(String columnLabel) throws SQLException {try {return getProxy().getRowId(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public void updateRowId(int columnIndex,RowId x) throws SQLException {try {getProxy().updateRowId(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateRowId(String columnLabel,RowId x) throws SQLException {try {getProxy().updateRowId(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * Holdability is not answered. The exception built by the connection's notSupported is thrown
 * without calling the driver or the gate.
 */
public int getHoldability() throws SQLException {throw statement.connection.notSupported(null);}
/**
 * Asks the statement first and stops there when it reports closed; only otherwise is the driver
 * asked. For example, a closed statement gives true without touching proxy. An open statement with
 * a closed driver result set gives true, and both open give false. getProxy is skipped, so the
 * gate's refusal does not apply.
 */
public boolean isClosed() throws SQLException {try {return(statement.isClosed() || proxy.isClosed());} catch(SQLException e) {throw checkException(e);}}
/**
 * National-character updates forward their Strings unchanged; encoding them is the driver's work.
 */
public void updateNString(int columnIndex,String nString) throws SQLException {try {getProxy().updateNString(columnIndex,nString);} catch(SQLException e) {throw checkException(e);}}
public void updateNString(String columnLabel,String nString) throws SQLException {try {getProxy().updateNString(columnLabel,nString);} catch(SQLException e) {throw checkException(e);}}
public void updateNClob(int columnIndex,NClob nClob) throws SQLException {try {getProxy().updateNClob(columnIndex,nClob);} catch(SQLException e) {throw checkException(e);}}
public void updateNClob(String columnLabel,NClob nClob) throws SQLException {try {getProxy().updateNClob(columnLabel,nClob);} catch(SQLException e) {throw checkException(e);}}
/**
 * NClob getters return the driver's objects unwrapped, like the other LOB getters.
 */
public NClob getNClob(int columnIndex) throws SQLException {try {return getProxy().getNClob(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public NClob getNClob(String columnLabel) throws SQLException {try {return getProxy().getNClob(columnLabel);} catch(SQLException e) {throw checkException(e);}}
/**
 * SQLXML objects go both ways as driver objects, with no wrapping in either direction.
 */
public SQLXML getSQLXML(int columnIndex) throws SQLException {try {return getProxy().getSQLXML(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public SQLXML getSQLXML(String columnLabel) throws SQLException {try {return getProxy().getSQLXML(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public void updateSQLXML(int columnIndex,SQLXML xmlObject) throws SQLException {try {getProxy().updateSQLXML(columnIndex,xmlObject);} catch(SQLException e) {throw checkException(e);}}
public void updateSQLXML(String columnLabel,SQLXML xmlObject) throws SQLException {try {getProxy().updateSQLXML(columnLabel,xmlObject);} catch(SQLException e) {throw checkException(e);}}
public String getNString(int columnIndex) throws SQLException {try {return getProxy().getNString(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public String getNString(String columnLabel) throws SQLException {try {return getProxy().getNString(columnLabel);} catch(SQLException e) {throw checkException(e);}}
public Reader getNCharacterStream(int columnIndex) throws SQLException {try {return getProxy().getNCharacterStream(columnIndex);} catch(SQLException e) {throw checkException(e);}}
public Reader getNCharacterStream(String columnLabel) throws SQLException {try {return getProxy().getNCharacterStream(columnLabel);} catch(SQLException e) {throw checkException(e);}}
/**
 * The long-length overloads pass the length as a long, so lengths above the int range reach the
 * driver intact.
 */
public void updateNCharacterStream(int columnIndex,Reader x,long length) throws SQLException {try {getProxy().updateNCharacterStream(columnIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
public void updateNCharacterStream(String columnLabel,Reader reader,long length) throws SQLException {try {getProxy().updateNCharacterStream(columnLabel,reader,length);} catch(SQLException e) {throw checkException(e);}}
public void updateAsciiStream(int columnIndex,InputStream x,long length) throws SQLException {try {getProxy().updateAsciiStream(columnIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
public void updateBinaryStream(int columnIndex,InputStream x,long length) throws SQLException {try {getProxy().updateBinaryStream(columnIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
public void updateCharacterStream(int columnIndex,Reader x,long length) throws SQLException {try {getProxy().updateCharacterStream(columnIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
public void updateAsciiStream(String columnLabel,InputStream x,long length) throws SQLException {try {getProxy().updateAsciiStream(columnLabel,x,length);} catch(SQLException e) {throw checkException(e);}}
public void updateBinaryStream(String columnLabel,InputStream x,long length) throws SQLException {try {getProxy().updateBinaryStream(columnLabel,x,length);} catch(SQLException e) {throw checkException(e);}}
public void updateCharacterStream(String columnLabel,Reader reader,long length) throws SQLException {try {getProxy().updateCharacterStream(columnLabel,reader,length);} catch(SQLException e) {throw checkException(e);}}
public void updateBlob(int columnIndex,InputStream inputStream,long length) throws SQLException {try {getProxy().updateBlob(columnIndex,inputStream,length);} catch(SQLException e) {throw checkException(e);}}
public void updateBlob(String columnLabel,InputStream inputStream,long length) throws SQLException {try {getProxy().updateBlob(columnLabel,inputStream,length);} catch(SQLException e) {throw checkException(e);}}
public void updateClob(int columnIndex,Reader reader,long length) throws SQLException {try {getProxy().updateClob(columnIndex,reader,length);} catch(SQLException e) {throw checkException(e);}}
public void updateClob(String columnLabel,Reader reader,long length) throws SQLException {try {getProxy().updateClob(columnLabel,reader,length);} catch(SQLException e) {throw checkException(e);}}
public void updateNClob(int columnIndex,Reader reader,long length) throws SQLException {try {getProxy().updateNClob(columnIndex,reader,length);} catch(SQLException e) {throw checkException(e);}}
public void updateNClob(String columnLabel,Reader reader,long length) throws SQLException {try {getProxy().updateNClob(columnLabel,reader,length);} catch(SQLException e) {throw checkException(e);}}
/**
 * The overloads without a length leave the driver to read the stream or reader until it ends.
 */
public void updateNCharacterStream(int columnIndex,Reader x) throws SQLException {try {getProxy().updateNCharacterStream(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateNCharacterStream(String columnLabel,Reader reader) throws SQLException {try {getProxy().updateNCharacterStream(columnLabel,reader);} catch(SQLException e) {throw checkException(e);}}
public void updateAsciiStream(int columnIndex,InputStream x) throws SQLException {try {getProxy().updateAsciiStream(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateBinaryStream(int columnIndex,InputStream x) throws SQLException {try {getProxy().updateBinaryStream(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateCharacterStream(int columnIndex,Reader x) throws SQLException {try {getProxy().updateCharacterStream(columnIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void updateAsciiStream(String columnLabel,InputStream x) throws SQLException {try {getProxy().updateAsciiStream(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateBinaryStream(String columnLabel,InputStream x) throws SQLException {try {getProxy().updateBinaryStream(columnLabel,x);} catch(SQLException e) {throw checkException(e);}}
public void updateCharacterStream(String columnLabel,Reader reader) throws SQLException {try {getProxy().updateCharacterStream(columnLabel,reader);} catch(SQLException e) {throw checkException(e);}}
/**
 * Blob and Clob updates from a stream or reader hand the source to the driver, which reads it;
 * this wrapper does not close it.
 */
public void updateBlob(int columnIndex,InputStream inputStream) throws SQLException {try {getProxy().updateBlob(columnIndex,inputStream);} catch(SQLException e) {throw checkException(e);}}
public void updateBlob(String columnLabel,InputStream inputStream) throws SQLException {try {getProxy().updateBlob(columnLabel,inputStream);} catch(SQLException e) {throw checkException(e);}}
public void updateClob(int columnIndex,Reader reader) throws SQLException {try {getProxy().updateClob(columnIndex,reader);} catch(SQLException e) {throw checkException(e);}}
public void updateClob(String columnLabel,Reader reader) throws SQLException {try {getProxy().updateClob(columnLabel,reader);} catch(SQLException e) {throw checkException(e);}}
public void updateNClob(int columnIndex,Reader reader) throws SQLException {try {getProxy().updateNClob(columnIndex,reader);} catch(SQLException e) {throw checkException(e);}}
public void updateNClob(String columnLabel,Reader reader) throws SQLException {try {getProxy().updateNClob(columnLabel,reader);} catch(SQLException e) {throw checkException(e);}}
/**
 * Passes the requested class to the driver and returns the result typed as Object, so the caller
 * casts. A conversion the driver cannot make comes back as its SQLException through
 * checkException.
 */
public Object getObject(int columnIndex,Class type) throws SQLException {try {return getProxy().getObject(columnIndex,type);} catch(SQLException e) {throw checkException(e);}}
/**
 * The label version resolves the column in the driver and otherwise behaves like the index version
 * above.
 */
public Object getObject(String columnLabel,Class type) throws SQLException {try {return getProxy().getObject(columnLabel,type);} catch(SQLException e) {throw checkException(e);}}
/*=Wrapper====================================================================*/
public boolean isWrapperFor(Class iface) throws SQLException {throw statement.connection.notSupported(null);}
/**
 * isWrapperFor and unwrap both throw the connection's not-supported exception, so the driver
 * result set cannot be reached through unwrap.
 */
public Object unwrap(Class iface) throws SQLException {throw statement.connection.notSupported(null);}
}
