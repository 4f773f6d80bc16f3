/*
 * Runs an interactive setup as a wizard whose page is chosen by step: sub-system, folder, units,
 * review, installing, done. Each Next press goes to actionPerformed, which applies the current
 * page's input, advances step and lets showStep rebuild the page. At step 4, run starts on its own
 * thread, drives the passes through the SetupTree and moves to the last page. The window is also
 * the tree's control and its progress sink, whose false return, once close has set cancelled, asks
 * a pass to stop.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * The setup window: it walks the choice of sub-system, the install folder, the units (or, for an
 * installed sub-system, the change view of install, replace and uninstall), the parameters and
 * the install with its progress.
 */
public class SetupWin extends Frame implements ActionListener, SetupProgress, SetupCtl, Runnable {
    SetupSystem system;
    protected SetupTree tree;
    protected SetupConfiguration[] configurations;
    protected SetupConfiguration configuration;
    protected CheckboxGroup choice = new CheckboxGroup ();
    protected Checkbox[] choices;
    protected TextField folder;
    /**
     * Set at step 1: true when any unit of the full set is already partly or fully installed,
     * which switches the unit page to the change view and the run to delete-then-install.
     */
    protected boolean change;
    /**
     * 0 sub-system, 1 folder, 2 units, 3 review, 4 installing, 5 done.
     */
    protected int step = 0;
    protected Panel page = new Panel (new GridBagLayout ());
    protected Label title = new Label ();
    protected Label status = new Label ();
    protected Button next = new Button ("Next");
    protected Button cancel = new Button ("Cancel");
    /**
     * Written by close and read by progress on the install thread.
     */
    protected boolean cancelled = false;

    public SetupWin (File bundle) {
        super ("Setup");
        tree = new SetupTree (this);
        // Null unless the jar holds a Setup.class entry and can be opened.
        configurations = tree.selectBundle ("Setup.class", bundle.getPath ());
        setBackground (SystemColor.control);
        title.setFont (new Font ("SansSerif", Font.BOLD, 16));
        add (title, BorderLayout.NORTH);
        add (page, BorderLayout.CENTER);
        Panel south = new Panel (new BorderLayout ());
        Panel buttons = new Panel ();
        buttons.add (cancel);
        buttons.add (next);
        south.add (status, BorderLayout.CENTER);
        south.add (buttons, BorderLayout.EAST);
        add (south, BorderLayout.SOUTH);
        next.addActionListener (this);
        cancel.addActionListener (this);
        addWindowListener (new WindowAdapter () {
            public void windowClosing (WindowEvent e) {
                close ();
            }
        });
        setSize (640, 420);
        setVisible (true);
        // The window is already visible, so the dialog has a parent; closing then exits the JVM.
        if (configurations == null || configurations.length == 0) {
            SetupWinDialog.showDialog (this, "Setup", "unable to use jar file -- " + bundle);
            close ();
            return;
        }
        showStep ();
    }

    void close () {
        cancelled = true;
        dispose ();
        try {
            tree.close ();
        }
        catch (IOException e) {
        }
        System.exit (0);
    }

    GridBagConstraints constraints () {
        GridBagConstraints c = new GridBagConstraints ();
        c.insets = new Insets (2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 1;
        c.gridy = 0;
        return c;
    }

    void showStep () {
        page.removeAll ();
        GridBagConstraints c = constraints ();
        if (step == 0) {
            title.setText ("Select the sub-system to install or change");
            choices = new Checkbox[configurations.length];
            for (int i = 0; i < choices.length; i++, c.gridy++) {
                // The first choice starts checked, so leaving step 0 finds a configuration.
                choices[i] = new Checkbox (configurations[i].getSystem ().getTitle (), choice, i == 0);
                page.add (choices[i], c);
            }
        }
        else if (step == 1) {
            SetupPath path = configuration.getInstallPath ();
            title.setText (system.getTitle () + " -- " + path.getTitle ());
            page.add (new Label (path.getTitle ()), c);
            c.gridy++;
            // Prefilled with the current install path; its text becomes the path when leaving step
            // 1.
            folder = new TextField (path.getPath ().getPath (), 48);
            page.add (folder, c);
        }
        else if (step == 2) {
            title.setText (system.getTitle () + (change? " -- Change Installed Units" : " -- Select Units"));
            String[] heads = change? new String[] {"Unit", "", "Action", "Status", "KB"} :
                new String[] {"Unit", "", "", "", "KB"};
            for (int i = 0; i < heads.length; i++, c.gridx++) {
                page.add (new Label (heads[i]), c);
            }
            c.gridy = 1;
            // Only the change view hands the Next button to the entity tree; the layout starts on
            // row 1, below the heads.
            SetupEntity root = change? SetupEntity.makeChange (this, null, system, 2, next) :
                SetupEntity.makeInstall (this, null, system, 2);
            root.layout (page, c, 1);
        }
        else if (step == 3) {
            title.setText (system.getTitle () + " -- Ready");
            page.add (new Label ("Folder: " + configuration.getInstallPath ().getPath ()), c);
            SetupParameter[] parameters = system.getParameters ();
            for (int i = 0; i < parameters.length; i++) {
                c.gridy++;
                page.add (new Label (parameters[i].getTitle () + ": " + parameters[i].getValue ()), c);
            }
            next.setLabel (change? "Change" : "Install");
        }
        else {
            title.setText (system.getTitle () + (step == 4? " -- Installing" : " -- Done"));
            next.setLabel ("Exit");
            // Covers steps 4 and 5: Exit stays disabled while installing and is enabled once run
            // has advanced to 5.
            next.setEnabled (step > 4);
        }
        validate ();
        repaint ();
    }

    public void actionPerformed (ActionEvent e) {
        // Cancel always closes, and so does Exit, the only press that is possible after step 4.
        if (e.getSource () == cancel || step > 4) {
            close ();
            return;
        }
        if (step == 0) {
            for (int i = 0; i < choices.length; i++) {
                if (choices[i].getState ()) {
                    configuration = configurations[i];
                }
            }
            system = configuration.getSystem ();
        }
        else if (step == 1) {
            // The typed folder becomes the install path before the sub-system is opened.
            configuration.getInstallPath ().setPath (new File (folder.getText ()));
            system.setSelected (true);
            try {
                // After a failed open, a dialog is shown and step stays at 1, so the user can
                // change the folder and press Next again.
                if (!system.open (tree)) {
                    SetupWinDialog.showDialog (this, "Setup", "unable to access sub-system -- " +
                        configuration.getPrefix ());
                    return;
                }
            }
            catch (IOException ioe) {
                SetupWinDialog.showDialog (this, "Setup", "unable to open zip/jar file -- " + ioe);
                return;
            }
            SetupMap home = configuration.getHomeMap ();
            // An enabled home map is switched off only around getRequired and switched back right
            // after, so only that call runs without it.
            boolean skip = home != null && home.getEnabled ();
            if (skip) {
                home.setEnabled (false);
            }
            system.getRequired (tree);
            if (skip) {
                home.setEnabled (true);
            }
            SetupUnit[] full = system.getFull ();
            change = false;
            for (int i = 0; i < full.length; i++) {
                change |= full[i].getExists () > 0;
            }
        }
        else if (step == 2) {
            // Parameters are asked for after the units page and before the review that lists their
            // values.
            SetupWinParameters.showDialog (this, system.getParameters ());
        }
        step++;
        showStep ();
        // The thread starts after the Installing page is shown; run itself moves step on to 5.
        if (step == 4) {
            new Thread (this).start ();
        }
    }

    /**
     * Installs, or in the change view removes the units to uninstall and installs the others; a
     * failed install (a folder that can't be written) is told in a dialog.
     */
    public void run () {
        int done;
        if (change) {
            // Selected units go to delete when their action is 3 (uninstall), otherwise to
            // install; unselected units are left alone.
            Vector install = new Vector (), delete = new Vector ();
            SetupUnit[] full = system.getFull ();
            for (int i = 0; i < full.length; i++) {
                if (full[i].getSelected ()) {
                    (full[i].getAction () == 3? delete : install).addElement (full[i]);
                }
            }
            SetupUnit[] units = new SetupUnit[delete.size ()];
            delete.copyInto (units);
            // Removal runs first and its count is ignored; only the install pass decides whether
            // the failure dialog appears.
            tree.execute (new SetupDelete (system.getCriteria (units, true, true), true, true, this, false), true);
            units = new SetupUnit[install.size ()];
            install.copyInto (units);
            done = tree.execute (new SetupInstall (system.getCriteria (units, true, true), this), true);
        }
        else {
            SetupUnit[] units = system.getUnits ();
            SetupBlock unconditional = new SetupBlock (system.getCriteria (units, 3, true), true, false);
            try {
                // A failed extract is only traced, and the install below still runs.
                system.extract (tree, unconditional);
            }
            catch (IOException e) {
                trace ("extract: " + e);
            }
            // One install pass over a block that holds the units' criteria and a nested block of
            // the targets and the unconditional block used by extract.
            done = tree.execute (new SetupInstall (new SetupBlock (new SetupAction[] {
                system.getCriteria (units, 3, false), new SetupBlock (new SetupAction[] {
                    new SetupBlock (system.getTargets (), true, true), unconditional}, true, true)},
                true, false), this), true);
        }
        // execute returns -1 after an IOException in its pass.
        if (done < 0) {
            SetupWinDialog.showDialog (this, "Setup", "unable to install into -- " +
                configuration.getInstallPath ().getPath ());
        }
        // Step advances even after a failure, so Exit becomes available.
        step++;
        showStep ();
    }

    public boolean progress (String pass, File unit, int index, long completed, long total) {
        return progress (pass, unit, index, completed, total, true);
    }

    public boolean progress (String pass, File unit, int index, long completed, long total,
        boolean install) {
        // For example "Installed 3 of 10: a.txt"; only the last part of the file's name is shown.
        status.setText ((install? "Installed " : "Removed ") + completed + " of " + total + ": " +
            unit.getName ());
        // False once close has run, which asks the pass to stop.
        return !cancelled;
    }

    /**
     * Before files change: a server listening where the parameters point is asked to be stopped.
     */
    public void shutdown () {
        try {
            // The connect succeeds only if something listens at host.name and port.number, and
            // only then is the user asked to stop the server. A refused connection, a missing or
            // non-numeric port (parseInt throws) or any other failure lands in the catch and is
            // only traced.
            new Socket ((String) system.getParms ().get ("host.name"),
                Integer.parseInt ((String) system.getParms ().get ("port.number"))).close ();
            SetupWinDialog.showDialog (this, "Server Running",
                "Stop the server at " + system.getUrl () + " before its files are changed");
        }
        catch (Exception e) {
            trace ("no server running: " + e);
        }
    }

    public void trace (String text) {
        // Prints only when SetupSilent.trace is set.
        if (SetupSilent.trace) {
            System.out.println (text);
        }
    }
}
