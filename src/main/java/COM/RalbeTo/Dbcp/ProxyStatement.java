/*
 * Wraps a driver statement so that its use follows the state of the connection that handed it out.
 * Each delegating call first goes through getProxy, which asks the connection to check itself and
 * only then returns the driver statement. Any SQLException from that check or from the driver is
 * passed to the connection and replaced by what it returns. Result sets come back wrapped with
 * this statement as their parent. close and isClosed use proxy directly, so they still work after
 * the connection is closed.
 */
package COM.RalbeTo.Dbcp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Statement wrapper that ProxyConnection hands out. Calls go to the statement held in proxy while
 * the connection is open; each SQLException passes through the connection's checkException, and
 * result sets are wrapped so the connection can close their statements at release. Generated keys
 * and holdability are refused with IM001, as ProxyConnection refuses them.
 */
public class ProxyStatement
	implements Statement
{
/*
 *	INSTANCE VARIABLES
 */
protected	ProxyConnection	connection;
/**
 * The driver's statement that calls go to; it is set once in the constructor and never replaced.
 */
protected	Statement		proxy;
/*=DbcMethod==================================================================*/
public
ProxyStatement(ProxyConnection connection,Statement proxy)
{
	// Neither argument is checked, so a null connection would only fail at the first call that
	// reaches it.
	this.connection	= connection;
	this.proxy		= proxy;
}
/*=DbcMethod==================================================================*/
protected SQLException
checkException(SQLException e)
{
	// Callers throw whatever this returns, so the connection chooses the exception the application
	// sees, which need not be e.
	return(connection.checkException(e));
}
/*=DbcMethod==================================================================*/
protected Statement
getProxy()
throws	SQLException
{
	// Once the connection is closed the statement is refused with its 08003; close alone still
	// reaches proxy, as release needs.
	connection.getProxy();
	// The value of connection.getProxy() is discarded; the call matters only because it throws
	// when the connection can no longer be used.
	return(proxy);
}
/*=DbcMethod==================================================================*/
protected ResultSet
wrap(ResultSet resultSet)
{
	// A null result stays null, so getResultSet can still report that there is no current result
	// set; a non-null one gets a new wrapper that holds this statement rather than proxy.
	return((resultSet == null)?	null:	new ProxyResultSet(this,resultSet));
}
/*=Statement==================================================================*/
public ResultSet executeQuery(String sql) throws SQLException {try {return wrap(getProxy().executeQuery(sql));} catch(SQLException e) {throw checkException(e);}}
public int executeUpdate(String sql) throws SQLException {try {return getProxy().executeUpdate(sql);} catch(SQLException e) {throw checkException(e);}}
/**
 * removeStatement runs first and outside the try, so the statement leaves the connection even when
 * proxy.close throws; proxy is used directly so closing works after the connection is gone.
 */
public void close() throws SQLException {connection.removeStatement(this); try {proxy.close();} catch(SQLException e) {throw checkException(e);}}
public int getMaxFieldSize() throws SQLException {try {return getProxy().getMaxFieldSize();} catch(SQLException e) {throw checkException(e);}}
public void setMaxFieldSize(int max) throws SQLException {try {getProxy().setMaxFieldSize(max);} catch(SQLException e) {throw checkException(e);}}
public int getMaxRows() throws SQLException {try {return getProxy().getMaxRows();} catch(SQLException e) {throw checkException(e);}}
public void setMaxRows(int max) throws SQLException {try {getProxy().setMaxRows(max);} catch(SQLException e) {throw checkException(e);}}
public void setEscapeProcessing(boolean enable) throws SQLException {try {getProxy().setEscapeProcessing(enable);} catch(SQLException e) {throw checkException(e);}}
public int getQueryTimeout() throws SQLException {try {return getProxy().getQueryTimeout();} catch(SQLException e) {throw checkException(e);}}
public void setQueryTimeout(int seconds) throws SQLException {try {getProxy().setQueryTimeout(seconds);} catch(SQLException e) {throw checkException(e);}}
public void cancel() throws SQLException {try {getProxy().cancel();} catch(SQLException e) {throw checkException(e);}}
public SQLWarning getWarnings() throws SQLException {try {return getProxy().getWarnings();} catch(SQLException e) {throw checkException(e);}}
public void clearWarnings() throws SQLException {try {getProxy().clearWarnings();} catch(SQLException e) {throw checkException(e);}}
public void setCursorName(String name) throws SQLException {try {getProxy().setCursorName(name);} catch(SQLException e) {throw checkException(e);}}
public boolean execute(String sql) throws SQLException {try {return getProxy().execute(sql);} catch(SQLException e) {throw checkException(e);}}
/**
 * Each call builds a new wrapper, so two calls for the same current result return two distinct
 * ProxyResultSet objects over one driver result set.
 */
public ResultSet getResultSet() throws SQLException {try {return wrap(getProxy().getResultSet());} catch(SQLException e) {throw checkException(e);}}
public int getUpdateCount() throws SQLException {try {return getProxy().getUpdateCount();} catch(SQLException e) {throw checkException(e);}}
public boolean getMoreResults() throws SQLException {try {return getProxy().getMoreResults();} catch(SQLException e) {throw checkException(e);}}
public void setFetchDirection(int direction) throws SQLException {try {getProxy().setFetchDirection(direction);} catch(SQLException e) {throw checkException(e);}}
public int getFetchDirection() throws SQLException {try {return getProxy().getFetchDirection();} catch(SQLException e) {throw checkException(e);}}
public void setFetchSize(int rows) throws SQLException {try {getProxy().setFetchSize(rows);} catch(SQLException e) {throw checkException(e);}}
public int getFetchSize() throws SQLException {try {return getProxy().getFetchSize();} catch(SQLException e) {throw checkException(e);}}
public int getResultSetConcurrency() throws SQLException {try {return getProxy().getResultSetConcurrency();} catch(SQLException e) {throw checkException(e);}}
public int getResultSetType() throws SQLException {try {return getProxy().getResultSetType();} catch(SQLException e) {throw checkException(e);}}
public void addBatch(String sql) throws SQLException {try {getProxy().addBatch(sql);} catch(SQLException e) {throw checkException(e);}}
public void clearBatch() throws SQLException {try {getProxy().clearBatch();} catch(SQLException e) {throw checkException(e);}}
public int[] executeBatch() throws SQLException {try {return getProxy().executeBatch();} catch(SQLException e) {throw checkException(e);}}
/**
 * Returns the wrapping connection, never the driver's; the getProxy check here is outside a try,
 * so its exception is thrown without checkException.
 */
public Connection getConnection() throws SQLException {getProxy(); return(connection);}
public boolean getMoreResults(int current) throws SQLException {try {return getProxy().getMoreResults(current);} catch(SQLException e) {throw checkException(e);}}
/**
 * From here to getResultSetHoldability each call throws what notSupported returns without calling
 * getProxy, so the refusal is the same whether the connection is open or closed.
 */
public ResultSet getGeneratedKeys() throws SQLException {throw connection.notSupported(null);}
public int executeUpdate(String sql,int autoGeneratedKeys) throws SQLException {throw connection.notSupported(null);}
public int executeUpdate(String sql,int[] columnIndexes) throws SQLException {throw connection.notSupported(null);}
public int executeUpdate(String sql,String[] columnNames) throws SQLException {throw connection.notSupported(null);}
public boolean execute(String sql,int autoGeneratedKeys) throws SQLException {throw connection.notSupported(null);}
public boolean execute(String sql,int[] columnIndexes) throws SQLException {throw connection.notSupported(null);}
public boolean execute(String sql,String[] columnNames) throws SQLException {throw connection.notSupported(null);}
public int getResultSetHoldability() throws SQLException {throw connection.notSupported(null);}
/**
 * The || stops at a closed connection without asking proxy; because getProxy is not used, this
 * answers true instead of throwing once the connection is closed.
 */
public boolean isClosed() throws SQLException {try {return(connection.isClosed() || proxy.isClosed());} catch(SQLException e) {throw checkException(e);}}
public void setPoolable(boolean poolable) throws SQLException {try {getProxy().setPoolable(poolable);} catch(SQLException e) {throw checkException(e);}}
public boolean isPoolable() throws SQLException {try {return getProxy().isPoolable();} catch(SQLException e) {throw checkException(e);}}
public void closeOnCompletion() throws SQLException {try {getProxy().closeOnCompletion();} catch(SQLException e) {throw checkException(e);}}
public boolean isCloseOnCompletion() throws SQLException {try {return getProxy().isCloseOnCompletion();} catch(SQLException e) {throw checkException(e);}}
/*=Wrapper====================================================================*/
public boolean isWrapperFor(Class iface) throws SQLException {throw connection.notSupported(null);}
public Object unwrap(Class iface) throws SQLException {throw connection.notSupported(null);}
}
