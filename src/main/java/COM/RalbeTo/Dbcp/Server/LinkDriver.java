package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
 * The client end of a link: sends a request and waits for its reply.
 */
public interface LinkDriver
{
/**
 * @param timeout longest wait for the reply in milliseconds, 0 for no limit
 */
public LinkMessage			
request(LinkMessage input,long timeout)
throws	LinkException;

public void					
close();
}
