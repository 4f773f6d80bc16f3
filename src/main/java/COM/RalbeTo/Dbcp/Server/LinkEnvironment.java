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
	int	port	= 8000;
	return(port);
}
/*=ClientEnvironment==========================================================*/
/*=DbcMethod==================================================================*/
public DbcConnect			
makeConnection(ClientSession session,int response,
				String[] encode,String catalogName,long options,
				String rmid)
{
	int		intf;
	
	// low four option bits select the interface type
	switch((int) (options & 0xfL))
	{
	// Mapping: 2 gives 1, 3 gives 2, 4 gives 4, and anything else, including 0, gives 8. Example:
	// options 0x13 has low bits 3, so intf is 2, and the set 0x10 bit makes the flag true.
	case 2:
		intf	= 1;
		break;

	case 3:
		intf	= 2;
		break;

	case 4:
		intf	= 4;
		break;

	default:
		intf	= 8;
		break;
	}		
	return(new JdbcConnection(session,response,encode,catalogName,null,intf,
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
