/*
 * Callback through which code receives server log entries, each wrapped in a LogEvent.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

public interface LogListener {

	public void logReceived(LogEvent e);
}
