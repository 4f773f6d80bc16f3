package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.ClientSession;
import COM.RalbeTo.Dbcp.DbcConnect;
import COM.RalbeTo.Dbcp.DbcpException;
import COM.RalbeTo.Dbcp.LinkMessage;

import java.net.Socket;

/**
 * Base for client environments that open one socket link per server, named in encode[1] as
 * "//server[:port]", and log on before handing the link out.
 */
public abstract class ClientEnvironment
	extends DbcEnvironment
{
/**
 * Process name sent at logon; setProcessName affects only links created afterwards.
 */
protected	String			processName	= "jdbc";

/*=DbcMethod==================================================================*/
protected LinkDriver		
getDriver(String server,String[] encode)
{
	String	location	= encode[1];
	int		port;
	
	// True only when text follows "//server". Example: "//db:9000" with server "db" gives 4 < 9,
	// so the port is substring(5) = "9000". A trailing ":" alone yields "", parseInt fails, and
	// the result is null.
	if	(server.length() + 2 < location.length())
	{
		String	pstr	= location.substring(server.length() + 3);
				
		try {
			port	= Integer.parseInt(pstr);
		} catch(NumberFormatException e) {
			return(null);
		}
	}
	else
	{
		// No explicit port, so the subclass supplies one.
		port	= getPort(server,encode);
	}
	try {
		// Any failure opening the socket yields null rather than an exception, and getLink then
		// returns null.
		return(new PipeDriver(this,new SocketDriver(new Socket(server,port))));
	} catch(Throwable e) {
		return(null);
	}
}
/*=DbcMethod==================================================================*/
public ClientLink			
getLink(String[] encode,long endTime)
throws	DbcpException
{
	ClientLink	link	= null;
	String		server	= getServer(encode[1]);

	if	(server != null)
	{
		// An existing link for this server and port is returned as is, with no new logon or
		// timeout check.
		link	= (ClientLink)getLink(encode[1]);
		if	(link == null)
		{
			LinkDriver	driver	= getDriver(server,encode);

			if	(driver != null)
			{
				boolean	success	= false;
				
				link	= newLink(encode[1],driver);
				try {
					// Logon, protocol setup and init run in this order, and init runs only after
					// both earlier steps succeed; success is set only once init has returned.
					if	(link.logOn(processName,Runtime.getRuntime().hashCode(),endTime)
					&&	 link.setProtocol(encode,endTime))
					{
						link.init(endTime);
						success	= true;
					}
				} catch(LinkException exception) {
					throw linkException(exception,36);
				}
				finally {
					// When logon or protocol setup returns false or any step throws, the socket is
					// closed and the link dropped from the environment, so a later call starts over.
					if	(!success)
					{
						driver.close();
						remove(link);
						link	= null;
					}
				}
			}
		}
	}
	return(link);
}
/*=DbcMethod==================================================================*/
protected abstract int		
getPort(String server,String[] encode);
/*=DbcMethod==================================================================*/
protected String			
getServer(String location)
{
	String	server;

	// Example: "//db:9000" and "//db" both give "db". A location without the leading "//" gives
	// null, and getLink then returns null.
	if	(location.startsWith("//"))
	{
		int	ix	= location.indexOf(':',2);
		
		if	(ix < 0)
		{
			server	= location.substring(2);
		}
		else
		{
			server	= location.substring(2,ix);
		}
	}
	else
	{
		server	= null;
	}
	return(server);
}
/*=DbcMethod==================================================================*/
protected DbcpException	
linkException(LinkException exception,int default_exception)
{
	int	exception_type	= exception.getError();
	int	error;
	String	detail;
	
	switch(exception_type)
	{
	// Code 1 carries no message and takes the caller's code; the callers here pass 36. Codes with
	// no case map to 4, also without a message.
	case 1:
		error	= default_exception;
		detail	= null;
		break;

	case 2:
	case 6:
		error	= 1;
		detail	= exception.getMessage();
		break;
		
	case 3:
		error	= 12;
		detail	= exception.getMessage();
		break;

	case 4:
		error	= 28;
		detail	= exception.getMessage();
		break;
		
	default:
		error	= 4;
		detail	= null;
		break;
	}
	return(DbcpException.exception(error,exception_type,detail));
}
/*=DbcMethod==================================================================*/
public abstract DbcConnect	
makeConnection(ClientSession session,int connect_response,
				String[] encode,String catalogName,long options,
				String rmid);
/*=DbcMethod==================================================================*/
public abstract ClientLink	
newLink(String server,LinkDriver driver);
/*=DbcMethod==================================================================*/
public LinkMessage			
newMessage(short op,int id)
{
	return(new LinkMessage(op,id));
}
/*=DbcMethod==================================================================*/
public void					
setProcessName(String app)
{
	processName	= app;
}
}
