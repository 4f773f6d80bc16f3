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

/*
 * Asks for the URL of a database for one side of a Copy, Backup or Restore. The database need
 * not exist yet (it may be the target), so it is set even when it cannot be read.
 */
class MaintGuiEnterDialog
    extends MaintGuiDialog 
    implements ActionListener, TextListener
{
    protected MaintGuiDatabaseSelect select;
    protected TextField url;
    protected Button enter;
    protected boolean entered = false;

    /* Constructor
     */
    public MaintGuiEnterDialog (MaintGuiDatabaseSelect select) {
	super (select.parent, "Enter URL for "+select.operation+" Database");
	this.select = select;

	Component c = new Label ("Database URL:");
	c.setFont (BOLD_FONT);
	c.setBackground (SystemColor.control);
	add (c, 0, 0, 1, 1);
	url = new TextField (30);
	url.addTextListener (this);
	url.addKeyListener (this);
	add (url, 1, 0, 2, 1);
	c = new Label ("A directory, or a .zip or .jar file; use 'file:' prefix or leading '/'");
	c.setFont (ITALIC_FONT);
	c.setBackground (SystemColor.control);
	add (c, 0, 1, 3, 1);
	enter = new Button ("Enter");
	enter.addActionListener (this);
	enter.setEnabled (false);
	add (enter, 0, 2, 1, 1);
	constraints.anchor = GridBagConstraints.EAST;
	Button cancel = new Button ("Cancel");
	cancel.addActionListener (this);
	add (cancel, 1, 2, 2, 1);
	setSize (430, 160);
    }

    public void actionPerformed (ActionEvent e) {
	if (e.getSource () != enter  ||  enterKey (enter))
	    setVisible (false);
    }

    /* Make and read the database and set it in the select; a malformed URL keeps the dialog open.
     */
    protected boolean enterKey (Object obj) {
	if (!enter.isEnabled ())
	    return (false);
	MaintDatabase db;
	try {
	    db = select.parent.ctl.make (url.getText ().trim ());
	    db.read ();
	}
	catch (MalformedURLException e) {
	    VerifyDialog.showDialog (select.parent, "Invalid URL", e.getMessage (), false);
	    return (false);
	}
	select.setDatabase (db);
	entered = true;
	return (true);
    }

    public void textValueChanged (TextEvent e) {
	enter.setEnabled (url.getText ().trim ().length () > 0);
    }

    /* Show the dialog; return true if a database was set in the select.
     */
    public static boolean show (MaintGuiDatabaseSelect select) {
	MaintGuiEnterDialog d = new MaintGuiEnterDialog (select);
	d.show ();
	d.dispose ();
	return (d.entered);
    }
}
