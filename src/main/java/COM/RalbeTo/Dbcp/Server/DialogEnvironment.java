/*
 * Opens a connection in two timed stages: a session is started on a link for encode[1], then that
 * session is connected with the login fields and handed to makeConnection. Both stages share one
 * absolute deadline in milliseconds, where 0 means no limit.
 */
package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.ConnectSession;
import COM.RalbeTo.Dbcp.DbcConnect;
import COM.RalbeTo.Dbcp.DbcpException;

public abstract class DialogEnvironment
	extends ClientEnvironment
{
/*=DbcMethod==================================================================*/
DbcConnect				
newConnect(String[] encode,long timeout)
throws	DbcpException
{
	// timeout is in seconds, so 30 gives a deadline 30000 ms from now; 0 or less gives 0, meaning
	// no deadline.
	long	endTime	= (timeout > 0L? (System.currentTimeMillis() + 1000*timeout): 0L);
	return(newConnect(encode,startSession(encode,endTime),endTime));
}
/*=DbcMethod==================================================================*/
public DbcConnect			
newConnect(	String[] 		encode,
			DialogSession	session,
			long			endTime)
throws	DbcpException
{
	DbcpException	exception	= null;
	int				rsp			= 0;
	
	if	(encode[2].length() == 0)
	{
		exception	= DbcpException.exception(2,"Connect failure -- user= not specified");
	}
	else
	{
		long	timeout	= 0L;
		
		// The time left becomes the connect timeout. If the deadline has already passed, the
		// session is not contacted and error 36 is raised; with no deadline, 0 is passed.
		if	(endTime > 0L && 0 >= (timeout = endTime - System.currentTimeMillis()))
		{
			exception	= DbcpException.exception(36);
		}
		else
		{
			try {
				rsp	= session.connect(encode,timeout);
			} catch(DbcpException e) {
				exception	= e;
				if	(e.getSQLState().equals("HYT00"))
				{
					exception	= DbcpException.exception(36);
				}
			}		
		}
	}
	if	(exception != null)
	{
		// The session is removed on every failure here, including a missing user, before the
		// exception is thrown.
		session.remove();
		throw exception;
	}
	return makeConnection(session,rsp,encode,session.catalogName,
							session.connectOptions,session.rmId);
}
/*=DbcMethod==================================================================*/
public DialogSession		
startSession(String[] encode,long endTime)
throws DbcpException
{
	// endTime is the absolute deadline from newConnect, not a duration; 0 means none.
	DialogLink		link	= (DialogLink)getLink(encode,endTime);
	String			opt		= ConnectSession.getOption(encode[5],"session",encode[1]);
	
	if	(link != null)
	{
		long	timeout	= 0L;

		if	(endTime > 0L && 0 >= (timeout	= endTime - System.currentTimeMillis()))
		{
			throw DbcpException.exception(36);
		}
		try {
			DbcSession	session	= link.startSession(opt,timeout);
		
			if	(session == null)
			{
				throw DbcpException.exception(1);
			}
			return((DialogSession)session);
		} catch(LinkException exception) {
			throw linkException(exception,36);
		}
	}
	else
	{
		throw DbcpException.exception(1,"Login failure on " + encode[1]);
	}
}
}
