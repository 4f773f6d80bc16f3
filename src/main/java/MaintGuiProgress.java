import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
 * Modal progress dialog of a copy or build. The caller starts it as a Thread and then shows it:
 * run() does the work through exec() while the dialog is up, and the controller reports back
 * through the MaintProgress calls. Finish is enabled when the work ends; success tells whether it
 * ended without an abort, a refused override or a stop.
 */
abstract class MaintGuiProgress
    extends MaintGuiDialog 
    implements Runnable, MaintProgress, ActionListener
{
    protected MaintGuiText msg;
    protected Button stopButton;
    protected Button finishButton;
    protected boolean override;
    protected volatile boolean success = false;
    protected String verb;
    protected volatile boolean stopped = false;
    protected volatile boolean failed = false;
    protected volatile boolean done = false;

    /* Constructor; verb ("Copy" or "Build") labels the failures in the log.
     */
    public MaintGuiProgress (
	MaintGui parent,
	String title,
	String verb,
	boolean override)
    {
	super (parent, title, false);
	this.verb = verb;
	this.override = override;
	// Closing the window stops the work while it runs and finishes once it is done.
	addWindowListener (new WindowAdapter () {
	    public void windowClosing (WindowEvent e) { enterKey (stopButton);  }
	});
    }

    /* Do the work.
     */
    protected abstract void exec ();

    public void run () {
	try {
	    exec ();
	}
	catch (Throwable t) {
	    failed = true;
	    msg.setText (verb+" Failed: "+t);
	    parent.ctl.log (verb+" Failed: "+t, true);
	}
	success = !failed  &&  !stopped;
	done = true;
	stopButton.setEnabled (false);
	finishButton.setEnabled (true);
    }

    /* Return true once Stop has been pressed.
     */
    protected boolean stop () { return (stopped);  }

    public void actionPerformed (ActionEvent e) {
	if (e.getSource () == stopButton)
	    enterKey (stopButton);
	else if (e.getSource () == finishButton)
	    setVisible (false);
    }

    /* Hide the dialog if the work is done, otherwise ask it to stop.
     */
    protected boolean enterKey (Object obj) {
	if (done)
	    setVisible (false);
	else if (!stopped) {
	    stopped = true;
	    stopButton.setEnabled (false);
	    msg.setText ("Stopping...");
	}
	return (done);
    }

    public void abort (int code, Throwable cause) {
	failed = true;
	String m = parent.ctl.progressMessage (code, cause);
	msg.setText (m);
	parent.ctl.log (verb+" Failed: "+m, true);
    }

    public boolean override (int code, Throwable cause, boolean interact) {
	String m = parent.ctl.progressMessage (code, cause);
	if (interact) {
	    msg.setText ("Overriding: "+m);
	    parent.ctl.log ("----Overriding: "+m, true);
	}
	else {
	    failed = true;
	    msg.setText (m+" (and no override)");
	    parent.ctl.log (verb+" Failed: "+m+" (and no override)", true);
	}
	return (interact);
    }
}
