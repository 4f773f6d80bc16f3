package COM.RalbeTo.Dbcp.Adm.Win;

/**
 * Listener for deadlock events.  Classes that implement 
 * DeadlockListener must also implement the deadlockChanged 
 * method with the following prototype:
 * <pre>
 *	 public void deadlockChanged(DeadlockEvent e);
 * </pre>
 */
public interface DeadlockListener
{
    /**
     * Called once for each DETECT, CLEAR or LIST event posted.
     */
    public void deadlockChanged(DeadlockEvent e);
}
