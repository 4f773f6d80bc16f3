package COM.RalbeTo.Dbcp;

import java.sql.SQLException;

/**
 * Owner of a ProxyConnection, handed in by whoever makes it: told when the connection is closed
 * and when a call through it finds the server gone.
 */
public interface ProxyCtl
{
public void				close(ProxyConnection connection);
public void				connectionErrorOccurred(ProxyConnection connection,SQLException e);
}
