/*
 * Collects a target directory, up to eleven catalog names and sandbox settings, then runs a
 * database build and loads the result into the main window. The constructor derives a base sandbox
 * list and, when a valid database is given, a default list from its "sandbox" option. current
 * holds the list the build will use, and the sandbox dialog or the settings checkbox replaces it.
 * Text listeners keep Start Build enabled only while the path and at least one catalog are
 * non-empty, and enterKey validates the catalogs, runs the build on its own thread and reports
 * success.
 */
import COM.RalbeTo.Dbcp.Adm.Win.VerifyDialog;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Vector;

/*
 * This dialog supports building a physical database.
 */
class MaintGuiBuildDialog
    extends MaintGuiDialog 
    implements ActionListener, TextListener, ItemListener
{
    protected Button startBuild;
    protected Button cancelBuild;
    protected TextField path;
    protected TextField catalogs[] = new TextField[11];
    protected Checkbox settings;
    protected Button change;
    protected Checkbox override;

    protected MaintDatabase db;
    /**
     * Cached result of the last catalog scan, which textValueChanged uses to avoid rescanning all
     * eleven fields on every keystroke.
     */
    protected boolean catalogSet = true;
    protected Vector base;
    protected Vector current;
    protected Vector defaultList = null;
    /**
     * Tracks whether current came from defaultList, and is compared with the checkbox state when
     * the box is toggled.
     */
    protected boolean defaulted = false;

    /* Constructor
     */
    public MaintGuiBuildDialog (
	MaintGui parent,
	MaintDatabase db)
    {
	super (parent, "Build Physical Database");
	this.db = db;
	boolean v = (this.db != null  &&  this.db.isValid ());
	base = parent.ctl.parseSandboxString (null, null);
	current = base;
	if (base != null  &&  v) {
	    defaultList = parent.ctl.parseSandboxString (base, this.db.getOption ("sandbox"));
	    current = defaultList;
	}
	defaulted = (current != null);

	Component c;
	c = new Label ("Enter Directory Path");
	c.setBackground (SystemColor.control);
	c.setFont (BOLD_FONT);
	add (c, 0, 0, 2, 1);
	path = new TextField (30);
	path.addTextListener (this);
	path.addKeyListener (this);
	add (path, 2, 0, 3, 1);
	c = new Label ("Note: must be path to a directory");
	c.setBackground (SystemColor.control);
	c.setFont (ITALIC_FONT);
	add (c, 2, 1, 3, 1);

	change = new Button ("Sandbox Settings");
	change.addActionListener (this);
	add (change, 0, 2, 2, 1);
	settings = new Checkbox ("Use selected database for default settings");
	settings.setBackground (SystemColor.control);
	// The checkbox is usable and ticked only when the database is valid and a list was parsed;
	// otherwise it stays off and disabled.
	settings.setEnabled (v && defaulted);
	settings.setState (v && defaulted);
	settings.addItemListener (this);
	add (settings, 1, 2, 4, 1);

	c = new Label ("Primary Catalog:");
	c.setBackground (SystemColor.control);
	c.setFont (BOLD_FONT);
	add (c, 0, 3, 1, 1);
	catalogs[0] = new TextField (13);
	catalogs[0].setText ("firstsql");
	catalogs[0].addTextListener (this);
	catalogs[0].addKeyListener (this);
	add (catalogs[0], 1, 3, 2, 1);

	c = new Label ("Additional Catalogs:");
	c.setBackground (SystemColor.control);
	c.setFont (BOLD_FONT);
	add (c, 0, 4, 1, 1);
	for (int i = 1; i < 11; i++) {
	    catalogs[i] = new TextField (13);
	    catalogs[i].addTextListener (this);
	    catalogs[i].addKeyListener (this);
	    // The ten extra fields fill two columns from row 4: i=1 goes to column 1 row 4, i=2 to
	    // column 3 row 4, i=3 to column 1 row 5, down to i=10 at column 3 row 8.
	    add (catalogs[i], 1 + (((i-1) % 2) * 2), 4 + ((i-1) / 2), 2, 1);
	}

	override = new Checkbox ("Override (if directory contains files)");
	override.setBackground (SystemColor.control);
	add (override, 0, 9, 6, 1);

        constraints.anchor = GridBagConstraints.CENTER;
        startBuild = new Button ("Start Build");
        startBuild.addActionListener (this);
        startBuild.addKeyListener (this);
        startBuild.setEnabled (false);
        add (startBuild, 0, 10, 3, 1);

        cancelBuild = new Button ("Cancel Build");
        cancelBuild.addActionListener (this);
        cancelBuild.addKeyListener (this);
        add (cancelBuild, 3, 10, 3, 1);

        Point parentLoc = parent.getLocation ();
        setLocation (parentLoc.x+50, parentLoc.y);
        setSize (460, 450);
    }

    /* Determine which button was pressed and take an appropriate action
     */
    public void actionPerformed (ActionEvent e) {
	Object obj = e.getSource ();

	if (obj == startBuild  &&  enterKey (obj))
	    setVisible (false);

	else if (obj == cancelBuild)
	    setVisible (false);

	else if (obj == change) {
	    Vector v = MaintGuiSandboxDialog.show (parent, current, "Build");
	    if (v != null)
		current = v;
	}
    }

    /* Enable/disable start button based on catalogs.
     */
    protected void enableStart () {
	catalogSet = false;
	TextField catalogs[] = this.catalogs;
	// The loop stops at the first non-empty field.
	for (int i = 0; !catalogSet  &&  i < catalogs.length; i++)
	    catalogSet = (catalogs[i].getText ().trim ().length () > 0);
	startBuild.setEnabled (
	  path.getText ().trim ().length () > 0  &&  catalogSet);
    }

    /* Start build if enter from startBuild.
     * Return indication of if build succeeded.
     */
    protected boolean enterKey (Object obj) {
	boolean v = startBuild.isEnabled ();
	if (!v)
	    return (false);

	// Compute catalogs
	Vector vector = new Vector ();
	for (int i = 0; i < catalogs.length; i++) {
	    String s = catalogs[i].getText ().trim ();
	    if (s.length ()>0)
		vector.addElement (s);
	}
	// Blank fields are skipped, so cat holds only the entered names in field order; for example,
	// "firstsql" plus one extra name gives a two-element array.
	String cat[] = new String[vector.size ()];
	vector.copyInto (cat);

	// Check out if catalogs are valid
	String s = parent.ctl.checkCatalogs (cat);
	String msg = null;
	// The duplicate check runs only when every name passed checkCatalogs, and either failure shows
	// a message and returns false, which keeps this dialog open.
	if (s != null)
	    msg = "Invalid catalog name: "+s;
	else 
	if ((s = parent.ctl.checkDuplicateCatalog (cat)) != null) 
	    msg = "Duplicate catalog name: "+s;
	if (msg != null) {
	    VerifyDialog.showDialog (
	      parent, "Invalid Catalog List", msg, false);
	    return (false);
	}

	// Set global options
	String options = "auto.commit=on";
	// Example result: "auto.commit=on;sandbox=" followed by the string from makeSandboxString;
	// when that string is null, only auto.commit is set.
	s = parent.ctl.makeSandboxString (current, base);
	if (s != null)
	    options += ";sandbox="+s;

	// Build physical database
	File file = new File (path.getText ().trim ()); // get path
	MaintGuiBuild b = new MaintGuiBuild (
	  parent, file, cat, options, override.getState (), db);
        (new Thread (b)).start ();
	b.show ();
	v = b.success;
	if (v) {
	    MaintDatabase db = null;
	    try {
		// If make throws MalformedURLException, db stays null and that null is passed to
		// setDatabase.
		db = parent.ctl.make ("file:"+file);
		db.read ();
	    }
	    catch (MalformedURLException e) { }
	    parent.db.setDatabase (db);
	}
	parent.refreshAll (b);
	b.dispose ();

	return (v);
    }

    /* Toggle settings
     */
    public void itemStateChanged (ItemEvent e) {
	Object obj = e.getSource ();
	if (obj == settings) {
	    // Only a real change of state swaps the source list, rebuilding current from defaultList
	    // when the box is on and from base when it is off.
	    if (settings.getState () != defaulted) {
		defaulted = !defaulted;
		current = parent.ctl.parseSandboxString (
		  defaulted ? defaultList : base, null);
	    }
	}
    }

    /* Handle events
     */
    public void textValueChanged (TextEvent e) {
	TextField tf = (TextField)e.getSource ();
	if (tf == path)
	    startBuild.setEnabled (
	      path.getText ().trim ().length () > 0  &&  catalogSet);

	else if (tf.getText ().trim ().length () > 0) {
	    if (!catalogSet)
		enableStart ();
	}

	else if (catalogSet)
	    enableStart ();
    }
}
