package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.ClientSession;
import COM.RalbeTo.Dbcp.DbcConnect;
import COM.RalbeTo.Dbcp.DbcLogin;
import COM.RalbeTo.Dbcp.DbcpException;
import COM.RalbeTo.Dbcp.DriverEnvironment;
import COM.RalbeTo.Dbcp.JdbcConnection;
import COM.RalbeTo.Dbcp.JdbcException;

import java.sql.Connection;
import java.sql.SQLException;

public class LinkEnvironment
	extends DialogEnvironment
	implements DriverEnvironment
{
/*=DriverEnvironment==========================================================*/
/*=DbcMethod==================================================================*/
public Connection			
connect(DbcLogin login)
throws	SQLException
{
	try {
		// The login timeout is handed on in seconds. DbcpException is rewrapped, so callers of
		// this SQLException-declaring method see a JdbcException.
		return((Connection)newConnect(login.makeLog(),
									login.getLoginTimeout()));
	} catch(DbcpException exception) {
		throw new JdbcException(exception);
	}
}
/*=DbcMethod==================================================================*/
protected int				
getPort(String server,String[] encode)
{
	// Port used when the location gives none, so "//db" connects to db on 8000.
	return(8000);
}
/*=ClientEnvironment==========================================================*/
/*=DbcMethod==================================================================*/
public DbcConnect			
makeConnection(ClientSession session,int response,
				String[] encode,String catalogName,long options,
				String rmid)
{
	int		isolation;
	
	// low four option bits select the transaction isolation
	switch((int) (options & 0xfL))
	{
	// Mapping: 2 gives 1, 3 gives 2, 4 gives 4, and anything else, including 0, gives 8. Example:
	// options 0x13 has low bits 3, so isolation is 2, and the set 0x10 bit makes the flag true.
	case 2:
		isolation	= Connection.TRANSACTION_READ_UNCOMMITTED;
		break;

	case 3:
		isolation	= Connection.TRANSACTION_READ_COMMITTED;
		break;

	case 4:
		isolation	= Connection.TRANSACTION_REPEATABLE_READ;
		break;

	default:
		isolation	= Connection.TRANSACTION_SERIALIZABLE;
		break;
	}		
	return(new JdbcConnection(session,response,encode,catalogName,null,isolation,
					(options & 0x10L) != 0L,
					rmid));
}
/*=DbcMethod==================================================================*/
public ClientLink			
newLink(String server,LinkDriver driver)
{
	// Registered under the server name; ClientEnvironment.getLink removes it again when logon
	// fails.
	SqlLink link	= new SqlLink(this,driver,server);
	put(server,link);
	return(link);
}
}
