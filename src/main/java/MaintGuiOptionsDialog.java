/*
 * Edits the header options of a database. The constructor fills each field from the given
 * Properties. Sandbox Settings edits the sandbox field through MaintGuiSandboxDialog. Ok calls
 * enterKey, which first checks every value, then sets only the changed ones and writes them once.
 * After a successful write, options is replaced with what the database now holds, and show returns
 * it.
 */
import COM.RalbeTo.Dbcp.Adm.Win.VerifyDialog;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.Vector;

/*
 * Edits the options in the header of a database, checked as Maint.setOptions checks them. An
 * empty field removes its option; only changed options are written, all at once.
 */
class MaintGuiOptionsDialog
    extends MaintGuiDialog 
    implements ActionListener
{
    /**
     * The order pairs each NAMES[i] with fields[i]; index 4 is the sandbox field that
     * actionPerformed reads, and auto.commit comes after these as index NAMES.length.
     */
    protected static final String NAMES[] =
      { "pool.thread", "pool.xa", "database.classes", "database.lib", "sandbox" };
    protected TextField fields[] = new TextField[NAMES.length];
    protected Choice autoCommit = new Choice ();
    protected Button sandbox, ok, cancel;
    protected Properties options;
    protected MaintDatabase db;
    /**
     * The default sandbox that the sandbox option adds to; null when it cannot be loaded.
     */
    protected Vector base;

    /* Constructor
     */
    public MaintGuiOptionsDialog (MaintGui parent, Properties options, MaintDatabase db) {
	super (parent, "Database Options");
	this.options = options;
	this.db = db;
	// This is the default sandbox; when it is null, the Sandbox Settings button stays disabled and
	// enterKey refuses any non-empty sandbox change.
	base = parent.ctl.parseSandboxString (null, null);

	Component c;
	for (int i = 0; i < NAMES.length; i++) {
	    c = new Label (NAMES[i]+":");
	    c.setFont (BOLD_FONT);
	    c.setBackground (SystemColor.control);
	    add (c, 0, i, 1, 1);
	    // pool.thread and pool.xa get narrow fields of 6 columns; the others get 30.
	    fields[i] = new TextField (i < 2 ? 6 : 30);
	    fields[i].setText (value (NAMES[i]));
	    fields[i].addKeyListener (this);
	    add (fields[i], 1, i, 3, 1);
	}
	sandbox = new Button ("Sandbox Settings");
	sandbox.addActionListener (this);
	sandbox.setEnabled (base != null);
	add (sandbox, 1, NAMES.length, 1, 1);
	c = new Label ("auto.commit:");
	c.setFont (BOLD_FONT);
	c.setBackground (SystemColor.control);
	add (c, 0, NAMES.length+1, 1, 1);
	autoCommit.add ("");
	autoCommit.add ("on");
	autoCommit.add ("off");
	autoCommit.select (value ("auto.commit"));
	add (autoCommit, 1, NAMES.length+1, 1, 1);

	// The anchor carries over to every later add, so both buttons are centred.
	constraints.anchor = GridBagConstraints.CENTER;
	ok = new Button ("Ok");
	ok.addActionListener (this);
	add (ok, 0, NAMES.length+2, 2, 1);
	cancel = new Button ("Cancel");
	cancel.addActionListener (this);
	add (cancel, 2, NAMES.length+2, 2, 1);
	setSize (470, 330);
    }

    public void actionPerformed (ActionEvent e) {
	Object obj = e.getSource ();
	if (obj == cancel  ||  (obj == ok  &&  enterKey (obj)))
	    setVisible (false);
	else if (obj == sandbox) {
	    // The typed text is checked first, so the sandbox dialog only receives a string that
	    // parses.
	    String s = fields[4].getText ().trim ();
	    String error = parent.ctl.checkSandboxString (s);
	    if (error != null)
		VerifyDialog.showDialog (parent, "Option Invalid", "Invalid value for sandbox option: "+error, false);
	    else {
		// The dialog edits the full sandbox, the base plus this option; its result is turned back
		// into only what it adds to base. The title uses the database name, or the URL when there
		// is none.
		Vector v = MaintGuiSandboxDialog.show (parent,
		  parent.ctl.parseSandboxString (base, s), db.getName () != null ? db.getName () : db.getURL ());
		if (v != null)
		    fields[4].setText (parent.ctl.makeSandboxString (v, base));
	    }
	}
    }

    /* Check every option, then set the changed ones and write them.
     */
    protected boolean enterKey (Object obj) {
	String values[] = new String[NAMES.length+1];
	boolean changed = false;
	// Runs NAMES.length+1 times; index 5 is auto.commit, read from the Choice instead of a field.
	for (int i = 0; i <= NAMES.length; i++) {
	    String key = (i < NAMES.length) ? NAMES[i] : "auto.commit";
	    String s = (i < NAMES.length) ? fields[i].getText ().trim () : autoCommit.getSelectedItem ();
	    // The first invalid non-empty value returns before any option is set on db.
	    if (s.length () > 0  &&  !parent.ctl.checkOptionValue (key, s)) {
		String detail = key.equals ("sandbox") ? parent.ctl.checkSandboxString (s) : null;
		VerifyDialog.showDialog (parent, "Option Invalid", detail != null ?
		  "Invalid value for sandbox option: "+detail : "Invalid value for "+key+"=", false);
		return (false);
	    }
	    // Compared with the text shown when the dialog opened, so unchanged entries stay null in
	    // values and are skipped.
	    if (!s.equals (value (key))) {
		if (key.equals ("sandbox")  &&  s.length () > 0) {
		    // Kept as what it adds to the default sandbox.
		    if (base == null) {
			VerifyDialog.showDialog (parent, "Option Invalid", "Unable to Set sandbox option for Database", false);
			return (false);
		    }
		    // Stored as makeSandboxString renders it relative to base, not as typed.
		    s = parent.ctl.makeSandboxString (parent.ctl.parseSandboxString (base, s), base);
		}
		values[i] = s;
		changed = true;
	    }
	}
	// With nothing changed, the dialog closes without writing and options stays as given.
	if (!changed)
	    return (true);
	for (int i = 0; i <= NAMES.length; i++)
	    if (values[i] != null)
		db.setOption (i < NAMES.length ? NAMES[i] : "auto.commit", values[i].length () > 0 ? values[i] : null);
	// On a failed write, the dialog stays open and options keeps the Properties it was given.
	if (!db.writeOptions ()) {
	    VerifyDialog.showDialog (parent, "Update Failure", "Unable to Set Options for Database", false);
	    return (false);
	}
	options = db.getOptions ();
	return (true);
    }

    protected String value (String key) {
	String s = options.getProperty (key);
	// A missing key reads as empty, like an empty field, so an option that is unset and left empty
	// counts as unchanged.
	return (s != null ? s : "");
    }

    /* Show the dialog; return the options as written, or the given ones if nothing was written.
     */
    public static Properties show (MaintGui parent, Properties options, MaintDatabase db) {
	MaintGuiOptionsDialog d = new MaintGuiOptionsDialog (parent, options, db);
	d.show ();
	d.dispose ();
	// This is the given Properties unless a write succeeded.
	return (d.options);
    }
}
