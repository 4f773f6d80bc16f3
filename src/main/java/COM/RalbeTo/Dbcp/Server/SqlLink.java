package COM.RalbeTo.Dbcp.Server;

/**
 * The link of the JDBC environment to a server.
 */
public class SqlLink
	extends DialogLink
{
public						
SqlLink(ClientEnvironment env,LinkDriver driver,String server)
{
	super(env,driver,server);
}
}
