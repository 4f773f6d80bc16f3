/*
 * Runs a settings dialog for one database: its name, backup journal path, a new id, unlock, force
 * active, the options dialog, and optional journal-log or catalog-list panels. `refresh` fetches
 * the catalog list, log sets and options once, under `lockSourceDatabase`, then enables each
 * button from the database's state bits, id and lock. `apply` checks the name and path, writes a
 * new state string when the path changed, stores the name, and refreshes the parent only when
 * something changed. The Set Id and Force Active buttons write a state string themselves through
 * `writeGen`, then pass the database back to the shared handle and the parent window.
 */
import COM.RalbeTo.Dbcp.Adm.Win.ListComponent;
import COM.RalbeTo.Dbcp.Adm.Win.VerifyDialog;

import java.awt.Button;
import java.awt.Font;
import java.awt.Label;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

class MaintGuiSettings extends MaintGuiDatabaseDialog implements ActionListener, TextListener {
	/**
	 * `BASE_HEIGHT` is the dialog height with no panel shown; `LIST_HEIGHT` is the taller size
	 * used while the log or catalog panel occupies grid row 6.
	 */
	public static final int WIDTH = 470;
	public static final int BASE_HEIGHT = 430;
	public static final int LIST_HEIGHT = 542;
	public static final String SHOW_LOG = "Show Journal Log";
	public static final String HIDE_LOG = "Hide Journal Log";
	public static final String SHOW_LIST = "Show Catalog List";
	public static final String HIDE_LIST = "Hide Catalog List";
	protected Button setId, unlock, active, options, log, list, ok, cancel, apply;
	protected TextField name;
	protected Label pathLabel;
	protected TextField path;
	/**
	 * Each panel is non-null only while shown. Showing one hides the other, because both use the
	 * same grid row.
	 */
	protected ListComponent showLog = null;
	protected ListComponent showList = null;
	protected Vector logSets = null;
	protected Vector catalogList = null;
	/**
	 * Set before the first lock attempt, so the catalog list, log sets and options are fetched at
	 * most once, even when that attempt fails.
	 */
	protected boolean lockedRetrieve = false;
	protected Properties dbOptions;

	public MaintGuiSettings(MaintGui p, MaintDatabase database) {
		super(p, database, "Database Settings", 3);

		setId = new Button("Set Id");
		setId.addActionListener(this);
		add(setId, 0, 1, 1, 1);
		unlock = new Button("Unlock Database");
		unlock.addActionListener(this);
		add(unlock, 1, 1, 1, 1);
		active = new Button("Force Active");
		active.addActionListener(this);
		add(active, 2, 1, 1, 1);
		constraints.anchor = constraints.WEST;
		Label lab = new Label("Name:");
		lab.setBackground(SystemColor.control);
		lab.setFont(MaintGuiDialog.BOLD_FONT);
		// Name editing is offered only for databases with a number above zero, matching the name
		// checks in `apply` and `enableApply`.
		lab.setEnabled(database.getNumber() > 0);
		add(lab, 0, 2, 1, 1);
		name = new TextField(15);
		name.setText(database.getName());
		name.setEnabled(database.getNumber() > 0);
		name.addTextListener(this);
		name.addKeyListener(this);
		add(name, 1, 2, 1, 1);
		options = new Button("Database Options");
		options.addActionListener(this);
		add(options, 2, 2, 1, 1);
		pathLabel = new Label("Backup Journal Path:");
		pathLabel.setBackground(SystemColor.control);
		pathLabel.setFont(MaintGuiDialog.BOLD_FONT);
		add(pathLabel, 0, 3, 1, 1);
		path = new TextField(30);
		path.setText(database.getJournalForward());
		path.addTextListener(this);
		path.addKeyListener(this);
		add(path, 1, 3, 2, 1);
		constraints.anchor = constraints.EAST;
		list = new Button(SHOW_LIST);
		list.addActionListener(this);
		add(list, 0, 4, 1, 1);
		constraints.anchor = constraints.CENTER;
		log = new Button(SHOW_LOG);
		log.addActionListener(this);
		add(log, 1, 4, 3, 1);
		ok = new Button("Ok");
		ok.addActionListener(this);
		ok.addKeyListener(this);
		add(ok, 0, 5, 1, 1);
		cancel = new Button("Cancel");
		cancel.addActionListener(this);
		cancel.addKeyListener(this);
		add(cancel, 1, 5, 1, 1);
		apply = new Button("Apply");
		apply.addActionListener(this);
		apply.setEnabled(false);
		apply.addKeyListener(this);
		add(apply, 2, 5, 1, 1);

		Point pt = parent.getLocation();

		setLocation(pt.x + 50, pt.y);
		setSize(WIDTH, BASE_HEIGHT);

		refresh();
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == ok) {
			if (apply()) setVisible(false);
		} else if (source == cancel) {
			setVisible(false);
		} else if (source == apply) {
			if (apply()) db.refresh();
			enableApply();
		} else if (source == setId) {
			parent.setWaitCursor(this, true);

			MaintDatabase database = db.getDatabase();

			// The new id is milliseconds × 1000 plus the URL hash modulo 1000, which may be
			// negative. For example, 5 ms and a hash of 123456 give 5000 + 456 = 5456. Set Id
			// writes mode 1, the next generation and copy 1, and keeps the current journal path.
			if (database.writeGen(parent.ctl.makeStateString(
					System.currentTimeMillis() * 1000 + database.getURL().hashCode() % 1000,
					1,
					database.getGen() + 1,
					1L,
					database.getJournalForward())
					)) {
				// `refresh` enables Set Id only while the id is 0, so after a successful write the
				// button stays off.
				setId.setEnabled(false);
			} else {
				VerifyDialog.showDialog(parent, "Write Failure", "Unable Set Id for Database", false);
			}
			// The handle and parent are updated even when the write failed, so both show whatever
			// state the database now holds.
			db.setDatabase(database);
			parent.refresh(database);

			parent.setWaitCursor(this, false);
		} else if (source == active) {
			parent.setWaitCursor(this, true);

			MaintDatabase database = db.getDatabase();
			long id = database.getId();

			// the low four bits of the state hold the database mode
			if ((database.getState() & 0xf) != 1) {
				// A database already in mode 1 keeps its id. Any other mode gets a fresh id built
				// the same way as in Set Id.
				id = System.currentTimeMillis() * 1000 + database.getURL().hashCode() % 1000;
			}
			if (database.writeGen(parent.ctl.makeStateString(id,
					1,
					database.getGen() + 1,
					1L,
					database.getJournalForward())
					)) {
				active.setEnabled(false);
			} else {
				VerifyDialog.showDialog(parent, "Write Failure", "Unable Force Active for Database", false);
			}
			db.setDatabase(database);
			parent.refresh(database);

			parent.setWaitCursor(this, false);
		} else if (source == unlock) {
			parent.setWaitCursor(this, true);

			MaintDatabase database = db.getDatabase();

			if (database.clearLock()) {
				db.setDatabase(database);
				parent.refresh(database);
				refresh();
			} else {
				VerifyDialog.showDialog(parent, "Unlock Failure", "Unable to Unlock Database", false);
			}
			parent.setWaitCursor(this, false);
		} else if (source == log) {
			// Toggles the log panel. When the log is already shown, it is removed and the dialog
			// shrinks; otherwise the catalog panel is removed first and the log takes row 6 across
			// three columns at the taller size.
			if (hideLog()) {
				setSize(WIDTH, BASE_HEIGHT);
				validate();
			} else {
				hideList();
				showLog = new ListComponent(logSets, "Journal Log", parent.ctl.toLogHeading());
				constraints.fill = constraints.BOTH;
				constraints.anchor = constraints.WEST;
				showLog.setFont(new Font("Monospaced", Font.PLAIN, 12));
				add(showLog, 0, 6, 3, 1);
				setSize(WIDTH, LIST_HEIGHT);
				validate();
				log.setLabel(HIDE_LOG);
			}
		} else if (source == list) {
			if (hideList()) {
				setSize(WIDTH, BASE_HEIGHT);
				validate();
			} else {
				hideLog();
				showList = new ListComponent(catalogList, "Logical Catalogs", null);
				constraints.fill = constraints.BOTH;
				constraints.anchor = constraints.WEST;
				showList.setFont(new Font("Monospaced", Font.PLAIN, 12));
				add(showList, 0, 6, 3, 1);
				setSize(WIDTH, LIST_HEIGHT);
				validate();
				list.setLabel(HIDE_LIST);
			}
		} else if (source == options) {
			// The options dialog's return value replaces `dbOptions`.
			dbOptions = MaintGuiOptionsDialog.show(parent, dbOptions, db.getDatabase());
		}
	}

	/**
	 * Returns true when nothing failed, whether or not anything changed. The name is checked
	 * first, and a bad name stops the journal write. A path equal to the stored one, after
	 * canonical conversion, is not rewritten. An empty path is accepted and written. A non-empty
	 * path must be an existing directory.
	 */
	protected boolean apply() {
		String error = null, title = null;
		String journalForward = null;
		String n = name.getText().trim();
		MaintDatabase database = db.getDatabase();
		boolean updated = false;
		// Unnumbered databases skip the name check (err stays 0). `checkName` signals the two
		// kinds of bad name by a positive or negative result.
		int err = (database.getNumber() > 0)? parent.ctl.checkName(n) : 0;

		if (err != 0) {
			title = "Invalid name for Database";
			error = (err > 0)? "Database name must not be a modifier or start with modifier and space" : "Database name must not contain '/' or ':'";
		} else {
			journalForward = path.getText().trim();

			if (journalForward.length() > 0) {
				try {
					// When canonical conversion fails, the trimmed text is kept and then checked
					// as a directory as it stands.
					journalForward = new File(journalForward).getCanonicalPath();
				} catch (IOException ioe) {}
			}
			if (journalForward.equals(database.getJournalForward())) {
				journalForward = null;
			} else {
				if (journalForward.length() > 0 && !new File(journalForward).isDirectory()) {
					error = "Backup Journal Path is not a valid directory";
					title = "Invalid Backup Journal Path";
					journalForward = null;
				}
			}
		}

		if (journalForward != null) {
			// Only the journal path changes; the id, state, generation and copy are written back
			// unchanged.
			if (database.writeGen(parent.ctl.makeStateString(database.getId(), database.getState(), database.getGen(), database.getCopy(), journalForward))) {
				updated = true;
			} else {
				error = "Failure to update Database";
				title = "Update Failure";
			}
		}

		if (error == null) {
			if (database.getNumber() > 0) {
				// An empty name is stored as null, so `""` and no name count as the same when
				// deciding whether anything changed.
				if (n.equals("")) n = null;
				if (!updated) updated = (n == null)? (database.getName() != null) : !n.equals(database.getName());
				database.setName(n);
			}
			// The parent is refreshed only when the path was written or the name actually changed.
			if (updated) parent.refresh(database);
		} else {
			VerifyDialog.showDialog(parent, title, error, false);
		}
		return error == null;
	}

	/**
	 * Enables Apply when the name differs from the stored one (empty matches a null name) or when
	 * the raw path text differs from the stored path. The path test uses the text as typed, so
	 * `apply` may still find the canonical path unchanged and write nothing.
	 */
	protected void enableApply() {
		String n = name.getText().trim();
		MaintDatabase database = db.getDatabase();
		boolean e = false;

		if (!e) {
			if (database.getNumber() > 0) {
				e = (n.equals(""))? (database.getName() != null) : !n.equals(database.getName());
			}
		}
		if (!e) {
			e = !path.getText().trim().equals(database.getJournalForward());
		}
		apply.setEnabled(e);
	}

	/**
	 * Gives the same result as `apply`, so this key hook saves the settings as Apply does.
	 */
	protected boolean enterKey(Object source) {
		return apply();
	}

	/**
	 * Removes the catalog panel if present and reports whether it was shown, which tells the
	 * toggle in `actionPerformed` whether to shrink or to show.
	 */
	protected boolean hideList() {
		boolean hidden = (showList != null);

		if (hidden) {
			remove(showList);
			showList = null;
			list.setLabel(SHOW_LIST);
		}
		return hidden;
	}

	protected boolean hideLog() {
		boolean hidden = (showLog != null);

		if (hidden) {
			remove(showLog);
			showLog = null;
			log.setLabel(SHOW_LOG);
		}
		return hidden;
	}

	/**
	 * Updates the enabled state of every control from the current database and loads the one-time
	 * data. Mode is the state's low four bits, and mode 5 makes the database not settable here.
	 * For example, state 0x11 has mode 1 with bits in 0xf0 set, so Force Active stays enabled,
	 * while state 0x01 disables it.
	 */
	protected void refresh() {
		MaintDatabase database = db.getDatabase();
		int state = database.getState();
		// the low four bits of the state hold the database mode
		int mode = state & 0xf;
		boolean settable = database.isSettable() && mode != 5;
		boolean locked = !database.getLocked().equals("");

		if (!lockedRetrieve && !locked) { // retrieve database info once
			lockedRetrieve = true;

			// The catalog list, log sets and options are read only while the source lock is held,
			// and the lock is released right after.
			if (parent.ctl.lockSourceDatabase(database)) {
				String list = database.getCatalogList();

				if (list != null) {
					catalogList = new Vector();
					int split;
					String c;

					// Splits on ';' and keeps empty pieces. For example, "a;b" gives "a" and "b",
					// "a;" gives "a" and "", and text without ';' gives one entry.
					do {
						split = list.indexOf(';');

						if (split < 0) {
							c = list;
						} else {
							c = list.substring(0, split);
							list = list.substring(split + 1);
						}
						catalogList.addElement(c);
					} while (split >= 0);
				}

				Enumeration logsSets = database.logSets();

				if (logsSets != null) {
					logSets = new Vector();

					while (logsSets.hasMoreElements()) {
						logSets.addElement(logsSets.nextElement());
					}
				}

				dbOptions = database.getOptions();
				parent.ctl.unlockSourceDatabase();
			}
		}
		// Each button is enabled only when its data was loaded; a failed or skipped load leaves it
		// off.
		list.setEnabled(catalogList != null);
		log.setEnabled(logSets != null);
		options.setEnabled(dbOptions != null);
		// The path is editable only when the database is settable and unlocked, and bit 0x4000 of
		// the state is clear.
		boolean pathEnabled = settable && !locked && (state & 0x4000) == 0;
		setId.setEnabled((settable) && database.getId() == 0L && !locked);
		// Unlock is offered only when the lock is held under `MaintDatabase.MAINT_CONTROL`, not
		// for any other lock holder.
		unlock.setEnabled((settable) && database.getLocked().equals(MaintDatabase.MAINT_CONTROL));
		active.setEnabled((settable) && !locked && (mode != 1 || (state & 0xf0) != 0));
		pathLabel.setEnabled(pathEnabled);
		path.setEnabled(pathEnabled);
	}

	/**
	 * Any edit to the name or path re-evaluates Apply.
	 */
	public void textValueChanged(TextEvent te) {
		enableApply();
	}
}
