package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.ClientSession;

/**
 * A session on a link.
 */
public interface DbcSession
	extends ClientSession
{
}
