/*
 * Wraps a driver Connection so that each delegating call fetches the driver connection through
 * getProxy, which fails with SQLState 08003 once the wrapper has been detached. Each SQLException
 * from those calls passes through checkException, so the ctl object can be told about a lost
 * server. Statement factories return ProxyStatement, ProxyPreparedStatement or
 * ProxyCallableStatement objects built around the driver's statement and this connection. Result
 * sets are registered through addResultSet and removeResultSet. release detaches the driver
 * connection first and then closes the statement of each registered result set, and close runs
 * release followed by ctl.close. Many later JDBC additions answer with an IM001 SQLException.
 */
package COM.RalbeTo.Dbcp;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

public class ProxyConnection
	implements Connection
{
/*
 *	INSTANCE VARIABLES
 */
protected	ProxyCtl		ctl;
/**
 * ProxyResultSet objects added by addResultSet. release closes the statement of each one and then
 * empties the vector. Vector's own locking guards single add and remove calls, and release also
 * holds the vector's lock for its whole walk.
 */
protected	Vector			resultSets;
protected	Vector			statements;
/**
 * The wrapped driver connection; null means this wrapper is closed, which isClosed reports and
 * getProxy turns into an 08003 error. Reading it and clearing it in release both lock on this
 * object.
 */
protected	Connection		proxy;
/*=DbcMethod==================================================================*/
public					
ProxyConnection(ProxyCtl ctl,Connection proxy)
{
	// Both vectors start empty; proxy is stored as given, so passing null yields a wrapper that
	// already counts as closed.
	this.resultSets	= new Vector();
	this.statements	= new Vector();
	this.ctl		= ctl;
	this.proxy		= proxy;
}
/*=DbcMethod==================================================================*/
public void				
addResultSet(ProxyResultSet resultSet)
{
	resultSets.addElement(resultSet);
}
/*=DbcMethod==================================================================*/
protected SQLException		
checkException(SQLException e)
{
	// Only an exact match on both SQLState HY000 and this message text reports the connection to
	// ctl; any other error, including HY000 with different text, goes back unreported. The
	// exception is returned unchanged either way, so callers can write throw checkException(e).
	if	("HY000".equals(e.getSQLState())
	&&	 "Server not responding".equals(e.getMessage()))
	{
		ctl.connectionErrorOccurred(this,e);
	}
	return e;
}
/*=Connection=================================================================*/
public void				
clearWarnings()
throws	SQLException
{
	// Like every delegating method here, a closed wrapper raises 08003 from getProxy inside the
	// try, so that error also passes through checkException before it reaches the caller.
	try {
		getProxy().clearWarnings();
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public void 			
close()
throws	SQLException
{
	// release returns true only for the call that actually detached proxy, so ctl.close runs once
	// even if close is called repeatedly or concurrently. release throws only after detaching
	// proxy, so if closing a statement fails, ctl.close still runs and that exception propagates.
	boolean	released	= true;

	try {
		released	= release();
	} finally {
		if	(released)
		{
			ctl.close(this);
		}
	}
}
/*=Connection=================================================================*/
public void 			
commit()
throws	SQLException
{
	try {
		getProxy().commit();
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public Statement		
createStatement()
throws	SQLException
{	
	try {
		// The driver statement is created first, so if the driver throws, nothing is wrapped;
		// otherwise the driver statement is wrapped together with this connection.
		return(new ProxyStatement(this,getProxy().createStatement()));
	} catch(SQLException e) {
		throw checkException(e);
	}	
}
/*=Connection=================================================================*/
public Statement		
createStatement(int resultSetType,int resultSetConcurrency)
throws	SQLException
{
	try {
		return(new ProxyStatement(this,
								getProxy().createStatement(
									resultSetType,resultSetConcurrency)));
	} catch(SQLException e) {
		throw checkException(e);
	}	
}
/*=Connection=================================================================*/
public boolean		 	
getAutoCommit()
throws	SQLException
{
	try {
		return getProxy().getAutoCommit();
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public String			
getCatalog()
throws	SQLException
{
	try {
		return getProxy().getCatalog();
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public DatabaseMetaData 
getMetaData()
throws	SQLException
{
	try {
		return getProxy().getMetaData();
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=DbcMethod==================================================================*/
protected synchronized Connection	
getProxy()
throws	SQLException
{
	// Reads proxy under the same lock that release uses to clear it, so a caller sees either the
	// live connection or the 08003 error. The connection is used after the lock is let go, so a
	// release on another thread can still detach it while a call on it is running.
	Connection	connection	= proxy;

	if	(connection == null)
	{
		throw(new SQLException("Connection does not exist","08003"));
	}
	return(connection);
}
/*=Connection=================================================================*/
public int			 	
getTransactionIsolation()
throws	SQLException
{
	try {
		return getProxy().getTransactionIsolation();
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public Map			 	
getTypeMap()
throws	SQLException
{
	try {
		return getProxy().getTypeMap();
	} catch(AbstractMethodError e) {
		throw notSupported(e);
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public SQLWarning		
getWarnings()
throws	SQLException
{
	try {
		return getProxy().getWarnings();
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public synchronized boolean	
isClosed()
throws SQLException
{
	// True as soon as release has cleared proxy, even when closing the result-set statements
	// afterwards failed.
	return(proxy == null);
}
/*=Connection=================================================================*/
public boolean		 	
isReadOnly()
throws	SQLException
{
	try {
		return getProxy().isReadOnly();
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public String			
nativeSQL(String sql)
throws	SQLException
{
	try {
		return getProxy().nativeSQL(sql);
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=DbcMethod==================================================================*/
protected SQLException	
notSupported(Error e)
{
	// With a null error the message is just "Function not supported"; with an error, its toString
	// follows a colon. The SQLState is always IM001.
	return(new SQLException("Function not supported"
			+ ((e != null)?	(": " + e):	""),"IM001"));
}
/*=Connection=================================================================*/
public CallableStatement
prepareCall(String sql)
throws	SQLException
{
	try {
		// The driver's callable statement is wrapped in a ProxyCallableStatement together with
		// this connection, the same way the plain and prepared factories wrap theirs.
		return(new ProxyCallableStatement(this,getProxy().prepareCall(sql)));
	} catch(SQLException e) {
		throw checkException(e);
	}
}	
/*=Connection=================================================================*/
public CallableStatement
prepareCall(	String sql,int resultSetType,int resultSetConcurrency)
throws	SQLException
{
	try {
		return(new ProxyCallableStatement(this,
						getProxy().prepareCall(sql,resultSetType,
													resultSetConcurrency)));
	} catch(SQLException e) {
		throw checkException(e);
	}
}	
/*=Connection=================================================================*/
public PreparedStatement
prepareStatement(String sql)
throws	SQLException
{
	try {
		return(new ProxyPreparedStatement(this,getProxy().prepareStatement(sql)));
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public PreparedStatement
prepareStatement(	String sql,
					int resultSetType,
					int resultSetConcurrency)
throws	SQLException
{
	try {
		return(new ProxyPreparedStatement(	this,
											getProxy().prepareStatement(sql,resultSetType,
													resultSetConcurrency)));
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=DbcMethod==================================================================*/
protected boolean				
release()
throws	SQLException
{
	boolean 	ret;
	
	// The test and the clearing happen in one locked step, so among repeated or concurrent calls
	// only the first sees a non-null proxy and returns true; every later call returns false and
	// skips the cleanup below.
	synchronized(this)
	{
		ret = (proxy != null);
		proxy = null;
	}
	if	(ret)
	{
		SQLException	exception	= null;
		
		// Holding the vector's lock makes addResultSet and removeResultSet on other threads wait
		// until the walk and the clearing are both done.
		synchronized(resultSets)
		{
			for (Enumeration e = resultSets.elements(); e.hasMoreElements();)
			{
				// A failing close does not stop the loop. Only the first exception is kept and
				// later ones are dropped; for example, if the second and fourth closes fail, the
				// second one's exception is thrown.
				try {
					((ProxyResultSet)e.nextElement()).statement.close();
				} catch(SQLException ee) {
					if	(exception == null)
					{
						exception	= ee;
					}
				}
			}
			// The vector is emptied even when some closes failed, so a later call finds nothing
			// left to close.
			resultSets.removeAllElements();
		}
		if	(exception != null)
		{
			// Thrown only after every statement has been tried and the vector cleared. proxy is
			// already null by then, so the wrapper still counts as closed and close still runs
			// ctl.close.
			throw exception;
		}
	}
	return(ret);
}
/*=DbcMethod==================================================================*/
public void				
removeResultSet(ProxyResultSet resultSet)
{
	resultSets.removeElement(resultSet);
}
/*=DbcMethod==================================================================*/
public void				
removeStatement(ProxyStatement statement)
{
}
/*=Connection=================================================================*/
public void				
rollback()
throws	SQLException
{
	try {
		getProxy().rollback();
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public void 			
setAutoCommit(boolean autoCommit)
throws	SQLException
{
	try {
		getProxy().setAutoCommit(autoCommit);
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public void 			
setCatalog(String catalog)
throws	SQLException
{
	try {
		getProxy().setCatalog(catalog);
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public void				
setReadOnly(boolean readOnly)
throws	SQLException
{
	try {
		getProxy().setReadOnly(readOnly);
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public void 			
setTransactionIsolation(int level)
throws	SQLException
{
	try {
		getProxy().setTransactionIsolation(level);
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public void 			
setTypeMap(Map map)
throws	SQLException
{
	try {
		getProxy().setTypeMap(map);
	} catch(AbstractMethodError e) {
		throw notSupported(e);
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public void
rollback(Savepoint s)
throws	SQLException
{
	// This method and the others that only throw notSupported(null) never reach the driver, so
	// they fail with IM001 even while the wrapper is open.
	throw notSupported(null);
}
/*=Connection=================================================================*/
public int
getHoldability()
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public void
setHoldability(int holdability)
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public Statement
createStatement(int resultSetType,int resultSetConcurrency,
				int resultSetHoldability)
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public CallableStatement
prepareCall(	String sql,int resultSetType,int resultSetConcurrency,
				int resultSetHoldability)
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public PreparedStatement
prepareStatement(	String sql,
					int resultSetType,
					int resultSetConcurrency,
					int resultSetHoldability)
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public PreparedStatement
prepareStatement(String sql,int autoGeneratedKeys)
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public PreparedStatement
prepareStatement(String sql,int[] columnIndexes)
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public PreparedStatement
prepareStatement(String sql,String[] columnNames)
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public Savepoint
setSavepoint()
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public void
releaseSavepoint(Savepoint s)
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public Savepoint
setSavepoint(String name)
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public Array
createArrayOf(String typeName, Object[] elements)
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public Blob
createBlob()
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public Clob
createClob()
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public Properties
getClientInfo()
throws	SQLException
{
	notSupported(null);
	return null;
}
/*=Connection=================================================================*/
public String
getClientInfo(String name)
throws	SQLException
{
	notSupported(null);
	return null;
}
/*=Connection=================================================================*/
public boolean
isValid(int timeout)
throws SQLException
{
	try {
		// A closed wrapper answers false without calling the driver, and the timeout is passed to
		// the driver unchanged. If another thread releases between the two checks, getProxy raises
		// 08003 instead of returning false.
		return(!isClosed() && getProxy().isValid(timeout));
	} catch(SQLException e) {
		throw checkException(e);
	}
}
/*=Connection=================================================================*/
public void
setClientInfo(Properties properties)
{
}
/*=Connection=================================================================*/
public void
setClientInfo(String name,String value)
{
}
public Struct
createStruct(String typeName, Object[]attributes)
throws SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public NClob
createNClob()
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public SQLXML
createSQLXML()
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public boolean				
isWrapperFor(Class iface)
throws	SQLException
{
	notSupported(null);
	return false;
}
/*=Connection=================================================================*/
public Object				
unwrap(Class iface)
throws	SQLException
{
	throw notSupported(null);
}
/*=Connection=================================================================*/
public void
setSchema(String schema) throws SQLException {
	
}
public String getSchema() throws SQLException {
	return null;
}
/*=Connection=================================================================*/
public void
abort(Executor executor) throws SQLException {
	
}
public int getNetworkTimeout() throws SQLException {
	return 0;
}
public void
setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
	
}
}
