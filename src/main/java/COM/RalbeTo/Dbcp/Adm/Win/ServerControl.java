/*
 * Modal dialog for watching, starting and stopping a server through an AdmSource. The constructor
 * loads startup properties from an optional file, reads whether the server is up, builds a status
 * field, run log and buttons, then registers as a server and state listener. Button actions,
 * server events and state events all end in setLogin, which enables or disables the buttons and
 * sets the status text. showDialog blocks while the dialog is shown, then unregisters it and
 * disposes it.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Button;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ServerControl extends Dialog implements ActionListener, ServerListener, StateListener {
	protected AdmSource adm;
	protected ListSessionComponent listSession;
	protected Frame frame;
	protected DisplayTextField status;
	protected ScrollComponent runLog;
	protected boolean login;
	protected Button shutdownButton;
	protected Button startupButton;
	protected Button optionsButton = null;
	protected ServerSource serverSource;
	protected File startupFile;

	protected ServerControl(Frame frame, Point loc, AdmSource adm, File file, boolean options) {
		super(frame, "Server Control", true);
		this.frame = frame;
		this.adm = adm;
		startupFile = file;

		serverSource = this.adm.getServerSource();
		// Properties are only seeded when the source has none yet, so edits from an earlier dialog
		// survive. Load errors are ignored, leaving an empty or partly filled set.
		if (serverSource != null && serverSource.getStartupProperties() == null) {
			Properties props = new Properties();
			serverSource.setStartupProperties(props);
			if (startupFile != null) {
				try {
					InputStream in = new FileInputStream(startupFile);
					try {
						props.load(in);
					} catch (IOException ie) {
					}
					// Reached even when load fails, because the inner catch swallows that
					// exception.
					in.close();
				} catch (IOException ie) {
				}
			}
		}

		login = this.adm.checkServer();
		AdmSource.trace("ServerControl login=" + login);
		addWindowListener(new DialogCloser(this));

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.insets.left = c.insets.right = 5;
		c.insets.top = c.insets.bottom = 5;
		c.weightx = c.weighty = 100.0;
		c.fill = c.NONE;

		// Three columns hold Close, Shutdown and Startup. Options adds a fourth, so the status
		// field and log span it too.
		int columns = 3;

		c.anchor = c.CENTER;
		if (options)
			columns++;

		status = new DisplayTextField("Server is not running", 23);
		add(status, c, 0, 0, columns, 1);

		c.fill = c.BOTH;
		// Registers this dialog for server events; the call's result is handed to the run log
		// component.
		runLog = new ScrollComponent(this.adm.addServerListenerEx(this), "Run Log", 0);
		c.anchor = c.WEST;
		add(runLog, c, 0, 1, columns, 1);
		// setLogin at the end of the constructor overrides this with the login state.
		runLog.setEnabled(this.adm.getServerSource() != null);

		c.anchor = c.CENTER;
		c.fill = c.NONE;
		Button close = new Button("Close");
		add(close, c, 0, 2, 1, 1);
		close.addActionListener(this);

		shutdownButton = new Button("Shutdown Server");
		add(shutdownButton, c, 1, 2, 1, 1);
		shutdownButton.addActionListener(this);

		startupButton = new Button("Startup Server");
		add(startupButton, c, 2, 2, 1, 1);
		startupButton.addActionListener(this);

		// Without a server source no options button is made, and optionsButton stays null, which
		// setLogin checks.
		if (options && serverSource != null) {
			optionsButton = new Button("Startup Options");
			add(optionsButton, c, 3, 2, 1, 1);
			optionsButton.addActionListener(this);
		}

		// The same 3 is passed when the listener is removed in showDialog.
		this.adm.addStateListener(this, 3);

		Win.fixBounds(this, loc, 20, 65, 450, 220);

		// Needed because setLogin(boolean) acts only on a change, and the controls must match the
		// initial state.
		setLogin();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		Object src = e.getSource();
		if (cmd.equals("Close")) {
			Component comp = (Component) src;
			comp.getParent().setVisible(false);
		} else if (cmd.equals("Shutdown Server"))
			shutdownServer((Component) src);
		else if (cmd.equals("Startup Server"))
			startupServer((Component) src);
		else if (cmd.equals("Startup Options"))
			startupOptions((Component) src);
	}

	protected void add(Component comp, GridBagConstraints c, int x, int y, int wx, int wy) {
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = wx;
		c.gridheight = wy;
		add(comp, c);
	}

	public void serverChanged(ServerEvent e) {
		switch (e.getOp()) {
		case ServerEvent.STARTUP:
			setLogin(true);
			break;
		// Exit 0 means a clean shutdown with no message. Other known codes get their own text. Any
		// other value, including the -1 default, reads "Server Failure". For example, exit 103
		// shows "Unable to start Server: Recovery Required".
		case ServerEvent.SHUTDOWN: {
			setLogin(false);
			String exit;
			switch (e.getExit()) {
			case 0:
				exit = null;
				break;
			case 101:
				exit = "Invalid Setup Property";
				break;
			case 103:
				exit = "Recovery Required";
				break;
			case 104:
				exit = "Local startup not available";
				break;
			case 105:
				exit = "Net connection not available";
				break;
			default:
				exit = "Server Failure";
				break;
			}
			if (exit != null)
				VerifyDialog.showDialog(frame, getLocation(), "Server Startup Failure",
						"Unable to start Server: " + exit, false);
			break;
		}

		case ServerEvent.INFO:
			runLog.appendLine(e.getText());
			break;
		}
	}

	protected void setLogin() {
		// Startup and options need a stopped server and a server source; shutdown needs a running
		// server.
		startupButton.setEnabled(!login && serverSource != null);
		if (optionsButton != null)
			optionsButton.setEnabled(!login && serverSource != null);

		shutdownButton.setEnabled(login);

		status.setText("Server is " + (login ? "" : "not ") + "running");

		runLog.setEnabled(login);
	}

	public void setLogin(boolean newLogin) {
		// Repeated events that report the same state do not redo the control updates.
		if (newLogin != login) {
			login = newLogin;
			setLogin();
		}
	}

	protected void setWaitCursor(Component comp, boolean wait) {
		Cursor cursor = wait ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();
		setCursor(cursor);
		if (comp != null)
			comp.setCursor(cursor);
	}

	public static void showDialog(Frame frame, AdmSource adm, File file, boolean options) {
		showDialog(frame, new Point(80, 100), adm, file, options);
	}

	public static void showDialog(Frame frame, Point loc, AdmSource adm, File file, boolean options) {
		ServerControl dialog = new ServerControl(frame, loc, adm, file, options);
		// show returns once Close hides the modal dialog. The listeners are then removed so the
		// disposed dialog gets no more events.
		dialog.show();
		adm.removeServerListener(dialog);
		adm.removeStateListener(dialog, 3);
		dialog.dispose();
	}

	protected void shutdownServer(Component comp) {
		// Checks the live server state rather than the cached login flag.
		if (adm.checkServer()) {
			setWaitCursor(comp, true);
			// login is not changed here; it changes through later server or state events.
			if (adm.shutdownServer())
				status.setEnabled(false);
			else
				VerifyDialog.showDialog(frame, getLocation(), "Shutdown Failure", "Unable to shutdown server", false);
			setWaitCursor(comp, false);
		}
	}

	protected void startupOptions(Component comp) {
		// When the options dialog returns true, the properties are written to startupFile, and an
		// IO error is shown in a message dialog.
		if (ServerOptions.showDialog(frame, getLocation(), serverSource, startupFile != null)) {
			setWaitCursor(comp, true);
			try {
				OutputStream out = new FileOutputStream(startupFile);
				serverSource.getStartupProperties().save(out, "FirstSQL/J Server Startup Properties");
				out.close();
			} catch (IOException e) {
				VerifyDialog.showDialog(frame, getLocation(), "Save Properties Failure",
						"Unable to save properties to " + startupFile + " - " + e, false);
			}
			setWaitCursor(comp, false);
		}
	}

	protected void startupServer(Component comp) {
		if (serverSource != null) {
			setWaitCursor(comp, true);
			// Return code 0 counts as success and marks the server running right away, without
			// waiting for an event.
			int rc = serverSource.startupServer(serverSource.getRecovery());
			setWaitCursor(comp, false);
			if (rc != 0)
				VerifyDialog.showDialog(frame, getLocation(), "Startup Failed", "Unable to startup server", false);
			else
				setLogin(true);
		}
	}

	public void stateChanged(StateEvent e) {
		int op = e.getState();
		switch (op) {
		// SHUTDOWN and UNKNOWN clear login; every other state sets it.
		case StateSource.STATUS_SHUTDOWN:
		case StateSource.STATUS_UNKNOWN:
			setLogin(false);
			break;
		default:
			setLogin(true);
			break;
		}
	}
}
