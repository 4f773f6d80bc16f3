package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

/**
 * The administrator's main window: logs in to a server and opens its dialogs; a deadlock of the
 * server brings up DeadlockControl.
 */
public class AdmFrame extends Frame implements ActionListener {
	protected AdmSource adm;
	protected File startupFile;
	protected DeadlockControl deadlockControl;

	/**
	 * @param path folder of login.prop and of the server startup properties adm.prop
	 */
	public AdmFrame(File path) {
		super("Administrator");
		LoginDialog login = new LoginDialog(this, new File(path, "login.prop"), "Administrator Login");
		login.show();
		login.dispose();
		if (!login.getSuccess())
			System.exit(0);
		Properties info = new Properties();
		info.put("catalog", login.getCatalog());
		info.put("user", login.getUser());
		if (login.getPassword() != null)
			info.put("password", login.getPassword());
		adm = new AdmSource(login.getServer(), info);
		startupFile = new File(path, "adm.prop");
		setLayout(new FlowLayout());
		String[] labels = {"Server Control", "Sessions", "Statistics", "Exit"};
		for (int i = 0; i < labels.length; i++) {
			Button b = new Button(labels[i]);
			b.addActionListener(this);
			add(b);
		}
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		Win.fixBounds(this, 50, 50, 420, 80);
		deadlockControl = new DeadlockControl(this, getLocation(), adm);
		try {
			adm.acquireDeadlock();
		} catch (AdmRequestException e) {
		}
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Server Control"))
			ServerControl.showDialog(this, getLocation(), adm, startupFile, true);
		else if (cmd.equals("Sessions"))
			SessionControl.showDialog(this, getLocation(), adm, SessionControl.SESSION_DEADLOCK);
		else if (cmd.equals("Statistics")) {
			StatisticsDialog d = new StatisticsDialog(this, getLocation(), adm.getStateSource());
			d.show();
			d.dispose();
		} else
			System.exit(0);
	}

	/**
	 * Opens the window; login.prop and adm.prop are in -Dadm.path, else in the user's home.
	 */
	public static void exec(String[] a) {
		new AdmFrame(new File(System.getProperty("adm.path", System.getProperty("user.home")))).show();
	}
}
