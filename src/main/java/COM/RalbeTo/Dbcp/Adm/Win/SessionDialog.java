/*
 * Builds a modal detail dialog for one Session with its label, start time, a scrolling list of its
 * connects, transaction label, type and status, plus Close, Rollback and Kill Session buttons.
 * Rollback and Kill both go through cmdSession, which opens a CmdSessionDialog for the session and
 * its SessionSource under a wait cursor. sessionChanged keeps the connect list, transaction text
 * and button states in step for the shown session only. A SESSION_STOP marks the dialog Stopped
 * and disables both action buttons. The constructor does not add the dialog as a session listener,
 * so sessionChanged runs only if a caller registers it.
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
import java.awt.Label;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
* This object manages a dialog for controlling a session from the server.
*/
public class SessionDialog
	extends Dialog
	implements SessionListener, ActionListener
{
	protected Session session;
	protected DisplayTextField
		sessionText,
		timeText;
	/**
	 * statusText is assigned twice in the constructor and ends up referring to the Status field,
	 * so later updates never touch the Type field.
	 */
	protected DisplayTextField
		transText,
		statusText;
	protected Button rollbackButton, killButton;
	protected ScrollComponent scroll;
	protected Frame parent;
	protected SessionSource sessionSource;

	public
	SessionDialog(Frame fr, Point pt, SessionSource ss, Session s)
	{
		this(fr, pt, ss, s, "Session Dialog");
	}

	public
	SessionDialog(Frame fr, Point pt, SessionSource ss, Session s, String title)
	{
		super(fr, title, true);
		sessionSource = ss;
		parent = fr;
		session = s;
		addWindowListener(new DialogCloser(this));
		setLayout(new GridBagLayout());
		Insets insets = new Insets(5, 5, 5, 5);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = insets;
		gbc.weightx = gbc.weighty = 50;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;

		Label tl = new Label("Session");
		setBold(tl);
		add(tl, gbc, 0, 0, 1, 1);
		sessionText = new DisplayTextField(session.getLabel(), 34);
		add(sessionText, gbc, 1, 0, 3, 1);

		tl = new Label("Started");
		setBold(tl);
		add(tl, gbc, 0, 1, 1, 1);
		// A missing timestamp shows as an empty field rather than failing.
		Timestamp t = session.getTimestamp();
		timeText = new DisplayTextField(t != null ? t.toString() : "", 34);
		add(timeText, gbc, 1, 1, 3, 1);

		gbc.fill = GridBagConstraints.BOTH;
		Vector vec = new Vector();
		// Connects are copied into a Vector for the scroll list. A null enumeration gives an empty
		// list, and a NoSuchElementException stops the copy but keeps what was already read.
		Enumeration e = session.connects();
		if (e != null)
		{
			while (e.hasMoreElements())
			{
				try
				{
					vec.addElement(e.nextElement());
				}
				catch (NoSuchElementException ne)
				{
					break;
				}
			}
		}
		scroll = new ScrollComponent(vec, "Connects", 0);
		add(scroll, gbc, 0, 2, 4, 3);

		gbc.fill = GridBagConstraints.NONE;
		tl = new Label("Transactions");
		setBold(tl);
		add(tl, gbc, 0, 5, 1, 1);
		transText = new DisplayTextField(
			Session.TRANSACTION_LABEL[session.getTransaction()], 34);
		add(transText, gbc, 1, 5, 3, 1);

		tl = new Label("Type");
		setBold(tl);
		add(tl, gbc, 0, 6, 1, 1);
		statusText = new DisplayTextField(session.getTypeLabel(), 5);
		add(statusText, gbc, 1, 6, 1, 1);

		tl = new Label("Status");
		setBold(tl);
		add(tl, gbc, 2, 6, 1, 1);
		// The field starts as Active, and only a SESSION_STOP event changes it.
		statusText = new DisplayTextField("Active", 16);
		add(statusText, gbc, 3, 6, 1, 1);

		Button close = new Button("Close");
		close.addActionListener(this);
		add(close, gbc, 0, 7, 1, 1);
		rollbackButton = new Button("Rollback");
		rollbackButton.addActionListener(this);
		add(rollbackButton, gbc, 1, 7, 1, 1);
		// Rollback is enabled only when getTransaction is above zero, and afterwards it follows
		// TRANSACTION_START and TRANSACTION_STOP.
		rollbackButton.setEnabled(session.getTransaction() > 0);
		killButton = new Button("Kill Session");
		killButton.addActionListener(this);
		gbc.anchor = GridBagConstraints.CENTER;
		add(killButton, gbc, 2, 7, 2, 1);
		Win.fixBounds(this, pt, 10, 20, 420, 320);
	}

	/**
	* Respond to button pushes.
	*/
	public void
	actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		Object src = e.getSource();

		if (cmd.equals("Close"))
		{
			// The dialog is hidden here, not disposed, which returns control from the modal show()
			// to the caller.
			setVisible(false);
		}
		else if (cmd.equals("Rollback"))
		{
			cmdSession((Component)src, "Rollback transactions for",
				"rollback");
		}
		else if (cmd.equals("Kill Session"))
		{
			cmdSession((Component)src, "Kill", "kill");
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

	/**
	* Control the selected session.
	*/
	protected void
	cmdSession(Component c, String title, String cmd)
	{
		// The wait cursor stays on while the command dialog is open, and it is cleared only after
		// showDialog returns.
		setWaitCursor(c, true);
		CmdSessionDialog.showDialog(parent, getLocation(),
			title, cmd, session, sessionSource);
		setWaitCursor(c, false);
	}

	/**
	* Respond to changes in the current sessions from server.
	*/
	public void
	sessionChanged(SessionEvent e)
	{
		// Sessions are compared by reference, so events for any other Session object are ignored.
		if (e.getSession() == session)
		{
			Connect connect;

			switch (e.getOp())
			{
			case SessionEvent.CONNECT_START :
				if ((connect = e.getConnect()) != null)
				{
					scroll.appendLine(connect);
				}
				break;
			case SessionEvent.CONNECT_STOP :
				if ((connect = e.getConnect()) != null)
				{
					// A disconnect removes a line only if the connect is listed, because
					// findObject returns a negative index when it is not found.
					int idx = scroll.findObject(connect);

					if (idx >= 0)
					{
						scroll.removeLine(idx);
					}
				}
				break;
			case SessionEvent.SESSION_STOP :
				statusText.setText("Stopped");
				rollbackButton.setEnabled(false);
				killButton.setEnabled(false);
				break;
			case SessionEvent.TRANSACTION_START :
				transText.setText(session.getTransactionLabel());
				rollbackButton.setEnabled(true);
				break;
			case SessionEvent.TRANSACTION_STOP :
				transText.setText(session.getTransactionLabel());
				rollbackButton.setEnabled(false);
				break;
			// Deadlock changes only alter the transaction text and leave the buttons as they are.
			case SessionEvent.DEADLOCK_START :
			case SessionEvent.DEADLOCK_STOP :
				transText.setText(session.getTransactionLabel());
				break;
			}
		}
	}

	/**
	* Set bold fonts.
	*/
	protected void
	setBold(Label l)
	{
		Font font = l.getFont();

		// A null font falls back to a 12-point bold dialog font, and an already bold font is kept,
		// while the background is set in every case.
		if (font == null)
		{
			l.setFont(new Font("dialog", Font.BOLD, 12));
		}
		else if (!font.isBold())
		{
			l.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		}
		l.setBackground(SystemColor.control);
	}

	/**
	* Set/clear wait cursor.
	*/
	protected void
	setWaitCursor(Component c, boolean set)
	{
		Cursor cs = set ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) :
			Cursor.getDefaultCursor();

		setCursor(cs);
		if (c != null)
		{
			c.setCursor(cs);
		}
	}
}
