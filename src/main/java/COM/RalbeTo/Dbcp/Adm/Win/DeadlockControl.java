package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the user dialogs for a server deadlock: an alert offering control, then a control dialog
 * with the session list. Each step first asks the server for a hold and checks that the deadlock
 * generation is still current.
 */
public class DeadlockControl implements ActionListener, DeadlockListener,
				      TimerListener, ListListener
{
  /**
   * The dialog now on screen, or null; set and cleared under the monitor.
   */
  protected volatile Dialog dialog = null;
  protected volatile boolean success = true;

  // Session list.  Reset for each deadlock.
  //
  protected ListSessionComponent listSession;
  protected SessionDialog sessionDialog = null;
  protected AdmSource adm;
  protected long sessions;
  protected Button openButton = null;
  protected Button rollbackButton = null;

  protected Frame frame;
  /**
   * Generation of the current deadlock; showDialog skips dialogs whose generation no longer
   * matches.
   */
  protected long generation;
  protected long holdTimeout;
  protected long delayTimeout;
  protected CountdownComponent countdown;
  protected Point loc;

  /**
   * Constructor.
   * @param frame The frame to which deadlock dialogs are anchored.
   */
  public DeadlockControl(Frame frame, Point loc, AdmSource adm)
  {
    // Defaults: 30 seconds to answer the alert, 300 seconds of control.
    this(frame, loc, adm, 30, 300);
  }

  /**
   * Constructor.
   * @param frame The frame to which deadlock dialogs are anchored.
   */
  public DeadlockControl(Frame frame, Point loc, AdmSource adm,
			 long delayTimeout, long holdTimeout)
  {
    this.frame = frame;
    this.loc = loc;
    this.adm = adm;
    this.delayTimeout = delayTimeout;
    this.holdTimeout = holdTimeout;
    adm.addDeadlockListener(this);
  }

  /**
   * Handle button pushes.
   */
  public void actionPerformed(ActionEvent ae)
  {
    String cmd = ae.getActionCommand();
    Object o = ae.getSource();
    // success is read after the modal alert returns; closing it any way other than Yes leaves it
    // false.
    if (cmd.equals("Yes"))
    {
      success = true;
      // Grab this button's parent, which is the dialog itself,
      // and hide it.
      //
      ((Component) o).getParent().setVisible(false);
    }
    else if (cmd.equals("No") || cmd.equals("Cancel"))
      ((Component) o).getParent().setVisible(false);
    else if (cmd.equals("Open"))
    {
      SessionDialog sess = null;
      synchronized (this)
      {
	// Only a button on the current dialog opens a session dialog; a stale dialog is ignored.
	if (((Component) o).getParent() == dialog)
	  sess = sessionDialog = listSession.getSessionDialog();
      }
      if (sess != null)
      {
	listSession.showSessionDialog(sessionDialog);
	synchronized (this)
	{
	  // Forget the session dialog only if it is still this one, so clear() will not miss a newer
	  // one.
	  if (sess == sessionDialog)
	    sessionDialog = null;
	}
      }
    }
    else if (cmd.equals("Rollback"))
    {
      Session s = (Session) listSession.getSelected();
      CmdSessionDialog.showDialog(frame, loc, "Rollback transactions for",
				  "rollback", s, (SessionSource) adm.getStateSource());
    }
    else if (cmd.equals("Restart"))
    {
      // Restart resets the countdown and renews the server hold for the same generation.
      countdown.reset(holdTimeout);
      hold(holdTimeout, generation);
    } 
  }

  /**
   * Add a component to the dialog.
   * @param container The container holding this component.
   * @param c The component to be added.
   * @param constraints The layout constraints.  This routine sets the
   * gridx, gridy, gridwidth and gridheight values.
   * @param x The column in which to start the component.
   * @param y The row in which to start the component.
   */
  protected void add(Container container, Component c, 
		     GridBagConstraints constraints,
		     int x, int y, int w, int h)
  {
    constraints.gridx = x;
    constraints.gridy = y;
    constraints.gridwidth = w;
    constraints.gridheight = h;
    container.add(c, constraints);
  }

  /**
   * Hide the current dialogs and set the generation.
   * @param g The generation.
   */
  protected synchronized void clear(long g)
  {
    // Hiding the dialog makes the blocked showDialog return; the new generation makes later
    // dialogs of the old one be skipped.
    if (dialog != null)
    {
      if (sessionDialog != null)
	sessionDialog.setVisible(false);
      dialog.setVisible(false);
      dialog = null;
    }
    generation = g;
  }

  /**
   * Close this object.
   */
  public void close()
  {
    adm.removeDeadlockListener(this);
  }

  /**
   * Deadlock event handler.
   */
  public void deadlockChanged(DeadlockEvent e)
  {
    switch (e.getOp())
    {
    case DeadlockEvent.DETECT:
      long g = e.getGeneration();
      // Clear out existing dialog.
      //
      clear(g);
      // The alert is shown only if the server grants a hold for the delay period.
      if (hold(delayTimeout, g))
      {
	Dialog dialog = new Dialog(frame, "Server Deadlock Alert", true);
	dialog.addWindowListener(new DialogCloser(dialog));
	dialog.setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.insets.right = c.insets.left = 5;
	c.insets.bottom = c.insets.top = 5;
	c.weightx = 100;
	c.weighty = 100;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.CENTER;
	Label l = new Label("Server Deadlock Detected");
	l.setBackground(SystemColor.control);
	add(dialog, l, c, 0, 0, 2, 1);
	l = new Label("Timeout");
	l.setFont(new Font("dialog", Font.BOLD, 12));
	l.setBackground(SystemColor.control);
	c.anchor = GridBagConstraints.WEST;
	add(dialog, l, c, 0, 1, 1, 1);
	countdown = new CountdownComponent(delayTimeout);
	add(dialog, countdown, c, 1, 1, 1, 1);
	adm.addTimerListener(countdown, 1000, true);
	l = new Label("Do you want to control this deadlock?");
	c.anchor = GridBagConstraints.CENTER;
	l.setBackground(SystemColor.control);
	add(dialog, l, c, 0, 2, 2, 1);
	Button b = new Button("Yes");
	b.addActionListener(this);
	add(dialog, b, c, 0, 3, 1, 1);
	b = new Button("No");
	b.addActionListener(this);
	add(dialog, b, c, 1, 3, 1, 1);
	Win.fixBounds(dialog, loc, 20, 20, 250, 200);

	// Present the dialog to the user.
	//
	success = false;
	boolean valid;
	// Blocks until the modal alert closes; false if the generation changed or clear() replaced the
	// dialog meanwhile.
	valid = showDialog(dialog, g) && success;
	// Turn off timer.
	adm.removeTimerListener(countdown);
	if (valid)
	{
	  // Create dialog to get user input on what action to take.
	  //
	  if (hold(holdTimeout, g))
	  {
	    dialog = new Dialog(frame, "Deadlock Control", true);
	    dialog.addWindowListener(new DialogCloser(dialog));
	    dialog.setLayout(new GridBagLayout());
	    c = new GridBagConstraints();
	    c.insets.right = c.insets.left = 5;
	    c.insets.bottom = c.insets.top = 5;
	    c.weightx = 100;
	    c.weighty = 100;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    l = new Label("Timeout");
	    l.setFont(new Font("dialog", Font.BOLD, 12));
	    l.setBackground(SystemColor.control);
	    add(dialog, l, c, 0, 0, 1, 1);
	    countdown = new CountdownComponent(holdTimeout);
	    c.anchor = GridBagConstraints.WEST;
	    add(dialog, countdown, c, 1, 0, 1, 1);
	    adm.addTimerListener(countdown, 1000, true);
	    b = new Button("Restart");
	    b.addActionListener(this);
	    c.fill = GridBagConstraints.NONE;
	    add(dialog, b, c, 2, 0, 1, 1);
	    listSession = new ListSessionComponent(frame, 
						(SessionSource) adm.getStateSource(), 
						null, true);
	    listSession.setFont(new Font("Monospaced", Font.PLAIN, 12));
	    c.anchor = GridBagConstraints.WEST;
	    c.fill = GridBagConstraints.BOTH;
	    add(dialog, listSession, c, 0, 1, 3, 1);
	    c.fill = GridBagConstraints.NONE;
	    b = new Button("Cancel");
	    b.addActionListener(this);
	    c.anchor = GridBagConstraints.CENTER;
	    add(dialog, b, c, 0, 2, 1, 1);
	    rollbackButton = new Button("Rollback");
	    rollbackButton.addActionListener(this);
	    add(dialog, rollbackButton, c, 1, 2, 1, 1);
	    openButton = new Button("Open");
	    openButton.addActionListener(this);
	    add(dialog, openButton, c, 2, 2, 1, 1);
	    sessions = listSession.getTotalLines();
	    openButton.setEnabled(sessions > 0);
	    rollbackEnabled(listSession.getSelected());
	    Win.fixBounds(dialog, loc, 20, 80, 520, 220);
	    listSession.addListListener(this);
	    boolean shown = showDialog(dialog, g);
	    // Cleared so sessionChanged stops touching buttons of a closed dialog.
	    openButton = null;
	    rollbackButton = null;
	    listSession.close();
	    adm.removeTimerListener(countdown);
	    // If the control dialog was superseded, the hold is released on the server.
	    if (!shown)
	    {
	      try
	      {
		adm.dialogRequest(1, 
                              new StringBuffer("unhold deadlock ")
                                                  .append(g).toString());
	      }
	      catch (AdmRequestException are)
	      {
	      }
	    }
	    else
	    {
	      dialog = new VerifyDialog(frame, loc, "Deadlock Cleared",
					"Deadlock has been cleared", false);
	      // The cleared notice closes itself after 10 seconds through timerPopped.
	      adm.addTimerListener(this, 10000, false);
	      showDialog(dialog, g);
	      adm.removeTimerListener(this);
	    }
	  }
	  else
	  {
	    VerifyDialog vd = new VerifyDialog(frame, loc, "Deadlock Failure",
					       "Unable to obtain Deadlock Control",
					       false);
	    showDialog(vd, g);
	  }
	}
      }
      break;

    case DeadlockEvent.CLEAR:
      clear(0);
      break;
    }
  }

  /**
   * Requesting exclusive access for some number of seconds.
   * @param secs The number of seconds to request.
   * @param g The expected value of deadlock generation.
   * @return True iff the request was received, or false if the operation
   * should be cancelled.
   */
  protected boolean hold(long secs, long g)
  {
    boolean ok = true;
    try
    {
      String s = adm.dialogRequest(1, 
                        "hold deadlock " + g + " " + 1000 * (5 + secs));
      // A null reply means the server refused the hold.
      ok = (s != null);
    }
    catch (AdmRequestException are)
    {
      ok = false;
    }
    return ok;
  }

  /**
   * Incoming list change events.
   */
  public void listChanged(ListEvent le)
  {
    if (le.getOp() == ListEvent.SELECT)
      rollbackEnabled(le.getItem());
  }

  /**
   * Set enabled status for rollback button based on a new selected
   * object.
   */
  protected void rollbackEnabled(Object o)
  {
    // Rollback is enabled only for a selected session with a transaction.
    rollbackButton.setEnabled(o != null && ((Session) o).getTransaction() > 0);
  }

  /**
   * Session events.
   */
  public void sessionChanged(SessionEvent e)
  {
    // SESSION_START adds a session, SESSION_STOP removes one; the Open button changes only when the
    // count crosses zero.
    boolean old = sessions > 0;
    switch (e.getOp())
    {
    case SessionEvent.SESSION_START:
      ++sessions;
      break;
    case SessionEvent.SESSION_STOP:
      --sessions;
      break;
    }
    if (old != (sessions > 0) && openButton != null)
      openButton.setEnabled(sessions > 0);
  }

  /**
   * Show the dialog.  If the dialog is not current, then skip it.
   * <p><b>Concurrency:</b> Grabs monitor.
   * @return Whether the dialog was displayed.
   */
  protected boolean showDialog(Dialog d, long expected)
  {
    boolean ok;
    synchronized (this)
    {
      ok = (generation == expected);
      if (ok)
	dialog = d;
    }
    if (ok)
    {
      // For a modal dialog show() blocks until it is hidden; dispose then frees it.
      d.show();
      d.dispose();
      synchronized (this)
      {
	// If clear() or another showDialog replaced the dialog while it was up, report it as not
	// shown.
	ok = (dialog == d);
	if (ok)
	  dialog = null;
      }
    }
    return ok;
  }

  /**
   * Handle countdown timer expiration.  Just close the current window, if
   * there is one.
   */
  public synchronized void timerPopped(TimerEvent te)
  {
    // Hides whatever dialog is current; this closes the cleared notice after its delay.
    if (dialog != null)
      dialog.setVisible(false);
  }
}
