/*
 * Wraps a driver PreparedStatement so that each JDBC call is passed to the object returned by the
 * inherited getProxy. The call runs inside a try, and any SQLException is handed to the inherited
 * checkException, whose returned exception is thrown instead. Plain and prepared statements
 * therefore share one gate and one error path. Only executeQuery changes what the driver returns:
 * its ResultSet goes through the inherited wrap first. Update counts, flags and metadata come back
 * exactly as the driver gave them. No parameter values are stored here, so all bound state lives
 * in the driver statement.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * PreparedStatement wrapper that ProxyConnection hands out; see ProxyStatement.
 */
public class ProxyPreparedStatement
	extends ProxyStatement
	implements PreparedStatement
{
/*=DbcMethod==================================================================*/
public
ProxyPreparedStatement(ProxyConnection connection,PreparedStatement proxy)
{
	// The parameter accepts only a PreparedStatement. That lets getProxy below cast the inherited
	// proxy without a type check, as long as ProxyStatement returns the object passed to it.
	super(connection,proxy);
}
/*=DbcMethod==================================================================*/
protected PreparedStatement
getProxy()
throws	SQLException
{
	// Narrows the inherited getProxy so the PreparedStatement methods can be called. Whatever
	// check the superclass makes still runs first, and its SQLException propagates unchanged.
	return((PreparedStatement)super.getProxy());
}
/*=PreparedStatement==========================================================*/
public ResultSet executeQuery() throws SQLException {try {return wrap(getProxy().executeQuery());} catch(SQLException e) {throw checkException(e);}}
/**
 * The update count is returned exactly as the driver reports it. The wrapper adds no counting of
 * its own.
 */
public int executeUpdate() throws SQLException {try {return getProxy().executeUpdate();} catch(SQLException e) {throw checkException(e);}}
/**
 * Setters keep no copy of the bound value. Each call goes straight into the driver statement, so a
 * binding stays there across executions until clearParameters or another set call on the same
 * index replaces it.
 */
public void setNull(int parameterIndex,int sqlType) throws SQLException {try {getProxy().setNull(parameterIndex,sqlType);} catch(SQLException e) {throw checkException(e);}}
public void setBoolean(int parameterIndex,boolean x) throws SQLException {try {getProxy().setBoolean(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setByte(int parameterIndex,byte x) throws SQLException {try {getProxy().setByte(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setShort(int parameterIndex,short x) throws SQLException {try {getProxy().setShort(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setInt(int parameterIndex,int x) throws SQLException {try {getProxy().setInt(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setLong(int parameterIndex,long x) throws SQLException {try {getProxy().setLong(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setFloat(int parameterIndex,float x) throws SQLException {try {getProxy().setFloat(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setDouble(int parameterIndex,double x) throws SQLException {try {getProxy().setDouble(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * Object arguments such as BigDecimal and String are passed by reference and left untouched. A
 * null value is forwarded as is, and handling it is left to the driver.
 */
public void setBigDecimal(int parameterIndex,BigDecimal x) throws SQLException {try {getProxy().setBigDecimal(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setString(int parameterIndex,String x) throws SQLException {try {getProxy().setString(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setBytes(int parameterIndex,byte[] x) throws SQLException {try {getProxy().setBytes(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setDate(int parameterIndex,Date x) throws SQLException {try {getProxy().setDate(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setTime(int parameterIndex,Time x) throws SQLException {try {getProxy().setTime(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setTimestamp(int parameterIndex,Timestamp x) throws SQLException {try {getProxy().setTimestamp(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * The int-length stream setters forward the length as an int. The long overloads further down
 * carry lengths beyond the int range.
 */
public void setAsciiStream(int parameterIndex,InputStream x,int length) throws SQLException {try {getProxy().setAsciiStream(parameterIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
/**
 * setUnicodeStream is forwarded like any other setter. If the driver refuses it, the driver's
 * SQLException goes through checkException like every other failure.
 */
public void setUnicodeStream(int parameterIndex,InputStream x,int length) throws SQLException {try {getProxy().setUnicodeStream(parameterIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
public void setBinaryStream(int parameterIndex,InputStream x,int length) throws SQLException {try {getProxy().setBinaryStream(parameterIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
/**
 * Clears only the driver statement's bindings, because no bound value is held in this wrapper.
 */
public void clearParameters() throws SQLException {try {getProxy().clearParameters();} catch(SQLException e) {throw checkException(e);}}
public void setObject(int parameterIndex,Object x,int targetSqlType) throws SQLException {try {getProxy().setObject(parameterIndex,x,targetSqlType);} catch(SQLException e) {throw checkException(e);}}
public void setObject(int parameterIndex,Object x) throws SQLException {try {getProxy().setObject(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * Returns the driver's flag unchanged. When it is true, the result set is fetched through
 * getResultSet, which this class does not override.
 */
public boolean execute() throws SQLException {try {return getProxy().execute();} catch(SQLException e) {throw checkException(e);}}
/**
 * Queues the current driver bindings inside the driver statement. Running the batch is left to
 * executeBatch, which this class inherits.
 */
public void addBatch() throws SQLException {try {getProxy().addBatch();} catch(SQLException e) {throw checkException(e);}}
public void setCharacterStream(int parameterIndex,Reader reader,int length) throws SQLException {try {getProxy().setCharacterStream(parameterIndex,reader,length);} catch(SQLException e) {throw checkException(e);}}
public void setRef(int parameterIndex,Ref x) throws SQLException {try {getProxy().setRef(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setBlob(int parameterIndex,Blob x) throws SQLException {try {getProxy().setBlob(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setClob(int parameterIndex,Clob x) throws SQLException {try {getProxy().setClob(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setArray(int parameterIndex,Array x) throws SQLException {try {getProxy().setArray(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * The result-set metadata is the driver's own object and is not wrapped. Calls on it are therefore
 * neither gated nor routed through checkException.
 */
public ResultSetMetaData getMetaData() throws SQLException {try {return getProxy().getMetaData();} catch(SQLException e) {throw checkException(e);}}
/**
 * The Calendar overloads let the driver use the calendar's time zone to convert the value. The
 * wrapper does no time conversion itself.
 */
public void setDate(int parameterIndex,Date x,Calendar cal) throws SQLException {try {getProxy().setDate(parameterIndex,x,cal);} catch(SQLException e) {throw checkException(e);}}
public void setTime(int parameterIndex,Time x,Calendar cal) throws SQLException {try {getProxy().setTime(parameterIndex,x,cal);} catch(SQLException e) {throw checkException(e);}}
public void setTimestamp(int parameterIndex,Timestamp x,Calendar cal) throws SQLException {try {getProxy().setTimestamp(parameterIndex,x,cal);} catch(SQLException e) {throw checkException(e);}}
public void setNull(int parameterIndex,int sqlType,String typeName) throws SQLException {try {getProxy().setNull(parameterIndex,sqlType,typeName);} catch(SQLException e) {throw checkException(e);}}
public void setURL(int parameterIndex,URL x) throws SQLException {try {getProxy().setURL(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * Parameter metadata is likewise returned unwrapped from the driver.
 */
public ParameterMetaData getParameterMetaData() throws SQLException {try {return getProxy().getParameterMetaData();} catch(SQLException e) {throw checkException(e);}}
public void setRowId(int parameterIndex,RowId x) throws SQLException {try {getProxy().setRowId(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setNString(int parameterIndex,String value) throws SQLException {try {getProxy().setNString(parameterIndex,value);} catch(SQLException e) {throw checkException(e);}}
/**
 * The national-character, LOB and SQLXML setters forward their objects, readers and streams
 * untouched. The wrapper neither reads nor closes them.
 */
public void setNCharacterStream(int parameterIndex,Reader value,long length) throws SQLException {try {getProxy().setNCharacterStream(parameterIndex,value,length);} catch(SQLException e) {throw checkException(e);}}
public void setNClob(int parameterIndex,NClob value) throws SQLException {try {getProxy().setNClob(parameterIndex,value);} catch(SQLException e) {throw checkException(e);}}
public void setClob(int parameterIndex,Reader reader,long length) throws SQLException {try {getProxy().setClob(parameterIndex,reader,length);} catch(SQLException e) {throw checkException(e);}}
public void setBlob(int parameterIndex,InputStream inputStream,long length) throws SQLException {try {getProxy().setBlob(parameterIndex,inputStream,length);} catch(SQLException e) {throw checkException(e);}}
public void setNClob(int parameterIndex,Reader reader,long length) throws SQLException {try {getProxy().setNClob(parameterIndex,reader,length);} catch(SQLException e) {throw checkException(e);}}
public void setSQLXML(int parameterIndex,SQLXML xmlObject) throws SQLException {try {getProxy().setSQLXML(parameterIndex,xmlObject);} catch(SQLException e) {throw checkException(e);}}
/**
 * scaleOrLength is forwarded as given. Its meaning depends on targetSqlType, as JDBC defines it.
 */
public void setObject(int parameterIndex,Object x,int targetSqlType,int scaleOrLength) throws SQLException {try {getProxy().setObject(parameterIndex,x,targetSqlType,scaleOrLength);} catch(SQLException e) {throw checkException(e);}}
public void setAsciiStream(int parameterIndex,InputStream x,long length) throws SQLException {try {getProxy().setAsciiStream(parameterIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
public void setBinaryStream(int parameterIndex,InputStream x,long length) throws SQLException {try {getProxy().setBinaryStream(parameterIndex,x,length);} catch(SQLException e) {throw checkException(e);}}
public void setCharacterStream(int parameterIndex,Reader reader,long length) throws SQLException {try {getProxy().setCharacterStream(parameterIndex,reader,length);} catch(SQLException e) {throw checkException(e);}}
/**
 * The setters without a length leave the driver to read the stream until it ends.
 */
public void setAsciiStream(int parameterIndex,InputStream x) throws SQLException {try {getProxy().setAsciiStream(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setBinaryStream(int parameterIndex,InputStream x) throws SQLException {try {getProxy().setBinaryStream(parameterIndex,x);} catch(SQLException e) {throw checkException(e);}}
public void setCharacterStream(int parameterIndex,Reader reader) throws SQLException {try {getProxy().setCharacterStream(parameterIndex,reader);} catch(SQLException e) {throw checkException(e);}}
public void setNCharacterStream(int parameterIndex,Reader value) throws SQLException {try {getProxy().setNCharacterStream(parameterIndex,value);} catch(SQLException e) {throw checkException(e);}}
public void setClob(int parameterIndex,Reader reader) throws SQLException {try {getProxy().setClob(parameterIndex,reader);} catch(SQLException e) {throw checkException(e);}}
public void setBlob(int parameterIndex,InputStream inputStream) throws SQLException {try {getProxy().setBlob(parameterIndex,inputStream);} catch(SQLException e) {throw checkException(e);}}
/**
 * As with every setter here, a driver failure is rethrown as whatever exception checkException
 * returns for it.
 */
public void setNClob(int parameterIndex,Reader reader) throws SQLException {try {getProxy().setNClob(parameterIndex,reader);} catch(SQLException e) {throw checkException(e);}}
}
