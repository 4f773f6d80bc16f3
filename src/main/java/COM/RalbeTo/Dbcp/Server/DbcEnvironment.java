package COM.RalbeTo.Dbcp.Server;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The links of every environment of a class, by server name, so that all connections of a
 * process to one server share one link.
 */
public abstract class DbcEnvironment
{
protected static	Hashtable	links	= new Hashtable();

/*=DbcMethod==================================================================*/
public Object				
getLink(String server)
{
	return(links.get(getClass().getName() + "//" + server));
}
/*=DbcMethod==================================================================*/
public void					
put(String server,Object link)
{
	links.put(getClass().getName() + "//" + server,link);
}
/*=DbcMethod==================================================================*/
/**
 * Drops a link, given itself or its driver.
 */
public void					
remove(Object link)
{
	synchronized(links)
	{
		for	(Enumeration e = links.keys(); e.hasMoreElements(); )
		{
			Object	key		= e.nextElement();
			Object	value	= links.get(key);

			if	(value == link || (value instanceof ClientLink && ((ClientLink)value).driver == link))
			{
				links.remove(key);
			}
		}
	}
}
}
