/*
 * Runs a modal dialog for editing a sandbox: a list of packages, each with its own list of allowed
 * classes, derived from a base list through `parent.ctl.deriveSandbox`. The static `show` builds
 * the dialog, blocks until it is hidden, and returns the edited package list only when Change
 * closed it. The left list holds the packages. The right side shows the selected package through
 * the All/Selected radio pair and its class list. Every edit goes through `setPackage` and
 * `setClass`, which keep the enabled state of each control in step with the current selection.
 * Each edit also enables Change, and Reset re-derives the list and discards the edits.
 */
import COM.RalbeTo.Dbcp.Adm.Win.DialogCloser;
import COM.RalbeTo.Dbcp.Adm.Win.ListEvent;
import COM.RalbeTo.Dbcp.Adm.Win.ListListener;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

public class MaintGuiSandboxDialog extends Dialog implements ListListener, ActionListener, TextListener, ItemListener {
	/**
	 * Shared by every call to the local `add` helper, so fill, weighty and insets must be set
	 * before each group of components is added.
	 */
	protected GridBagConstraints constraints;
	protected MaintGuiSandboxList packages;
	protected MaintGuiSandboxList classes;
	protected Label options;
	protected CheckboxGroup allSelected = new CheckboxGroup();
	protected Checkbox all;
	protected Checkbox selected;
	protected Button addPackage;
	protected TextField enterPackage;
	protected Button dropPackage;
	protected Button addClass;
	protected TextField enterClass;
	protected Button dropClass;
	protected Button change;
	protected Button cancel;
	protected Button reset;
	/**
	 * Working copy that the dialog edits. `show` returns it when Change is pressed, and Reset
	 * replaces it.
	 */
	protected Vector packageList;
	/**
	 * Kept so that Reset can derive a fresh default list from it.
	 */
	protected Vector baseList;
	protected MaintGui parent;
	/**
	 * Set only in `actionPerformed` by Change (true) or Cancel (false). `show` reads it after the
	 * modal call returns.
	 */
	protected boolean success;

	public MaintGuiSandboxDialog(MaintGui p, Vector base, String sourceName) {
		// The `true` makes the dialog modal, which is what lets `show` wait for the user.
		super(p, "Database Object Sandbox Settings for " + sourceName, true);

		parent = p;
		baseList = base;
		packageList = parent.ctl.deriveSandbox(baseList);

		addWindowListener(new DialogCloser(this));

		setLayout(new GridBagLayout());
		constraints = new GridBagConstraints();
		constraints.insets.left = constraints.insets.right = 5;
		constraints.insets.top = constraints.insets.bottom = 5;
		constraints.weighty = 10;
		constraints.anchor = constraints.NORTHWEST;
		constraints.fill = constraints.NONE;
		Font f0 = new Font("SansSerif", Font.PLAIN, 12);
		Font f1 = new Font("SansSerif", Font.BOLD, 12);

		// Both lists fill their cells and take weighty 10, so they absorb spare vertical space
		// while labels and buttons (weighty 0) keep their size.
		constraints.fill = constraints.BOTH;
		packages = new MaintGuiSandboxList(packageList, "Packages");
		packages.overridePreferredSize(new Dimension(200, 300));
		packages.addListListener(this);
		add(packages, 0, 0, 2, 4);
		constraints.weighty = 0;
		constraints.fill = constraints.NONE;
		constraints.insets.bottom = 0;
		constraints.insets.top = 0;
		options = new Label("Options for selected package");
		options.setFont(f1);
		add(options, 2, 0, 2, 1);
		all = new Checkbox("All classes", allSelected, true);
		all.addItemListener(this);
		add(all, 2, 1, 2, 1);
		selected = new Checkbox("Selected classes", allSelected, false);
		selected.addItemListener(this);
		add(selected, 2, 2, 2, 1);
		constraints.fill = constraints.BOTH;
		constraints.weighty = 10;
		constraints.insets.bottom = 5;
		constraints.insets.top = 5;
		// Starts empty and without a header. `setPackage` loads the selected package's classes
		// into it.
		classes = new MaintGuiSandboxList(new Vector(), null);
		classes.overridePreferredSize(new Dimension(150, 100));
		classes.addListListener(this);
		add(classes, 2, 3, 2, 1);
		constraints.fill = constraints.NONE;
		constraints.weighty = 0;
		addPackage = new Button("Add Package");
		addPackage.addActionListener(this);
		add(addPackage, 0, 4, 1, 1);
		// The add buttons stay disabled until `textValueChanged` finds acceptable text in their
		// fields.
		addPackage.setEnabled(false);
		enterPackage = new TextField(16);
		enterPackage.addTextListener(this);
		add(enterPackage, 1, 4, 1, 1);
		dropPackage = new Button("Drop Selected Package");
		dropPackage.addActionListener(this);
		add(dropPackage, 0, 5, 2, 1);
		addClass = new Button("Add Class");
		addClass.addActionListener(this);
		add(addClass, 2, 4, 1, 1);
		addClass.setEnabled(false);
		enterClass = new TextField(16);
		enterClass.addTextListener(this);
		add(enterClass, 3, 4, 1, 1);
		dropClass = new Button("Drop Selected Class");
		dropClass.addActionListener(this);
		add(dropClass, 2, 5, 2, 1);
		change = new Button("Change");
		change.addActionListener(this);
		// Disabled until an edit is made, so an untouched dialog can only be cancelled or reset.
		change.setEnabled(false);
		add(change, 0, 6, 1, 1);
		reset = new Button("Reset to Defaults");
		reset.addActionListener(this);
		add(reset, 1, 6, 1, 1);
		cancel = new Button("Cancel");
		cancel.addActionListener(this);
		add(cancel, 3, 6, 1, 1);

		// Runs last because it sets the state of the checkboxes, class list and buttons, which
		// must all exist by now.
		setPackage((MaintPackage)packages.getSelected());

		setSize(520, 520);
		setLocation(40, 50);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// This local shadows the field. It is copied into `this.success` only on the two buttons
		// that close the dialog.
		boolean success = false;

		if (source == change) {
			success = true;
			this.success = success;
			setVisible(false);
		} else if (source == cancel) {
			this.success = success;
			setVisible(false);
		} else if (source == addPackage) {
			MaintPackage p = new MaintPackage(enterPackage.getText().trim(), true);
			packages.appendLine(p);
			// Highlights the line just appended, which is the last index, so `getSelected` returns
			// the new package when `setPackage` reads it.
			packages.setHighlight(packages.getTotalLines() - 1);
			setPackage(p);
			enterPackage.setText("");
			change.setEnabled(true);
		} else if (source == dropPackage) {
			// Removes the highlighted package by its index, then refreshes the detail side for
			// whatever selection the list holds afterwards.
			packages.removeLine(packages.findObject(packages.getSelected()));
			setPackage((MaintPackage)packages.getSelected());
			change.setEnabled(true);
		} else if (source == addClass) {
			// The text was already checked by `textValueChanged` as a Java identifier not yet in
			// the package; only then is Add Class enabled.
			String s = enterClass.getText().trim();
			classes.appendLine(s);
			classes.setHighlight(classes.getTotalLines() - 1);
			enterClass.setText("");
			setClass(s);
			change.setEnabled(true);
		} else if (source == dropClass) {
			classes.removeLine(classes.findObject(classes.getSelected()));
			setClass((String)classes.getSelected());
			change.setEnabled(true);
		} else if (source == reset) {
			// Discards every edit by deriving a new list from `baseList`, so Change is disabled
			// again.
			packageList = parent.ctl.deriveSandbox(baseList);
			packages.reset(packageList);
			setPackage((MaintPackage)packages.getSelected());
			change.setEnabled(false);
		}
	}

	/**
	 * Places `c` at grid cell (x, y) spanning w columns and h rows. `GridBagLayout` copies the
	 * constraints when the component is added, so later changes to the shared object leave earlier
	 * components unchanged.
	 */
	protected void add(Component c, int x, int y, int w, int h) {
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = w;
		constraints.gridheight = h;

		add(c, constraints);
	}

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// Both checkboxes are disabled when no package is selected (see `setPackage`), so `p` is
		// expected to be non-null here.
		MaintPackage p = (MaintPackage)packages.getSelected();

		if (source == all) {
			dropClass.setEnabled(false);
			enterClass.setEnabled(false);
			classes.setEnabled(false);

			// Only a real change of mode rewrites the package's line and counts as an edit.
			// Clicking the already-chosen box does nothing to the list.
			if (!p.isAll()) {
				p.setAll(true);
				packages.changeLine(p, packages.findObject(p));
				change.setEnabled(true);
			}
		}
		if (source == selected) {
			// Switching to Selected re-checks whether the highlighted class may be dropped,
			// because All had disabled Drop Class.
			setClass((String)classes.getSelected());
			enterClass.setEnabled(true);
			classes.setEnabled(true);

			if (p.isAll()) {
				p.setAll(false);
				packages.changeLine(p, packages.findObject(p));
				change.setEnabled(true);
			}
		}
	}

	public void listChanged(ListEvent le) {
		Object source = le.getSource();

		// Only SELECT events move the detail view; other list events are ignored.
		if (source == packages && le.getOp() == ListEvent.SELECT) {
			setPackage((MaintPackage)le.getItem());
		}
		if (source == classes && le.getOp() == ListEvent.SELECT) {
			setClass((String)le.getItem());
		}
	}

	/**
	 * Decides whether Drop Class is enabled for class `cl`. It is enabled only when a class is
	 * selected and that class is not in the selected package's base, so classes that come from the
	 * base cannot be dropped.
	 */
	protected void setClass(String cl) {
		MaintPackage p = (MaintPackage)packages.getSelected();
		Vector base = (p != null)? p.getBase() : null;

		dropClass.setEnabled(cl != null && (base == null || !base.contains(cl)));
	}

	/**
	 * Loads package `p` (or nothing when null) into the right-hand controls and resets the class
	 * entry field. Drop Package is enabled only for a package that has no base, which limits
	 * dropping to packages without a base.
	 */
	protected void setPackage(MaintPackage p) {
		MaintPackage b = null;

		if (p != null) {
			b = p.getBase();
			boolean a = p.isAll();

			all.setState(a);
			all.setEnabled(true);
			selected.setState(!a);
			// Selected is offered only when the base package does not itself allow all classes.
			selected.setEnabled(b == null || !b.isAll());
			classes.reset(p);
			// In All mode no class counts as selected, so `setClass(null)` disables Drop Class.
			setClass((a)? null : (String)classes.getSelected());
			classes.setEnabled(!a);
			enterClass.setEnabled(!a);
		} else {
			all.setState(true);
			all.setEnabled(false);
			selected.setEnabled(false);
			classes.reset(new Vector());
			dropClass.setEnabled(false);
			classes.setEnabled(false);
			enterClass.setEnabled(false);
		}
		enterClass.setText("");
		addClass.setEnabled(false);
		dropPackage.setEnabled(p != null && b == null);
	}

	public static Vector show(MaintGui p, Vector base, String sourceName) {
		MaintGuiSandboxDialog d = new MaintGuiSandboxDialog(p, base, sourceName);
		// Calls the instance no-arg `Dialog.show`, not this static method. Because the dialog is
		// modal, it blocks until Change or Cancel hides it.
		d.show();
		d.dispose();

		// Null tells the caller the dialog was cancelled or closed without Change.
		return (d.success)? d.packageList : null;
	}

	public void textValueChanged(TextEvent te) {
		Object source = te.getSource();

		if (source == enterPackage) {
			String n = enterPackage.getText().trim();

			// Add Package is enabled only for a valid package spec not already in the list.
			// `contains` uses `MaintPackage` equality for the duplicate test.
			addPackage.setEnabled(parent.ctl.isPackageSpec(n) && !packageList.contains(new MaintPackage(n, true)));
		}
		if (source == enterClass) {
			String n = enterClass.getText().trim();
			// The selected package is used directly as the `Vector` of its class names, which is
			// the same object `classes.reset(p)` displays.
			Vector current = (MaintPackage)packages.getSelected();

			addClass.setEnabled(parent.ctl.isJavaIdentifier(n) && !current.contains(n));
		}
	}
}
