/*
 * Callback for StateEvent notices that carry a new count or status.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

public interface StateListener {

	public void stateChanged(StateEvent e);
}
