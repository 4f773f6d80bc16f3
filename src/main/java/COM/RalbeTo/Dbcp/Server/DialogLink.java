package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
 * A link that opens sessions: op 2 with the session option; the reply op 3 has the session id.
 */
public class DialogLink
	extends ClientLink
{
public						
DialogLink(ClientEnvironment env,LinkDriver driver,String server)
{
	super(env,driver,server);
}
/*=DbcMethod==================================================================*/
/**
 * @param timeout longest wait in milliseconds, 0 for no limit
 * @return the session, or null when the server refuses one
 */
public DbcSession			
startSession(String opt,long timeout)
throws	LinkException
{
	LinkMessage	m	= env.newMessage((short) 2,0);

	m.putString(opt);
	m	= request(m,timeout);
	return((m.op == 3 && m.id > 0)? new DialogSession(this,m.id): null);
}
}
