import COM.RalbeTo.Dbcp.Adm.Win.ListComponent;
import COM.RalbeTo.Dbcp.Adm.Win.ListEvent;
import COM.RalbeTo.Dbcp.Adm.Win.ListListener;
import COM.RalbeTo.Dbcp.Adm.Win.VerifyDialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * MaintGui is a Java/AWT-based Graphical-User-Interface (GUI).  It provides a user-friendly
 * 'point and click' interface to FirstSQL/J database management functions.
 */

public class MaintGui extends Frame implements ActionListener, KeyListener, ListListener, TextListener {
	/**
	 * The fixed width font to use
	 */
	public static final String FIXED_FONT = "Monospaced";

	/**
	 * The controller
	 */
	protected MaintCtl ctl = null;

	/**
	 * The GridBagConstraints to use for GridBagLayout
	 */
	protected GridBagConstraints constraints;

	/**
	 * The ListComponent with the list of database(s)
	 */
	protected ListComponent databaseList;

	/**
	 * true until the first time paint() is called
	 */
	protected boolean firstTime = true;

	/**
	 * The MaintGuiDatabase which displays info about a database
	 */
	protected MaintGuiDatabase db;

	/**
	 * The MaintGuiDatabaseSelect for Copy - left
	 */
	protected MaintGuiDatabaseSelect copyLeft;

	/**
	 * The MaintGuiDatabaseSelect for Copy - right
	 */
	protected MaintGuiDatabaseSelect copyRight;

	/**
	 * The MaintGuiDatabaseSelect for Backup - left
	 */
	protected MaintGuiDatabaseSelect backupLeft;

	/**
	 * The MaintGuiDatabaseSelect for Backup - right
	 */
	protected MaintGuiDatabaseSelect backupRight;

	/**
	 * The MaintGuiDatabaseSelect for Restore - left
	 */
	protected MaintGuiDatabaseSelect restoreLeft;

	/**
	 * The MaintGuiDatabaseSelect for Restore - right
	 */
	protected MaintGuiDatabaseSelect restoreRight;

	/**
	 * The Settings button
	 */
	protected Button settings;

	/**
	 * The Add button
	 */
	protected Button add;

	/**
	 * The Drop button
	 */
	protected Button drop;

	/**
	 * The Copy button
	 */
	protected Button copy;

	/**
	 * The Build button
	 */
	protected Button build;

	/**
	 * The Backup button
	 */
	protected Button backup;

	/**
	 * The Restore button
	 */
	protected Button restore;

	/**
	 * The Exit button
	 */
	protected Button exit;

	/**
	 * The View button (used to view any database by entering its URL)
	 */
	protected Button view;

	/**
	 * The Refresh button (refreshes info for all databases)
	 */
	protected Button refresh;

	/**
	 * The TextField for entering a Database URL
	 */
	protected TextField viewURL;

	/**
	 * The Panel used to contain the CardLayout for displaying and switching between panels
	 */
	protected Panel cardPanel = new Panel();

	/**
	 * The CardLayout to use to display panels
	 */
	protected CardLayout cardLayout = new CardLayout();

	/**
	 * The CheckboxGroup used to select the To or From direction
	 */
	protected CheckboxGroup toFrom = new CheckboxGroup();

	/**
	 * The Copy Override Checkbox
	 */
	protected Checkbox copyOverride;

	/**
	 * The Backup Override Checkbox
	 */
	protected Checkbox backupOverride;

	/**
	 * The Backup Online Checkbox
	 */
	protected Checkbox backupOnline;

	/**
	 * The Restore Override Checkbox
	 */
	protected Checkbox restoreOverride;

	/**
	 * The To Checkbox
	 */
	protected Checkbox to;

	/**
	 * The From Checkbox
	 */
	protected Checkbox from;

	/**
	 * The Choice for selecting the destination Database type
	 */
	protected Choice type = new Choice();

	/**
	 * The Start Copy button
	 */
	protected Button copyStart;

	/**
	 * The Cancel Copy button
	 */
	protected Button copyCancel;

	/**
	 * The Start Backup button
	 */
	protected Button backupStart;

	/**
	 * The Cancel Backup button
	 */
	protected Button backupCancel;

	/**
	 * The Start Restore button
	 */
	protected Button restoreStart;

	/**
	 * The Cancel Restore button
	 */
	protected Button restoreCancel;

	/**
	 * true if the Override checkboxes are initially set
	 */
	protected boolean autoOverride;

	/**
	 * true if the Online Journal checkbox is initially set
	 */
	protected boolean autoOnline;

	/**
	 * The Frame Title
	 */
	public static final String TITLE = "FirstSQL/J MaintGui Utility 2.70   Physical Database Maintenance";

	/**
	 * Constructs a MaintGui Frame.
	 * <p>
	 * @param args array of String argument(s) - ignored
	 */

	public MaintGui (String[] args) {
		// Initialize ctl
		ctl = MaintInit.init();
		// shutdown() ends the VM with System.exit, so execution never gets past here with a null
		// ctl. Because ctl is still null, nothing is saved.
		if (ctl == null) {
			System.err.println("****Fatal: unable to access FirstSQL/J Engine classes (could be wrong version)");
			shutdown();
		}
		ctl.init("MaintGui 2.70");
		autoOverride = ctl.isYes("auto.override", false);
		autoOnline = ctl.isYes("auto.online", false);
		// Window bounds come from the settings saved by shutdown(). The defaults are x=5, y=15,
		// 794x500.
		Rectangle r = new Rectangle (ctl.getInt("bounds.x", 5),ctl.getInt("bounds.y", 15), ctl.getInt("bounds.width",794),ctl.getInt("bounds.height",500));
		ctl.setOut(new PrintWriter(System.out, true));
		ctl.setLineSize(100);

		// Setup Frame layout
		addWindowListener (new MaintGuiCloser(this));
		setTitle (TITLE);
		setLayout (new GridBagLayout());
		constraints = new GridBagConstraints ();
		// These constraints are shared by both add() helpers. Each call overwrites the grid cell,
		// but weight, anchor and fill carry over to later calls.
		constraints.weightx = 100d;
		constraints.weighty = 100d;
		constraints.anchor = GridBagConstraints.CENTER;
		// BOTH lets the database list grow with the frame.
		constraints.fill = GridBagConstraints.BOTH;

		// Database list
		databaseList = new ListComponent(new Vector(),"Current Databases",ctl.toHeading());
		databaseList.setFont(new Font (FIXED_FONT, Font.PLAIN, 12));
		Enumeration e = ctl.databases();
		while (e.hasMoreElements()) databaseList.appendLine(e.nextElement());
		databaseList.addListListener (this);
		add (databaseList,0,0,1,1);
		// Everything added after the list keeps its preferred size instead of stretching.
		constraints.fill = GridBagConstraints.NONE;

        // Setup the cards (each represents a panel with info + buttons)
        cardPanel.setLayout (cardLayout);
		Panel card, left, panel, bottom;
		MaintGuiPanel grid;
		Font bold = new Font ("SansSerif", Font.BOLD, 12);

		// Main
		card = new Panel ();
		card.setLayout (new GridLayout(1,2,5,5));
		panel = new Panel ();
		panel.setLayout (new BorderLayout(5,5));
		left = new Panel ();
		left.setLayout (new BorderLayout(5,5));
		Label label = new Label ("Selected Database");
		label.setFont (bold);
		left.add (label, BorderLayout.WEST);
		settings = new Button ("Settings");
        settings.addActionListener (this);
		left.add (settings, BorderLayout.EAST);
		bottom = new Panel ();
		view = new Button ("Enter URL");
		view.setEnabled (false);
        view.addActionListener (this);
		bottom.add (view);
		viewURL = new TextField (30);
        viewURL.addTextListener (this);
		viewURL.addKeyListener (this);
		bottom.add (viewURL);
		left.add (bottom, BorderLayout.SOUTH);
		panel.add (left, BorderLayout.NORTH);
		db = new MaintGuiDatabase (ctl, 2);
		panel.add (db, BorderLayout.CENTER);
        bottom = new Panel();
		refresh = new Button ("Refresh Info for All Databases");
        refresh.addActionListener (this);
		bottom.add (refresh);
        panel.add (bottom, BorderLayout.SOUTH);
		card.add (panel);
		panel = new Panel ();
		panel.setLayout (new GridBagLayout());
		left = new Panel ();
		left.setLayout (new GridLayout(7,1,0,12));
		add = new Button ("Add Database to List");
		add.addActionListener (this);
		left.add (add);
		drop = new Button ("Drop Database from List");
		drop.addActionListener (this);
		left.add (drop);
		copy = new Button ("Copy Database");
		copy.addActionListener (this);
		left.add (copy);
		backup = new Button ("Backup Database");
		backup.addActionListener (this);
		left.add (backup);
		restore = new Button ("Restore Database");
		restore.addActionListener (this);
		left.add (restore);
		build = new Button ("Build New Database");
        build.addActionListener (this);
		left.add (build);
		exit = new Button ("Exit MaintGui");
		exit.addActionListener (this);
		left.add (exit);
		// The Frame's shared constraints are used here (fill NONE) to place the button column
		// inside this panel.
		add (panel,left,0,0,1,1);
		card.add (panel);
		cardPanel.add (card, "Main");

		// Copy
		grid = new MaintGuiPanel ();
		label = new Label ("Copy Database");
		label.setFont (bold);
		grid.add (label,0,0,2,1);
		copyOverride = new Checkbox ("Override");
		copyOverride.setState (autoOverride);
		grid.constraints.anchor = GridBagConstraints.CENTER;
		grid.add (copyOverride,2,0,2,1);
		grid.constraints.anchor = GridBagConstraints.WEST;
		copyLeft = new MaintGuiDatabaseSelect (this, "Copy", 2);
		grid.add (copyLeft,0,1,4,1);
		grid.constraints.anchor = GridBagConstraints.CENTER;
		// To and From share toFrom, so exactly one is selected, and To is the default.
		to = new Checkbox("To",toFrom,true);
		grid.add (to,4,0,1,1);
		from = new Checkbox ("From",toFrom,false);
		grid.add (from,5,0,1,1);
		// The blank first item lets type.select("") mean "no type chosen". The other items must
		// stay the capitalized forms returned by modifierName(), so select() can match them.
		type.add ("");
		type.add ("Image");
        // Standby and Replica are offered only when ctl.getMode() is 1.
        if (ctl.getMode() == 1) {
        	type.add ("Standby");
        	type.add ("Replica");
        }
        type.add ("Backup");
        type.add ("Readonly");
		grid.constraints.anchor = GridBagConstraints.CENTER;
		grid.add (type,6,0,2,1);
		grid.constraints.anchor = GridBagConstraints.WEST;
		copyRight = new MaintGuiDatabaseSelect (this, "Copy", 2);
		grid.add (copyRight,4,1,4,1);
		grid.constraints.anchor = GridBagConstraints.CENTER;
		copyStart = new Button ("Start Copy");
        copyStart.addActionListener (this);
		grid.add (copyStart,0,2,4,1);
		copyCancel = new Button ("Cancel Copy");
        copyCancel.addActionListener (this);
		grid.add (copyCancel,4,2,4,1);
		cardPanel.add (grid, "Copy");

		// Backup
		grid = new MaintGuiPanel ();
		label = new Label ("Backup Database");
		label.setFont (bold);
		grid.add (label,0,0,2,1);
		backupOverride = new Checkbox ("Override");
		backupOverride.setState (autoOverride);
		grid.constraints.anchor = GridBagConstraints.CENTER;
		grid.add (backupOverride,2,0,2,1);
		grid.constraints.anchor = GridBagConstraints.WEST;
		backupLeft = new MaintGuiDatabaseSelect (this, "Backup", 2);
		grid.add (backupLeft,0,1,4,1);
		label = new Label ("To");
		label.setFont (bold);
		grid.add (label,4,0,2,1);
		backupOnline = new Checkbox ("Online Journal");
		backupOnline.setState (autoOnline);
		grid.constraints.anchor = GridBagConstraints.CENTER;
		grid.add (backupOnline,6,0,2,1);
		grid.constraints.anchor = GridBagConstraints.WEST;
		backupRight = new MaintGuiDatabaseSelect (this, "Backup", 2);
		grid.add (backupRight,4,1,4,1);
		grid.constraints.anchor = GridBagConstraints.CENTER;
		backupStart = new Button ("Start Backup");
        backupStart.addActionListener (this);
		grid.add (backupStart,0,2,4,1);
		backupCancel = new Button ("Cancel Backup");
        backupCancel.addActionListener (this);
		grid.add (backupCancel,4,2,4,1);
		cardPanel.add (grid, "Backup");

		// Restore
		grid = new MaintGuiPanel ();
		label = new Label ("Restore Database");
		label.setFont (bold);
		grid.add (label,0,0,2,1);
		restoreOverride = new Checkbox ("Override");
		restoreOverride.setState (autoOverride);
		grid.constraints.anchor = GridBagConstraints.CENTER;
		grid.add (restoreOverride,2,0,2,1);
		grid.constraints.anchor = GridBagConstraints.WEST;
		restoreLeft = new MaintGuiDatabaseSelect (this, "Restore", 2);
		grid.add (restoreLeft,0,1,4,1);
		label = new Label ("From");
		label.setFont (bold);
		grid.add (label,4,0,2,1);
		restoreRight = new MaintGuiDatabaseSelect (this, "Restore", 2);
		grid.add (restoreRight,4,1,4,1);
		grid.constraints.anchor = GridBagConstraints.CENTER;
		restoreStart = new Button ("Start Restore");
        restoreStart.addActionListener (this);
		grid.add (restoreStart,0,2,4,1);
		restoreCancel = new Button ("Cancel Restore");
        restoreCancel.addActionListener (this);
		grid.add (restoreCancel,4,2,4,1);
		cardPanel.add (grid, "Restore");
		add (cardPanel,0,1,1,1);

		// Finally, position frame and initialize selected Database (if any)
		setLocation(r.x,r.y);
		setSize (r.width,r.height);
		// Nothing may be selected yet. setDatabase(null) then disables Settings and Drop.
		setDatabase ((MaintDatabase)databaseList.getSelected());
	}

	/**
	 * Invoked when a Button is pressed
	 * <p>
	 * @param ev the ActionEvent
	 */
	public void actionPerformed (ActionEvent ev) {
		Object s = ev.getSource();
		if (s == exit) 						shutdown ();
		else if (s == copy) {
			// Each time the Copy card opens, it is reset to the current database on the left, an
			// empty right side, the default options, To and a blank type.
			copyLeft.setDatabase(db.getDatabase());
			copyRight.setDatabase(null);
			copyStart.setEnabled(false);
			copyOverride.setState(autoOverride);
			toFrom.setSelectedCheckbox(to);
			type.select("");
			cardLayout.show (cardPanel, "Copy");
			copyCancel.requestFocus();
		}
		else if (s == backup) {
			backupLeft.setDatabase(db.getDatabase());
			backupRight.setDatabase(null);
			backupStart.setEnabled(false);
			backupOverride.setState(autoOverride);
			backupOnline.setState(autoOnline);
			cardLayout.show (cardPanel, "Backup");
			backupCancel.requestFocus();
		}
		else if (s == restore) {
			restoreLeft.setDatabase(db.getDatabase());
			restoreRight.setDatabase(null);
			restoreOverride.setState(autoOverride);
			restoreStart.setEnabled(false);
			cardLayout.show (cardPanel, "Restore");
			restoreCancel.requestFocus();
		} else if (s == view) view(s);
		else if (s == add) {
			Dialog dialog = new MaintGuiAddDialog (this, db.getDatabase());
			dialog.show ();
			dialog.dispose ();
		} else if (s == drop) {
			Dialog dialog = new MaintGuiDropDialog (this, db.getDatabase());
			dialog.show ();
			dialog.dispose ();
		} else if (s == settings) {
			Dialog dialog = new MaintGuiSettings (this, db.getDatabase());
			dialog.show ();
			dialog.dispose ();
		} else if ((s == copyCancel) || (s == backupCancel) || (s == restoreCancel)) cardLayout.show (cardPanel, "Main");
		else if (pickDatabase(copyLeft,s)) ;
		else if (pickDatabase(backupLeft,s)) ;
		else if (pickDatabase(backupRight,s)) ;
		else if (pickDatabase(restoreLeft,s)) ;
		else if (pickDatabase(restoreRight,s)) ;
		else if (pickDatabase(copyRight,s)) {
			MaintDatabase right = copyRight.getDatabase().getDatabase();
			String nextType = "";
			if (right != null) {
				if (!right.isValid()) {
					if (toFrom.getSelectedCheckbox() == from) toFrom.setSelectedCheckbox(to);
				}
				// Only the low 4 bits of the state select the next modifier. An unmapped state
				// (negative result) falls back to modifier 3.
				int nextModifier = ctl.stateToModifier(right.getState() & 0xf);
				if (nextModifier < 0) nextModifier = 3;
				nextType = modifierName(nextModifier);
			}
			type.select(nextType);
		}
		else if (s == copyStart) {
			// Choice items are capitalized, while ctl's modifier names are lower case.
			int nextModifier = ctl.findModifier(type.getSelectedItem().toLowerCase());
			// To copies left into right. From swaps the arguments so the right side is the source,
			// with inOrder false.
			if (toFrom.getSelectedCheckbox() == to) copy(copyLeft, copyRight, nextModifier, true, copyOverride.getState(), false);
			else copy(copyRight, copyLeft, nextModifier, false, copyOverride.getState(), false);
		} else if (s == backupStart) copy(backupLeft, backupRight, 2, true, backupOverride.getState(),backupOnline.getState());
		else if (s == restoreStart) copy(restoreRight, restoreLeft, 2, false,restoreOverride.getState(), true);
		else if (s == refresh) refreshAll(s);
		else if (s == build) build();
	}

	/**
	 * Adds a component to container using Gridbag
	 * @param component Component to be added on container
	 * @param x column in the grid
	 * @param y row in the grid
	 * @param w number of columns spanned
	 * @param h number of rows spanned
	 */
	protected void add (Component component, int x, int y, int w, int h) {
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = w;
		constraints.gridheight = h;
		add (component, constraints);
	}

	/**
	 * Adds a component to specified container using Gridbag
	 * @param container Container to be added on
	 * @param component Component to be added on the container
	 * @param x column in the grid
	 * @param y row in the grid
	 * @param w number of columns spanned
	 * @param h number of rows spanned
	 */
	protected void add (Container container, Component component, int x, int y, int w, int h) {
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = w;
		constraints.gridheight = h;
		container.add (component, constraints);
	}

	/**
	 * User wants to build a new Database
	 */
	protected void build () {
		Dialog dialog = new MaintGuiBuildDialog (this, (db != null) ? db.getDatabase() : null);
		dialog.show ();
		dialog.dispose ();
	}

	/**
	 * Starts a Copy/Backup/Restore - a MaintGuiCopy dialog is shown while the work runs in its own thread.
	 * 
	 * @param left MaintGuiDatabaseSelect of the source
	 * @param right MaintGuiDatabaseSelect of the destination
	 * @param nextModifier modifier to use
	 * @param inOrder true if the direction is To, false if From
	 * @param forceOverride true if to use the override option
	 * @param checkOnline true if to use the online journal option
	 */
	protected void copy (MaintGuiDatabaseSelect left, MaintGuiDatabaseSelect right, int nextModifier, boolean inOrder, boolean forceOverride, boolean checkOnline) {
		// Either side may be null here; refresh() below ignores null.
		MaintDatabase from = left.getDatabase().getDatabase();
		MaintDatabase to = right.getDatabase().getDatabase();
		MaintGuiCopy dialog = new MaintGuiCopy (this, from, to, nextModifier, inOrder, forceOverride, checkOnline);
		// The worker thread is started before show(), so the work runs while the dialog is up.
		// dialog.success is only read after show() returns.
		new Thread (dialog).start ();
		dialog.show();
		refresh (from);
		refresh (to);
		dialog.dispose ();
		// On success the Main card returns. On failure the card stays open and both selects are
		// refreshed to show the current state.
		if (dialog.success) cardLayout.show (cardPanel, "Main");
        else {
        	left.refresh();
        	right.refresh();
        }
	}

	/**
	 * Enable/disable Copy/Backup/Restore Start buttons as appropriate, that is, are both sides present and not equal
	 */
	protected void enableStartCopy () {
		// All three Start buttons are recomputed whichever select changed. A Start button is
		// enabled only when both sides are set and differ, so a database is never copied onto
		// itself.
		MaintDatabase left = copyLeft.getDatabase().getDatabase();
		MaintDatabase right = copyRight.getDatabase().getDatabase();
		copyStart.setEnabled((left != null) && (right != null) && !left.equals(right));
		left = backupLeft.getDatabase().getDatabase();
		right = backupRight.getDatabase().getDatabase();
		backupStart.setEnabled((left != null) && (right != null) && !left.equals(right));
		left = restoreLeft.getDatabase().getDatabase();
		right = restoreRight.getDatabase().getDatabase();
		restoreStart.setEnabled((left != null) && (right != null) && !left.equals(right));
	}

	/**
	 * Enable View button as appropriate
	 */
	protected void enableView () {
		// Whitespace-only input does not count as a URL.
		view.setEnabled(viewURL.getText().trim().length() > 0);
	}

	/**
	 * Invoked on key pressed
	 * @param ev the KeyEvent
	 */

	public void keyPressed (KeyEvent ev) {
	}

	/**
	 * Invoked on key released
	 * @param ev the KeyEvent
	 */

	public void keyReleased (KeyEvent ev) {
		if (ev.getSource()==viewURL) {
			// Enter acts like the View button, but only while View is enabled, that is, while the
			// URL text is not blank.
			if (view.isEnabled() && (ev.getKeyCode()==KeyEvent.VK_ENTER)) view (viewURL);
		}
	}

	/**
	 * Invoked on key typed
	 * @param ev the KeyEvent
	 */

	public void keyTyped (KeyEvent ev) {
	}

	/**
	 * Invoked when an List item is selected
	 * @param ev the ListEvent
	 */
	public void listChanged (ListEvent ev) {
		setDatabase ((MaintDatabase)ev.getItem());
		// view() disables View after use. Selecting from the list re-enables it if the URL field
		// still has text.
		enableView ();
	}

	/**
	 * Main entry point - creates the Frame and shows it
	 * <p>
	 * @param args array of String argument(s) - ignored
	 */

	public static void main (String[] args) {
		new MaintGui (args).show();
	}

	/**
	 * Returns the modifierName for the modifier (capitalized), overrides MaintCtl.modifierName (non-capitalized)
	 * <p>
	 * @param modifier modifier
	 * <p>
	 * @return name corresponding to modifier
	 */
	public String modifierName (int modifier) {
		String name =  ctl.modifierName (modifier);
		// The name must be non-empty, or substring(0,1) throws. Example: "backup" becomes
		// "Backup".
		return name.substring(0,1).toUpperCase()+name.substring(1);
	}

	/**
	 * Paints the Frame, clearing firstTime on the first call
	 * <p>
	 * @param g the graphics context to paint
	 */
	public void paint (Graphics g) {
		super.paint (g);
		if (firstTime) {
			firstTime = false;
		}
	}

	/**
	 * Pick a Database in response to Pick or Enter button, update MaintGuiDatabase and enable Copy button as appropriate
	 * <p> 
	 * @param select MaintGuiDatabaseSelect
	 * @param source source triggering pick
	 * @return true if pick was from MaintGuiDatabaseSelect
	 */
	protected boolean pickDatabase (MaintGuiDatabaseSelect select, Object source) {
		// Pick copies the list selection, which may be null. Enter opens the enter dialog and
		// counts as handled only if that dialog returns true. Otherwise actionPerformed keeps
		// testing the remaining sources.
		boolean result = select.pick == source;
		if (result) {
			select.setDatabase ((MaintDatabase)databaseList.getSelected());
		}
		else if (select.enter == source) result = MaintGuiEnterDialog.show(select);
		if (result) enableStartCopy();
		return result;
	}

	/**
	 * Refreshes the list line (if in the list) and the display (if currently displayed) for a Database.
	 * 
	 * @param database MaintDatabase to be refreshed
	 */
	public void refresh (MaintDatabase database) {
		if (database != null) {
			// Only databases numbered above 0 have a line in the list. A database numbered 0, such
			// as one opened by URL, only updates the detail display.
			if (database.getNumber() > 0) {
				int indx = databaseList.findObject (database);
				if (indx >= 0) databaseList.changeLine (database, indx);
			}
			if (database.equals(db.getDatabase())) db.refresh();
		}
	}

	/**
	 * Re-reads the list and refreshes all Database(s)
	 */
	public void refreshAll (Object source) {
		setWaitCursor (source, true);
		ctl.refresh ();
		// Only databases already in the list get their lines redrawn. Databases that ctl reports
		// but the list lacks are not appended here.
		Enumeration e = ctl.databases();
		while (e.hasMoreElements()) {
			Object next = e.nextElement();
			int indx = databaseList.findObject (next);
			if (indx >= 0) databaseList.changeLine (next, indx);
		}
		// The displayed database is refreshed even if it is not in the list.
		db.refresh();
		setWaitCursor (source, false);
	}

	/**
	 * Sets selected Database (and appropriate components) on change
	 * <p>
	 * @param database MaintDatabase referencing Database whose status is to be output
	 */
	protected void setDatabase (MaintDatabase database) {
		db.setDatabase (database);
		settings.setEnabled (database != null && database.isValid());
		// Only databases that are in the list (number > 0) can be dropped. Settings requires a
		// valid database.
		drop.setEnabled(database != null && database.getNumber() > 0);
	}

	/**
	 * Sets or resets WaitCursor (for source and frame)
	 * <p>
	 * @param source source object or null
	 * @param on true if to set waitcursor on
	 */
	public void setWaitCursor (Object source, boolean on) {
		Cursor cursor = on ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();
		setCursor (cursor);
		// The frame always gets the cursor. The source gets it only when it is a Component, so
		// null is accepted.
		if (source instanceof Component) ((Component)source).setCursor (cursor);
	}

	/**
	 * Saves the settings and terminates MaintGui with ctl.close()
	 */

	public void shutdown () {
		if (ctl != null) {
			Rectangle r = getBounds ();
			ctl.putInt("bounds.x", r.x);
			ctl.putInt("bounds.y", r.y);
			ctl.putInt("bounds.width", r.width);
			ctl.putInt("bounds.height", r.height);
			// Only "y" is ever written. A flag that is false leaves the stored value unchanged.
			if (autoOverride) ctl.putString("auto.override", "y");
			if (autoOnline) ctl.putString("auto.online", "y");
            ctl.close();
		}
		// This runs even when ctl is null, which is how a failed startup exits.
		System.exit(0);
	}

	/**
	 * Invoked on text value changed
	 * @param ev the TextEvent
	 */

	public void textValueChanged (TextEvent ev) {
		// Same rule as enableView(): the URL must be non-blank.
		if (ev.getSource()==viewURL) view.setEnabled(viewURL.getText().trim().length() > 0);
	}

	/**
	 * Views a Database in response to the View or Enter button, updates MaintGuiDatabase accordingly
	 */
	protected void view (Object source) {
		setWaitCursor (source,true);
		MaintDatabase database;
		try {
			// The text is passed untrimmed.
			database = ctl.make(viewURL.getText());
            database.read();
		} catch (MalformedURLException e) {
			VerifyDialog.showDialog(this,"Invalid URL",e.getMessage(),false);
			// On a malformed URL the error is shown and the selection is cleared, so the detail
			// panel shows no database.
			database = null;
		}
		setDatabase (database);
		// View stays disabled until the URL text changes or the list selection changes.
		view.setEnabled (false);
		setWaitCursor (source,false);
	}
}
