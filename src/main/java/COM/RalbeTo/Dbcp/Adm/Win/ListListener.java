package COM.RalbeTo.Dbcp.Adm.Win;

/**
 * Listener for changes made by the user in a ListComponent.
 */
public interface ListListener
{
    /**
     * Called once for each ListEvent posted.
     */
    public void listChanged(ListEvent e);
}
