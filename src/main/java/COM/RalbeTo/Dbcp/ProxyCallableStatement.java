/*
 * Each CallableStatement method here forwards its call to the driver's statement, and adds one
 * step: any SQLException raised, including one thrown by getProxy itself, is passed to
 * checkException, and whatever that returns is thrown in its place. The constructor hands the
 * connection and the driver statement to ProxyPreparedStatement. getProxy narrows that class's
 * getProxy result back to CallableStatement, so the out-parameter getters, registerOutParameter
 * and the named setters sit on top of the PreparedStatement methods this class inherits. Values
 * come back exactly as the driver returns them; nothing is wrapped or copied here.
 */
package COM.RalbeTo.Dbcp;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * CallableStatement wrapper that ProxyConnection hands out; see ProxyStatement.
 */
public class ProxyCallableStatement
	extends ProxyPreparedStatement
	implements CallableStatement
{
/*=DbcMethod==================================================================*/
public
ProxyCallableStatement(ProxyConnection connection,CallableStatement proxy)
{
	// The driver statement goes up as the proxy of ProxyPreparedStatement. getProxy below casts
	// super.getProxy() back to CallableStatement, and that cast holds as long as super.getProxy()
	// returns this object.
	super(connection,proxy);
}
/*=DbcMethod==================================================================*/
protected CallableStatement
getProxy()
throws	SQLException
{
	// The cast lets each forwarding method reach the callable-only calls without a cast of its
	// own. super.getProxy() may throw SQLException, and every caller here invokes getProxy inside
	// its try block, so that failure also goes through checkException. A ClassCastException is not
	// an SQLException and would pass through unchanged.
	return((CallableStatement)super.getProxy());
}
/*=CallableStatement==========================================================*/
public void registerOutParameter(int parameterIndex,int sqlType) throws SQLException {try {getProxy().registerOutParameter(parameterIndex,sqlType);} catch(SQLException e) {throw checkException(e);}}
/**
 * Under JDBC, scale is the number of digits right of the decimal point for NUMERIC and DECIMAL out
 * parameters. Registration must come before execution so that the driver knows the out type before
 * the getters below read it.
 */
public void registerOutParameter(int parameterIndex,int sqlType,int scale) throws SQLException {try {getProxy().registerOutParameter(parameterIndex,sqlType,scale);} catch(SQLException e) {throw checkException(e);}}
/**
 * wasNull reports on the last value read from the driver statement. Every getter here reads from
 * that same statement with nothing in between, so a call right after a getter tells whether its
 * value came from SQL NULL. Example: out parameter 2 is NULL, getInt(2) gives 0, then wasNull()
 * gives true.
 */
public boolean wasNull() throws SQLException {try {return getProxy().wasNull();} catch(SQLException e) {throw checkException(e);}}
/**
 * Under JDBC a NULL out value comes back as null from this getter, so a null check does the work
 * of wasNull.
 */
public String getString(int parameterIndex) throws SQLException {try {return getProxy().getString(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public boolean getBoolean(int parameterIndex) throws SQLException {try {return getProxy().getBoolean(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public byte getByte(int parameterIndex) throws SQLException {try {return getProxy().getByte(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public short getShort(int parameterIndex) throws SQLException {try {return getProxy().getShort(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
/**
 * Under JDBC a SQL NULL comes back as 0 here, and the driver's answer is returned unchanged, so
 * wasNull is the only way to tell NULL from a real zero.
 */
public int getInt(int parameterIndex) throws SQLException {try {return getProxy().getInt(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public long getLong(int parameterIndex) throws SQLException {try {return getProxy().getLong(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public float getFloat(int parameterIndex) throws SQLException {try {return getProxy().getFloat(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public double getDouble(int parameterIndex) throws SQLException {try {return getProxy().getDouble(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
/**
 * This is the deprecated JDBC form that fixes a scale at read time. getBigDecimal(int) below
 * returns the value with as many fraction digits as it holds. Both go straight to the driver.
 */
public BigDecimal getBigDecimal(int parameterIndex,int scale) throws SQLException {try {return getProxy().getBigDecimal(parameterIndex,scale);} catch(SQLException e) {throw checkException(e);}}
/**
 * A NULL out value gives null here rather than an empty array.
 */
public byte[] getBytes(int parameterIndex) throws SQLException {try {return getProxy().getBytes(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public Date getDate(int parameterIndex) throws SQLException {try {return getProxy().getDate(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public Time getTime(int parameterIndex) throws SQLException {try {return getProxy().getTime(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public Timestamp getTimestamp(int parameterIndex) throws SQLException {try {return getProxy().getTimestamp(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
/**
 * The Java type of the result follows the JDBC type registered for this index, as the driver maps
 * it; this class applies no mapping of its own.
 */
public Object getObject(int parameterIndex) throws SQLException {try {return getProxy().getObject(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {try {return getProxy().getBigDecimal(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
/**
 * The raw Map is the type map from SQL type names to Java classes for user-defined types. It goes
 * to the driver as passed, so a null or empty map is handled by the driver's rules.
 */
public Object getObject(int parameterIndex,Map map) throws SQLException {try {return getProxy().getObject(parameterIndex,map);} catch(SQLException e) {throw checkException(e);}}
public Ref getRef(int parameterIndex) throws SQLException {try {return getProxy().getRef(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
/**
 * The Blob is the driver's own LOB object, returned as is; freeing it and its lifetime follow the
 * driver, not this class.
 */
public Blob getBlob(int parameterIndex) throws SQLException {try {return getProxy().getBlob(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public Clob getClob(int parameterIndex) throws SQLException {try {return getProxy().getClob(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public Array getArray(int parameterIndex) throws SQLException {try {return getProxy().getArray(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
/**
 * The Calendar supplies the time zone the driver uses to build the Date when the database stores
 * none. The Time and Timestamp forms on the next two lines take it the same way.
 */
public Date getDate(int parameterIndex,Calendar cal) throws SQLException {try {return getProxy().getDate(parameterIndex,cal);} catch(SQLException e) {throw checkException(e);}}
public Time getTime(int parameterIndex,Calendar cal) throws SQLException {try {return getProxy().getTime(parameterIndex,cal);} catch(SQLException e) {throw checkException(e);}}
public Timestamp getTimestamp(int parameterIndex,Calendar cal) throws SQLException {try {return getProxy().getTimestamp(parameterIndex,cal);} catch(SQLException e) {throw checkException(e);}}
/**
 * typeName is the fully qualified SQL name of a user-defined or REF out parameter; for other
 * types, JDBC lets the driver ignore it.
 */
public void registerOutParameter(int parameterIndex,int sqlType,String typeName) throws SQLException {try {getProxy().registerOutParameter(parameterIndex,sqlType,typeName);} catch(SQLException e) {throw checkException(e);}}
/**
 * Named registration starts here. The name is the procedure's parameter name and is not turned
 * into an index in this class, so the driver alone resolves it, and an unknown name comes back as
 * SQLException through checkException.
 */
public void registerOutParameter(String parameterName,int sqlType) throws SQLException {try {getProxy().registerOutParameter(parameterName,sqlType);} catch(SQLException e) {throw checkException(e);}}
public void registerOutParameter(String parameterName,int sqlType,int scale) throws SQLException {try {getProxy().registerOutParameter(parameterName,sqlType,scale);} catch(SQLException e) {throw checkException(e);}}
public void registerOutParameter(String parameterName,int sqlType,String typeName) throws SQLException {try {getProxy().registerOutParameter(parameterName,sqlType,typeName);} catch(SQLException e) {throw checkException(e);}}
/**
 * getURL and setURL handle DATALINK values. A driver without them answers with
 * SQLFeatureNotSupportedException, which is an SQLException and so also goes through
 * checkException.
 */
public URL getURL(int parameterIndex) throws SQLException {try {return getProxy().getURL(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public void setURL(String parameterName,URL val) throws SQLException {try {getProxy().setURL(parameterName,val);} catch(SQLException e) {throw checkException(e);}}
/**
 * The named setters start here and set IN values by the procedure's parameter name; the indexed
 * setters come from ProxyPreparedStatement. sqlType is a java.sql.Types code.
 */
public void setNull(String parameterName,int sqlType) throws SQLException {try {getProxy().setNull(parameterName,sqlType);} catch(SQLException e) {throw checkException(e);}}
public void setBoolean(String parameterName,boolean x) throws SQLException {try {getProxy().setBoolean(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setByte(String parameterName,byte x) throws SQLException {try {getProxy().setByte(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setShort(String parameterName,short x) throws SQLException {try {getProxy().setShort(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setInt(String parameterName,int x) throws SQLException {try {getProxy().setInt(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setLong(String parameterName,long x) throws SQLException {try {getProxy().setLong(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setFloat(String parameterName,float x) throws SQLException {try {getProxy().setFloat(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setDouble(String parameterName,double x) throws SQLException {try {getProxy().setDouble(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * A null BigDecimal is passed on as is; under JDBC the driver sends SQL NULL for it.
 */
public void setBigDecimal(String parameterName,BigDecimal x) throws SQLException {try {getProxy().setBigDecimal(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setString(String parameterName,String x) throws SQLException {try {getProxy().setString(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setBytes(String parameterName,byte[] x) throws SQLException {try {getProxy().setBytes(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setDate(String parameterName,Date x) throws SQLException {try {getProxy().setDate(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setTime(String parameterName,Time x) throws SQLException {try {getProxy().setTime(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setTimestamp(String parameterName,Timestamp x) throws SQLException {try {getProxy().setTimestamp(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * length is an int count of bytes. The long-length and length-less overloads further down reach
 * different driver methods, so the overload a caller picks decides which driver entry point runs.
 */
public void setAsciiStream(String parameterName,InputStream x,int length) throws SQLException {try {getProxy().setAsciiStream(parameterName,x,length);} catch(SQLException e) {throw checkException(e);}}
public void setBinaryStream(String parameterName,InputStream x,int length) throws SQLException {try {getProxy().setBinaryStream(parameterName,x,length);} catch(SQLException e) {throw checkException(e);}}
/**
 * scale counts digits after the decimal point for DECIMAL and NUMERIC targets and, under JDBC, the
 * data length for stream or reader values; other target types ignore it.
 */
public void setObject(String parameterName,Object x,int targetSqlType,int scale) throws SQLException {try {getProxy().setObject(parameterName,x,targetSqlType,scale);} catch(SQLException e) {throw checkException(e);}}
/**
 * Under JDBC this behaves like the four-argument form above with a scale of zero.
 */
public void setObject(String parameterName,Object x,int targetSqlType) throws SQLException {try {getProxy().setObject(parameterName,x,targetSqlType);} catch(SQLException e) {throw checkException(e);}}
/**
 * With no target type, the driver maps x from its Java class. A null x gives it no type to infer,
 * so JDBC points to setNull as the portable way to send NULL.
 */
public void setObject(String parameterName,Object x) throws SQLException {try {getProxy().setObject(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * length counts characters, not bytes, for this reader-based setter.
 */
public void setCharacterStream(String parameterName,Reader reader,int length) throws SQLException {try {getProxy().setCharacterStream(parameterName,reader,length);} catch(SQLException e) {throw checkException(e);}}
public void setDate(String parameterName,Date x,Calendar cal) throws SQLException {try {getProxy().setDate(parameterName,x,cal);} catch(SQLException e) {throw checkException(e);}}
public void setTime(String parameterName,Time x,Calendar cal) throws SQLException {try {getProxy().setTime(parameterName,x,cal);} catch(SQLException e) {throw checkException(e);}}
public void setTimestamp(String parameterName,Timestamp x,Calendar cal) throws SQLException {try {getProxy().setTimestamp(parameterName,x,cal);} catch(SQLException e) {throw checkException(e);}}
/**
 * typeName names the user-defined or REF type of the NULL, while the two-argument setNull above
 * sends only the Types code.
 */
public void setNull(String parameterName,int sqlType,String typeName) throws SQLException {try {getProxy().setNull(parameterName,sqlType,typeName);} catch(SQLException e) {throw checkException(e);}}
/**
 * The named getters below read out values by parameter name, mirroring the indexed getters above,
 * with the same single driver call and the same exception path.
 */
public String getString(String parameterName) throws SQLException {try {return getProxy().getString(parameterName);} catch(SQLException e) {throw checkException(e);}}
public boolean getBoolean(String parameterName) throws SQLException {try {return getProxy().getBoolean(parameterName);} catch(SQLException e) {throw checkException(e);}}
public byte getByte(String parameterName) throws SQLException {try {return getProxy().getByte(parameterName);} catch(SQLException e) {throw checkException(e);}}
public short getShort(String parameterName) throws SQLException {try {return getProxy().getShort(parameterName);} catch(SQLException e) {throw checkException(e);}}
public int getInt(String parameterName) throws SQLException {try {return getProxy().getInt(parameterName);} catch(SQLException e) {throw checkException(e);}}
public long getLong(String parameterName) throws SQLException {try {return getProxy().getLong(parameterName);} catch(SQLException e) {throw checkException(e);}}
public float getFloat(String parameterName) throws SQLException {try {return getProxy().getFloat(parameterName);} catch(SQLException e) {throw checkException(e);}}
public double getDouble(String parameterName) throws SQLException {try {return getProxy().getDouble(parameterName);} catch(SQLException e) {throw checkException(e);}}
public byte[] getBytes(String parameterName) throws SQLException {try {return getProxy().getBytes(parameterName);} catch(SQLException e) {throw checkException(e);}}
public Date getDate(String parameterName) throws SQLException {try {return getProxy().getDate(parameterName);} catch(SQLException e) {throw checkException(e);}}
public Time getTime(String parameterName) throws SQLException {try {return getProxy().getTime(parameterName);} catch(SQLException e) {throw checkException(e);}}
public Timestamp getTimestamp(String parameterName) throws SQLException {try {return getProxy().getTimestamp(parameterName);} catch(SQLException e) {throw checkException(e);}}
public Object getObject(String parameterName) throws SQLException {try {return getProxy().getObject(parameterName);} catch(SQLException e) {throw checkException(e);}}
public BigDecimal getBigDecimal(String parameterName) throws SQLException {try {return getProxy().getBigDecimal(parameterName);} catch(SQLException e) {throw checkException(e);}}
public Object getObject(String parameterName,Map map) throws SQLException {try {return getProxy().getObject(parameterName,map);} catch(SQLException e) {throw checkException(e);}}
public Ref getRef(String parameterName) throws SQLException {try {return getProxy().getRef(parameterName);} catch(SQLException e) {throw checkException(e);}}
public Blob getBlob(String parameterName) throws SQLException {try {return getProxy().getBlob(parameterName);} catch(SQLException e) {throw checkException(e);}}
public Clob getClob(String parameterName) throws SQLException {try {return getProxy().getClob(parameterName);} catch(SQLException e) {throw checkException(e);}}
public Array getArray(String parameterName) throws SQLException {try {return getProxy().getArray(parameterName);} catch(SQLException e) {throw checkException(e);}}
public Date getDate(String parameterName,Calendar cal) throws SQLException {try {return getProxy().getDate(parameterName,cal);} catch(SQLException e) {throw checkException(e);}}
public Time getTime(String parameterName,Calendar cal) throws SQLException {try {return getProxy().getTime(parameterName,cal);} catch(SQLException e) {throw checkException(e);}}
public Timestamp getTimestamp(String parameterName,Calendar cal) throws SQLException {try {return getProxy().getTimestamp(parameterName,cal);} catch(SQLException e) {throw checkException(e);}}
public URL getURL(String parameterName) throws SQLException {try {return getProxy().getURL(parameterName);} catch(SQLException e) {throw checkException(e);}}
/**
 * The RowId, NString, NClob and SQLXML calls from here on are JDBC 4.0 methods. They pass through
 * the same way, so whether they work depends on the driver underneath.
 */
public RowId getRowId(int parameterIndex) throws SQLException {try {return getProxy().getRowId(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public RowId getRowId(String parameterName) throws SQLException {try {return getProxy().getRowId(parameterName);} catch(SQLException e) {throw checkException(e);}}
public void setRowId(String parameterName,RowId x) throws SQLException {try {getProxy().setRowId(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setNString(String parameterName,String value) throws SQLException {try {getProxy().setNString(parameterName,value);} catch(SQLException e) {throw checkException(e);}}
/**
 * The long length counts characters of national-character data read from value.
 */
public void setNCharacterStream(String parameterName,Reader value,long length) throws SQLException {try {getProxy().setNCharacterStream(parameterName,value,length);} catch(SQLException e) {throw checkException(e);}}
public void setNClob(String parameterName,NClob value) throws SQLException {try {getProxy().setNClob(parameterName,value);} catch(SQLException e) {throw checkException(e);}}
/**
 * Unlike setClob(String, Clob) further down, this form streams length characters from reader and
 * leaves the driver to build the CLOB value.
 */
public void setClob(String parameterName,Reader reader,long length) throws SQLException {try {getProxy().setClob(parameterName,reader,length);} catch(SQLException e) {throw checkException(e);}}
public void setBlob(String parameterName,InputStream inputStream,long length) throws SQLException {try {getProxy().setBlob(parameterName,inputStream,length);} catch(SQLException e) {throw checkException(e);}}
public void setNClob(String parameterName,Reader reader,long length) throws SQLException {try {getProxy().setNClob(parameterName,reader,length);} catch(SQLException e) {throw checkException(e);}}
public NClob getNClob(int parameterIndex) throws SQLException {try {return getProxy().getNClob(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public NClob getNClob(String parameterName) throws SQLException {try {return getProxy().getNClob(parameterName);} catch(SQLException e) {throw checkException(e);}}
public void setSQLXML(String parameterName,SQLXML xmlObject) throws SQLException {try {getProxy().setSQLXML(parameterName,xmlObject);} catch(SQLException e) {throw checkException(e);}}
public SQLXML getSQLXML(int parameterIndex) throws SQLException {try {return getProxy().getSQLXML(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public SQLXML getSQLXML(String parameterName) throws SQLException {try {return getProxy().getSQLXML(parameterName);} catch(SQLException e) {throw checkException(e);}}
public String getNString(int parameterIndex) throws SQLException {try {return getProxy().getNString(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public String getNString(String parameterName) throws SQLException {try {return getProxy().getNString(parameterName);} catch(SQLException e) {throw checkException(e);}}
/**
 * The Reader is the driver's stream over the out value and comes back without a wrapper, so no
 * code in this class runs when it is read or closed.
 */
public Reader getNCharacterStream(int parameterIndex) throws SQLException {try {return getProxy().getNCharacterStream(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public Reader getNCharacterStream(String parameterName) throws SQLException {try {return getProxy().getNCharacterStream(parameterName);} catch(SQLException e) {throw checkException(e);}}
public Reader getCharacterStream(int parameterIndex) throws SQLException {try {return getProxy().getCharacterStream(parameterIndex);} catch(SQLException e) {throw checkException(e);}}
public Reader getCharacterStream(String parameterName) throws SQLException {try {return getProxy().getCharacterStream(parameterName);} catch(SQLException e) {throw checkException(e);}}
/**
 * This form takes an existing Blob object, while the InputStream forms of setBlob read bytes and
 * let the driver build the value.
 */
public void setBlob(String parameterName,Blob x) throws SQLException {try {getProxy().setBlob(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setClob(String parameterName,Clob x) throws SQLException {try {getProxy().setClob(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
/**
 * This is the long-length form of setAsciiStream. The int overload above reaches the driver's int
 * method, so a stream of, say, 3000000000 bytes needs this one, since that count exceeds
 * Integer.MAX_VALUE.
 */
public void setAsciiStream(String parameterName,InputStream x,long length) throws SQLException {try {getProxy().setAsciiStream(parameterName,x,length);} catch(SQLException e) {throw checkException(e);}}
public void setBinaryStream(String parameterName,InputStream x,long length) throws SQLException {try {getProxy().setBinaryStream(parameterName,x,length);} catch(SQLException e) {throw checkException(e);}}
public void setCharacterStream(String parameterName,Reader reader,long length) throws SQLException {try {getProxy().setCharacterStream(parameterName,reader,length);} catch(SQLException e) {throw checkException(e);}}
/**
 * The length-less stream setters from here on let the driver read to end of stream; JDBC notes
 * they may be less efficient than the forms that give a length.
 */
public void setAsciiStream(String parameterName,InputStream x) throws SQLException {try {getProxy().setAsciiStream(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setBinaryStream(String parameterName,InputStream x) throws SQLException {try {getProxy().setBinaryStream(parameterName,x);} catch(SQLException e) {throw checkException(e);}}
public void setCharacterStream(String parameterName,Reader reader) throws SQLException {try {getProxy().setCharacterStream(parameterName,reader);} catch(SQLException e) {throw checkException(e);}}
public void setNCharacterStream(String parameterName,Reader value) throws SQLException {try {getProxy().setNCharacterStream(parameterName,value);} catch(SQLException e) {throw checkException(e);}}
public void setClob(String parameterName,Reader reader) throws SQLException {try {getProxy().setClob(parameterName,reader);} catch(SQLException e) {throw checkException(e);}}
public void setBlob(String parameterName,InputStream inputStream) throws SQLException {try {getProxy().setBlob(parameterName,inputStream);} catch(SQLException e) {throw checkException(e);}}
public void setNClob(String parameterName,Reader reader) throws SQLException {try {getProxy().setNClob(parameterName,reader);} catch(SQLException e) {throw checkException(e);}}
/**
 * The raw Class parameter and Object result stand for the interface's generic getObject(int,
 * Class<T>). The driver converts the value to type, and the cast to T happens at a caller compiled
 * against CallableStatement.
 */
public Object getObject(int parameterIndex,Class type) throws SQLException {try {return getProxy().getObject(parameterIndex,type);} catch(SQLException e) {throw checkException(e);}}
/**
 * This is the named form of the conversion above. An unsupported target class is reported by the
 * driver as SQLException and goes through checkException like every other failure here.
 */
public Object getObject(String parameterName,Class type) throws SQLException {try {return getProxy().getObject(parameterName,type);} catch(SQLException e) {throw checkException(e);}}
}
