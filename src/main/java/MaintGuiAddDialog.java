import COM.RalbeTo.Dbcp.Adm.Win.VerifyDialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.net.MalformedURLException;

/**
 * Implements the MaintGui Add Database Dialog (url + optional name used to add a database in the database list)
 * @see MaintGui
 */

class MaintGuiAddDialog extends MaintGuiDialog implements ActionListener, TextListener {

	/**
	 * The Add button
	 */
	protected Button add;

	/**
	 * The URL field
	 */
	protected TextField url;

	/**
	 * The optional name field
	 */
	protected TextField name;
	
	/**
	 * Constructs a MaintGuiAddDialog.
	 * <p>
	 * @param parent MaintGui
	 * @param database preloaded Database (if any and if not already in list)
	 */

	public MaintGuiAddDialog (MaintGui parent, MaintDatabase database) {
		super (parent,"Add Database to List");
		Component c = new Label ("Database URL:");
		c.setFont (BOLD_FONT);
		c.setBackground (SystemColor.control);
		add (c, 0, 0, 1, 1);
		url = new TextField (30);
		url.addTextListener (this);
		add (url, 1, 0, 2, 1);
		c = new Label ("For file URLs, use 'file:' prefix or leading '/', such as, /c:/firstsql/db");
		c.setFont (ITALIC_FONT);
		c.setBackground (SystemColor.control);
		add (c, 0, 1, 3, 1);
		c = new Label ("Optional Name:");
		c.setFont (BOLD_FONT);
		c.setBackground (SystemColor.control);
		add (c, 0, 2, 1, 1);
		name = new TextField (15);
		name.addKeyListener (this);
		add (name, 1, 2, 2, 1);
		add = new Button ("Add");
        add.addActionListener (this);
		add.addKeyListener (this);
		// Enabled once the URL field holds text.
		add.setEnabled (false);
		add (add, 0, 3, 1, 1);
		constraints.anchor = GridBagConstraints.EAST;
		Button button = new Button ("Cancel");
        button.addActionListener (this);
		button.addKeyListener (this);
		add (button, 1, 3, 2, 1);
		setSize (430, 180);
		// A database is preloaded only when its number is 0, meaning it is not yet in the list.
		if (database != null) {
			if (database.getNumber() == 0) {
				url.setText(database.getURL());
				// Called directly so the Add button matches the preloaded URL.
				enableAdd();
			}
		}
	}
	
	/**
	 * Invoked when a Button is pressed
	 * @param ev the ActionEvent
	 */
	public void actionPerformed (ActionEvent ev) {
		Object s = ev.getSource ();
        // Any button other than Add closes the dialog. Add closes it only when enterKey() returns
        // true.
        if ((s != add) || enterKey(s)) setVisible(false);
	}

	/**
	 * Enables Add button if the URL field is non-empty
	 */
	protected void enableAdd () {
		add.setEnabled (url.getText().trim().length() > 0);
	}

	/**
	 * Adds the Database URL (with optional name) to the database list if it is valid (cannot be duplicate or have an invalid name)
	 * <p>
	 * @return true to close this dialog
	 */
	protected boolean enterKey (Object source) {
		// This guards Enter-key use, which may arrive while Add is disabled.
		if (!add.isEnabled()) return false;
		String title = null;
		String dialogMsg = null;
		String urlName = url.getText().trim();
		try {
			// The duplicate check comes first, so a name is never validated for a URL that is
			// already listed.
			if (parent.ctl.exists(urlName)) {
				title = "Duplicate Database";
				dialogMsg = "Database already in list";
			} else {
				String dbName = name.getText().trim();
				int valid;
				// The name is optional and is checked only when non-blank. A positive checkName
				// result means a modifier clash, and a negative one means a '/' or ':'.
				if ((dbName.length() > 0) && ((valid = parent.ctl.checkName(dbName)) != 0)) {
					title = "Invalid name for Database";
					dialogMsg = ((valid > 0) ?
						"Database name must not be a modifier or start with modifier and space" :
						"Database name must not contain '/' or ':'");
				} else {
					// A null result means the URL does not reference a database.
					MaintDatabase database = parent.ctl.add(urlName);
					if (database == null) {
						title = "Invalid Database";
						dialogMsg = "URL does not reference a valid FirstSQL/J Database";
					}
					else {
						// The name is set before appendLine so the new list line shows it.
						if (dbName.length() > 0) database.setName(dbName);
						parent.databaseList.appendLine (database);
					}
				} 
			}
		} catch (MalformedURLException e) {
			title = "Invalid URL";
			dialogMsg = e.getMessage();
		}
		// With no error the dialog closes. After an error it stays open when
		// VerifyDialog.showDialog returns true, and closes when it returns false.
		return (dialogMsg == null) || !VerifyDialog.showDialog (parent, title, dialogMsg, true);
	}

	/**
	 * Invoked on text value changed
	 * @param ev the TextEvent
	 */

	public void textValueChanged (TextEvent ev) {
		enableAdd ();
	}
}
