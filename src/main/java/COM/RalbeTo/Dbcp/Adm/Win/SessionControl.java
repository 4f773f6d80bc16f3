/*
 * Shows a modal dialog that lists the server sessions, with a button set chosen by mode: Close and
 * Statistics always, Open from SESSION_CONTROL up, and a deadlock acquire/release toggle at
 * SESSION_DEADLOCK. The static showDialog builds the dialog and registers it as a session listener
 * on the AdmSource while show() blocks. It then unregisters the dialog and disposes it. A running
 * session count, seeded from the list's line count and moved by start/stop events, keeps Open
 * enabled only while the count is above zero. The deadlock button's label is its state, because
 * actionPerformed dispatches on that text.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Button;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* This object is a dialog for viewing and controlling the server sessions.
*/
public class SessionControl
	extends Dialog
	implements SessionListener, ActionListener
{
	/**
	 * The levels are ordered and the constructor tests mode with >=, so each level also gets every
	 * button of the levels below it.
	 */
	public static final int
		SESSION_NONE = 0,
		SESSION_DISPLAY = 1,
		SESSION_CONTROL = 2,
		SESSION_DEADLOCK = 3;
    protected AdmSource adm;
    protected ListSessionComponent listSession;
	protected Frame frame;
	protected Button openButton = null;
    /**
     * Starts at the list's line count and is changed only by sessionChanged; its only use is
     * toggling the Open button.
     */
    protected long sessions;
	protected int mode;

	public
	SessionControl(Frame fr, Point pt, AdmSource a, int mode)
	{
		super(fr, "Session Control", true);
		frame = fr;
        adm = a;
		this.mode = mode;
		addWindowListener(new DialogCloser(this));
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets.right = gbc.insets.left = gbc.insets.bottom =
			gbc.insets.top = 5;
		gbc.weightx = gbc.weighty = 100;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;

		// The list is given control rights only from SESSION_CONTROL up, and the cast requires the
		// AdmSource's state source to be a SessionSource.
		listSession = new ListSessionComponent(frame,
			(SessionSource)adm.getStateSource(), null,
			mode >= SESSION_CONTROL);
		listSession.setFont(new Font("Monospaced", Font.PLAIN, 12));
		add(listSession, gbc, 0, 0, 4, 1);

		gbc.fill = GridBagConstraints.NONE;
		Button close = new Button("Close");
		close.addActionListener(this);
		gbc.anchor = GridBagConstraints.CENTER;
		add(close, gbc, 0, 1, 1, 1);

		Button stat = new Button("Statistics");
		stat.addActionListener(this);
		add(stat, gbc, 1, 1, 1, 1);

		if (mode >= SESSION_CONTROL)
		{
			openButton = new Button("Open");
			openButton.addActionListener(this);
			add(openButton, gbc, 2, 1, 1, 1);
			if (mode >= SESSION_DEADLOCK)
			{
				// The label is chosen from the server's current deadlock state, and the same text
				// is later the action command that selects acquire or release.
				Button b = new Button(adm.deadlockAcquired() ?
					"Release Deadlock" : "Acquire Deadlock");
				b.addActionListener(this);
				add(b, gbc, 3, 1, 1, 1);
				// The button is still added but stays disabled when checkServer returns false.
				b.setEnabled(adm.checkServer());
			}
		}
		// The count is read after the list exists, so with no sessions Open starts disabled and
		// sessionChanged only has to track changes.
		sessions = listSession.getTotalLines();
		if (openButton != null)
		{
			openButton.setEnabled(sessions > 0);
		}
		Win.fixBounds(this, pt, 20, 80, 520, 190);
	}

	/**
	* Request and acquire for interactive deadlock handling mode.
	*/
	protected void
	acquireDeadlock(Button b)
	{
		if (VerifyDialog.showDialog(frame, getLocation(),
			"Acquire Deadlock Control",
			"Verify: Acquire Interactive Control of Deadlocks?", true))
		{
			// If the request throws, acquired stays false, so the failure dialog is shown with the
			// exception text after a colon.
			boolean acquired = false;
			String msg = "";

			setWaitCursor(b, true);
			try
			{
				acquired = adm.acquireDeadlock();
			}
			catch (AdmRequestException e)
			{
				msg = ": " + e.getMessage();
			}
			// The catch swallows AdmRequestException, so the cursor is restored whether or not the
			// request failed.
			setWaitCursor(b, false);
			if (acquired)
			{
				// Relabelling also changes the action command, so the next press of this button
				// goes to releaseDeadlock.
				b.setLabel("Release Deadlock");
			}
			else
			{
				VerifyDialog.showDialog(frame, getLocation(),
					"Acquire Deadlock Failure",
					"Unable to acquire deadlock control " + msg, false);
			}
		}
	}

	/**
	* Respond to button pushes.
	*/
	public void
	actionPerformed(ActionEvent e)
	{
		String str = e.getActionCommand();

		// Dispatch is by button text, so renaming a button label breaks its branch here.
		if (str.equals("Close"))
		{
			((Component)e.getSource()).getParent().setVisible(false);
		}
		else if (str.equals("Open"))
		{
			listSession.sessionDialog();
		}
		else if (str.equals("Statistics"))
		{
			Dialog d = new StatisticsDialog(frame, getLocation(),
				adm.getStateSource());
		
			d.show();
			d.dispose();
		}
		else if (str.equals("Acquire Deadlock"))
		{
			acquireDeadlock((Button)e.getSource());
		}
		else if (str.equals("Release Deadlock"))
		{
			releaseDeadlock((Button)e.getSource());
		}
	}

	/**
	* Add to layout with specific parameters.
	*/
	protected void
	add(Component c, GridBagConstraints gbc, int gx, int gy, int gw, int gh)
	{
		gbc.gridx = gx;
		gbc.gridy = gy;
		gbc.gridwidth = gw;
		gbc.gridheight = gh;
		add(c, gbc);
	}

	public void
	dispose()
	{
		// The session list is closed before the window's own resources are released.
		listSession.close();
		super.dispose();
	}

	/**
	* Release deadlocks to automatic recovery.
	*/ 
	protected void
	releaseDeadlock(Button b)
	{
		if (VerifyDialog.showDialog(frame, getLocation(),
			"Release Deadlock Control",
			"Verify: Release Interactive Control of Deadlocks?", true))
		{
			boolean released = false;
			String msg = "";

			setWaitCursor(b, true);
			try
			{
				released = adm.releaseDeadlock();
			}
			catch (AdmRequestException e)
			{
				msg = ": " + e.getMessage();
			}
			setWaitCursor(b, false);
			if (released)
			{
				// Relabelling sends the next press of this button back to acquireDeadlock.
				b.setLabel("Acquire Deadlock");
			}
			else
			{
				VerifyDialog.showDialog(frame, getLocation(),
					"Release Deadlock Failure", "Unable to release "
					+ "deadlock control " + msg, false);
			}
		}
	}

	/**
	* Respond to changes in the current sessions from server.
	*/
	public void
	sessionChanged(SessionEvent e)
	{
		// The earlier state is remembered so the button is touched only when the count crosses
		// zero. Going from 1 to 0 on SESSION_STOP disables Open, while 2 to 1 changes nothing, and
		// other ops leave the count unchanged.
		boolean active = (sessions > 0);

		switch (e.getOp())
		{
		case SessionEvent.SESSION_START :
			++sessions;
			break;
		case SessionEvent.SESSION_STOP :
			--sessions;
			break;
		}
		if (active != sessions > 0 && openButton != null)
		{
			openButton.setEnabled(sessions > 0);
		}
	}

	/**
	* Set/clear wait cursor.
	*/
	protected void
	setWaitCursor(Component c, boolean set)
	{
		Cursor cs = set ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) :
			Cursor.getDefaultCursor();

		// The dialog and the pressed button both get the cursor, because the button may keep its
		// own cursor while the pointer is over it.
		setCursor(cs);
		if (c != null)
		{
			c.setCursor(cs);
		}
	}

	public static void
	showDialog(Frame fr, AdmSource a, int mode)
	{
		showDialog(fr, new Point(80, 100), a, mode);
	}

	public static void
	showDialog(Frame fr, Point pt, AdmSource a, int mode)
	{
		SessionControl d = new SessionControl(fr, pt, a, mode);
 
		// The listener stays registered only while the modal show() blocks, and it is removed
		// before dispose so no events reach a disposed dialog.
		a.addSessionListener(d);
		d.show();
		a.removeSessionListener(d);
		d.dispose();
	}
}
