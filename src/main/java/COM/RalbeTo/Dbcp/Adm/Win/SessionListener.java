package COM.RalbeTo.Dbcp.Adm.Win;

/**
* This is a call interface for classes listening to session activity.
*/
public interface SessionListener
{
	/**
	* Respond to a session event.
	*/
	public void sessionChanged(SessionEvent e);
}
