package COM.RalbeTo.Dbcp.Server;

/**
 * A link failure. Errors: 1 timeout, 2 logon refused, 3 unknown catalog, 4 link lost,
 * 5 protocol refused, 6 session refused.
 */
public class LinkException
	extends Exception
{
protected	int				error;

public						
LinkException(int error,String message)
{
	super(message);
	this.error	= error;
}
/*=DbcMethod==================================================================*/
public int					
getError()
{
	return(error);
}
}
