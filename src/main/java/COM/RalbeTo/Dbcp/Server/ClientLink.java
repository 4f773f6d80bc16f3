package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
 * A logged-on link to a server. Link requests go with session 0: 20 logon (id pid, process
 * name), 22 protocol (id level, protocol name), 24 init (reply: the server's id); the reply is
 * op + 1 with id 0, or the refusal code.
 */
public class ClientLink
{
public		ClientEnvironment	env;
public		LinkDriver			driver;
public		String				server;
public		String				serverId	= null;
/**
 * Protocol level asked for at setProtocol.
 */
public		int					protocol	= 300;

public						
ClientLink(ClientEnvironment env,LinkDriver driver,String server)
{
	this.env	= env;
	this.driver	= driver;
	this.server	= server;
}
/*=DbcMethod==================================================================*/
/**
 * @param endTime deadline in epoch milliseconds, 0 for none
 */
protected LinkMessage		
requestLink(LinkMessage input,long endTime)
throws	LinkException
{
	long	timeout	= 0L;

	if	(endTime > 0L && 0L >= (timeout = endTime - System.currentTimeMillis()))
	{
		throw new LinkException(1,null);
	}
	LinkMessage	reply	= request(input,timeout);

	reply.reset();
	return(reply);
}
/*=DbcMethod==================================================================*/
public LinkMessage			
request(LinkMessage input,long timeout)
throws	LinkException
{
	return(driver.request(input,timeout));
}
/*=DbcMethod==================================================================*/
public boolean				
logOn(String process,int pid,long endTime)
throws	LinkException
{
	LinkMessage	m	= env.newMessage((short) 20,pid);

	m.putString(process);
	m	= requestLink(m,endTime);
	return(m.op == 21 && m.id == 0);
}
/*=DbcMethod==================================================================*/
public boolean				
setProtocol(String[] encode,long endTime)
throws	LinkException
{
	LinkMessage	m	= env.newMessage((short) 22,protocol);

	m.putString(encode[0]);
	m	= requestLink(m,endTime);
	return(m.op == 23 && m.id == 0);
}
/*=DbcMethod==================================================================*/
public void					
init(long endTime)
throws	LinkException
{
	LinkMessage	m	= requestLink(env.newMessage((short) 24,0),endTime);

	if	(m.op != 25 || m.id != 0)
	{
		throw new LinkException(5,"Link init refused");
	}
	serverId	= (String)m.getData();
}
}
