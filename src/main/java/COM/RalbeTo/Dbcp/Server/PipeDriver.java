package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Multiplexes the requests of every session of a link over one socket. Each request gets the
 * next sequence number in its flag; a reader thread hands each reply to the request whose flag it
 * echoes. When the socket ends, the waiting requests fail and the link leaves the environment.
 */
public class PipeDriver
	implements LinkDriver, Runnable
{
protected	ClientEnvironment	env;
protected	SocketDriver		driver;
protected	Hashtable			replies	= new Hashtable();
protected	int					seq		= 0;
protected	boolean				closed	= false;

public						
PipeDriver(ClientEnvironment env,SocketDriver driver)
{
	this.env	= env;
	this.driver	= driver;
	Thread	reader	= new Thread(this,"PipeDriver");
	reader.setDaemon(true);
	reader.start();
}
/*=DbcMethod==================================================================*/
public LinkMessage			
request(LinkMessage input,long timeout)
throws	LinkException
{
	Integer	key;
	long	endTime	= (timeout > 0L? System.currentTimeMillis() + timeout: 0L);

	synchronized(this)
	{
		if	(closed)
		{
			throw new LinkException(4,"Link closed");
		}
		input.flag	= ++seq;
		key			= new Integer(input.flag);
		replies.put(key,this);
	}
	try {
		driver.write(input);
	} catch(IOException e) {
		replies.remove(key);
		close();
		throw new LinkException(4,e.toString());
	}
	synchronized(this)
	{
		try {
			// The table holds this driver as a marker until the reply replaces it.
			while	(replies.get(key) == this && !closed)
			{
				long	wait	= (endTime > 0L? endTime - System.currentTimeMillis(): 0L);

				if	(endTime > 0L && wait <= 0L)
				{
					break;
				}
				wait(wait);
			}
		} catch(InterruptedException e) {
		}
		Object	reply	= replies.remove(key);

		if	(reply instanceof LinkMessage)
		{
			return((LinkMessage)reply);
		}
	}
	throw (closed? new LinkException(4,"Link closed"): new LinkException(1,null));
}
/*=DbcMethod==================================================================*/
public void					
run()
{
	try {
		while	(true)
		{
			LinkMessage	reply	= driver.read();

			synchronized(this)
			{
				Integer	key	= new Integer(reply.flag);

				if	(replies.get(key) == this)
				{
					replies.put(key,reply);
					notifyAll();
				}
			}
		}
	} catch(IOException e) {
	}
	close();
}
/*=DbcMethod==================================================================*/
public void					
close()
{
	synchronized(this)
	{
		if	(closed)
		{
			return;
		}
		closed	= true;
		notifyAll();
	}
	driver.close();
	env.remove(this);
}
}
