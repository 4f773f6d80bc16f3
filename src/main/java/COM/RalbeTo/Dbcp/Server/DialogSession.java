package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.ConnectSession;
import COM.RalbeTo.Dbcp.CtlInterface;
import COM.RalbeTo.Dbcp.DbcpException;
import COM.RalbeTo.Dbcp.LinkMessage;

/**
 * A session on a dialog link: its requests carry its id in sess. Op 98 ends it at the server.
 */
public class DialogSession
	extends ConnectSession
	implements DbcSession
{
public		DialogLink			link;
public		long				sessId;
/**
 * The id of the server, as init gave it.
 */
public		String				rmId;
protected	long				timeout	= 0L;
protected	LinkException		failure	= null;

public						
DialogSession(DialogLink link,long sessId)
{
	this.link	= link;
	this.sessId	= sessId;
	rmId		= link.serverId;
}
/*=DbcMethod==================================================================*/
/**
 * @param timeout longest wait in milliseconds, 0 for no limit; an expired wait is code 36
 */
public int					
connect(String[] encode,long timeout)
throws	DbcpException
{
	this.timeout	= timeout;
	try {
		return(connect(encode));
	} catch(DbcpException e) {
		throw (failure != null && failure.getError() == 1)? DbcpException.exception(36): e;
	} finally {
		this.timeout	= 0L;
	}
}
/*=DbcMethod==================================================================*/
public LinkMessage			
newMessage(short op,int id)
{
	return(link.env.newMessage(op,id));
}
/*=DbcMethod==================================================================*/
/**
 * @return the reply, or null when the link fails or the wait expires
 */
public LinkMessage			
request(LinkMessage input)
{
	input.sess	= sessId;
	failure		= null;
	try {
		LinkMessage	reply	= link.request(input,timeout);

		reply.reset();
		return(reply);
	} catch(LinkException e) {
		failure	= e;
		return(null);
	}
}
/*=DbcMethod==================================================================*/
/**
 * @param timeout longest wait in milliseconds, 0 for no limit; an expired wait is code 36
 * @return the reply, or null when the link fails
 */
public LinkMessage			
request(LinkMessage input,long timeout)
throws	DbcpException
{
	this.timeout	= timeout;
	try {
		LinkMessage	reply	= request(input);

		if	(reply == null && failure.getError() == 1)
		{
			throw DbcpException.exception(36);
		}
		return(reply);
	} finally {
		this.timeout	= 0L;
	}
}
/*=DbcMethod==================================================================*/
public void					
remove()
{
	request(newMessage((short) 98,0));
	super.remove();
}
/*=DbcMethod==================================================================*/
public void					
setInterface(CtlInterface ctl)
{
}
}
