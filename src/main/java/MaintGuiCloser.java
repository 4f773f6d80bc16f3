import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
 * Handles window Closer for main window.
 */
class MaintGuiCloser
    extends WindowAdapter 
{
    protected MaintGui parent;

    /* Remember parent so we can shutdown. */
    public MaintGuiCloser (MaintGui parent) {
	this.parent = parent;
    }

    /* Shutdown on CLOSE EVENT.
     */
    public void windowClosing (WindowEvent e) {
	// Closing the main window calls parent.shutdown() instead of only hiding the window.
	parent.shutdown ();
    }
}
