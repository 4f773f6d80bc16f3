/*
 * Callback receiving server events: startup, shutdown and run-log information lines.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

public interface ServerListener {

	public abstract void serverChanged(ServerEvent e);
}
