/*
 * Edits the monitor's tick, background and divider colors, default scale, line thickness and
 * save-on-exit flag in a modal dialog, and writes accepted values straight into the Monitor and
 * its graph. A key release or a selection change enables Apply. apply() validates the three
 * numeric fields, then recolors, re-times the timer and plots, and changes plot thickness,
 * repainting once if anything visible changed. Ok closes the dialog only when apply() succeeds,
 * while Cancel just hides it.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class MonitorOptionDialog extends Dialog
	implements ActionListener, ItemListener, KeyListener {
    Monitor parent;
    TextField tick, scale, thickness;
    Choice bgChoice, divChoice;
    MonitorBasicColorLabel bgColor, divColor;
    Button applyButton, cancelButton;
    Checkbox saveSettings;
    MonitorLegendDialog legend;

    public MonitorOptionDialog(Monitor parent, MonitorLegendDialog legend) {
	super(parent, "Options", true);
	this.parent = parent;
	this.legend = legend;

	addWindowListener(new DialogCloser(this));
	setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets.right = gbc.insets.left = gbc.insets.bottom = gbc.insets.top = 5;
	gbc.weightx = gbc.weighty = 100;
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.WEST;

	Label label = new Label("Tick (seconds):");
	label.setBackground(SystemColor.control);
	add(label, gbc, 0, 0, 1, 1);
	tick = new TextField(5);
	// parent.tick is held in milliseconds but the field shows whole seconds, so 2500 shows as 2,
	// and apply() turns 2 back into 2000.
	tick.setText(String.valueOf(this.parent.tick / 1000));
	tick.addKeyListener(this);
	add(tick, gbc, 1, 0, 1, 1);

	label = new Label("Background Color:");
	label.setBackground(SystemColor.control);
	add(label, gbc, 0, 1, 1, 1);
	bgChoice = new Choice();
	add(bgChoice, gbc, 1, 1, 1, 1);
	bgChoice.addItemListener(this);
	// add() reuses the same constraints object, so fill is switched to BOTH only around the
	// preview label and set back to NONE afterwards.
	gbc.fill = GridBagConstraints.BOTH;
	bgColor = new MonitorBasicColorLabel(this.parent.graph.bgColor);
	add(bgColor, gbc, 2, 1, 1, 1);
	// The current color is added first so it is the initial selection; the loop below adds the
	// other pool names and skips this one so it is not listed twice.
	bgChoice.add(this.parent.graph.bgColor.name);
	gbc.fill = GridBagConstraints.NONE;

	label = new Label("Divider Color:");
	label.setBackground(SystemColor.control);
	add(label, gbc, 0, 2, 1, 1);
	divChoice = new Choice();
	add(divChoice, gbc, 1, 2, 1, 1);
	divChoice.addItemListener(this);
	gbc.fill = GridBagConstraints.BOTH;
	divColor = new MonitorBasicColorLabel(this.parent.graph.divColor);
	add(divColor, gbc, 2, 2, 1, 1);
	divChoice.add(this.parent.graph.divColor.name);
	gbc.fill = GridBagConstraints.NONE;

	for (int i=0; i<this.parent.colors.size(); i++) {
	    String name = ((MonitorColor)this.parent.colors.elementAt(i)).name;
	    if (!name.equals(this.parent.graph.bgColor.name))
		bgChoice.add(name);
	    if (!name.equals(this.parent.graph.divColor.name))
		divChoice.add(name);
	}
	label = new Label("Default Scale:");
	label.setBackground(SystemColor.control);
	add(label, gbc, 0, 3, 1, 1);
	scale = new TextField(5);
	scale.setText(String.valueOf(this.parent.scale));
	scale.addKeyListener(this);
	add(scale, gbc, 1, 3, 1, 1);

	label = new Label("Line Thickness:");
	label.setBackground(SystemColor.control);
	add(label, gbc, 0, 4, 1, 1);
	thickness = new TextField(5);
	thickness.setText(String.valueOf(this.parent.thickness));
	thickness.addKeyListener(this);
	add(thickness, gbc, 1, 4, 1, 1);

	saveSettings = new Checkbox("Save Settings on Exit",
				    this.parent.saveSettings);
	saveSettings.addItemListener(this);
	saveSettings.setBackground(SystemColor.control);
	add(saveSettings, gbc, 0, 5, 2, 1);

	Button b = new Button("Ok");
	add(b, gbc, 0, 6, 1, 1);
	b.addActionListener(this);
	cancelButton = b = new Button("Cancel");
	add(b, gbc, 1, 6, 1, 1);
	b.addActionListener(this);
	applyButton = b = new Button("Apply");
	add(b, gbc, 2, 6, 1, 1);
	b.addActionListener(this);
	// Apply starts disabled, and apply() treats a disabled Apply as nothing pending.
	applyButton.setEnabled(false);

	Win.fixBounds(this, this.parent.getLocation(), 10, 10, 305, 270);
    }
    public void actionPerformed(ActionEvent ae) {
	String s = ae.getActionCommand();
	Object source = ae.getSource();

	// Ok hides the dialog only when apply() returns true; Apply keeps it open and, on success,
	// disables both Apply and Cancel until the next edit.
	if (s.equals("Cancel"))
	    ((Component)source).getParent().setVisible(false);
	else if (s.equals("Ok"))
	    ((Component)source).getParent().setVisible(!apply());
	else if (s.equals("Apply"))
	    applyEnable(!apply());
    }
    /**
     * Sets cell position and span on the shared constraints before adding; fill and anchor keep
     * whatever the caller last left in gbc.
     */
    protected void add(Component c, GridBagConstraints gbc,
		       int x, int y, int w, int h) {
	gbc.gridx = x;
	gbc.gridy = y;
	gbc.gridwidth = w;
	gbc.gridheight = h;
	add(c, gbc);
    }
    /**
     * Returns true when nothing was pending or everything was applied, and false after showing an
     * error. Each check may overwrite error, so with several bad fields only the last one checked
     * is reported: a bad tick plus a bad thickness shows the thickness message.
     */
    protected boolean apply() {
	boolean visible = false;
	if (applyButton.isEnabled()) {
	    String error = null;
	    int newTick = parent.tick;
	    try {
		// Seconds to milliseconds: "3" becomes 3000; on a parse failure newTick keeps the old
		// tick.
		newTick = Integer.parseInt(tick.getText().trim()) * 1000;
	    } catch (NumberFormatException e) {
		error = "Tick value must be numeric";
	    }
	    if (newTick <= 0)
		error = "Tick value must greater than zero";

	    int newScale = parent.scale;
	    try {
		newScale = Integer.parseInt(scale.getText().trim());
	    } catch (NumberFormatException e) {
		error = "Scale value must be numeric";
	    }
	    if (newScale <= 0)
		error = "Scale value must greater than zero";

	    int newThickness = parent.thickness;
	    try {
		newThickness = Integer.parseInt(thickness.getText().trim());
	    } catch (NumberFormatException e) {
		error = "Thickness value must be numeric";
	    }
	    if (newThickness <= 0)
		error = "Thickness value must greater than zero";

	    visible = (error == null);
	    if (visible) {
		boolean repaint = false;

		// A color is replaced only when a different name is selected and the monitor resolves it
		// to a different color; the old color goes to releaseColor before the field is reassigned.
		String colorName = bgChoice.getSelectedItem();
		if (!colorName.equals(parent.graph.bgColor.name)) {
		    MonitorColor color = parent.getColor(colorName);
		    if (color != null && !color.equals(parent.graph.bgColor)) {
			repaint = true;
			parent.releaseColor(parent.graph.bgColor);
			parent.graph.bgColor = color;
			// The legend is reformatted after a background change only when the graph has plots.
			if (legend != null && parent.graph.objects.size() > 0)
			    legend.reformat();
		    }
		}
		colorName = divChoice.getSelectedItem();
		if (!colorName.equals(parent.graph.divColor.name)) {
		    MonitorColor color = parent.getColor(colorName);
		    if (color != null && !color.equals(parent.graph.divColor)) {
			repaint = true;
			parent.releaseColor(parent.graph.divColor);
			parent.graph.divColor = color;
		    }
		}
		// The graph is detached from the timer while every plot's buffer is resampled from the old
		// tick to the new one, then re-registered at the new interval.
		if (newTick != parent.tick) {
		    repaint = true;
		    parent.timer.removeTimerListener(parent.graph);
		    for (int i=0; i<parent.graph.objects.size(); i++)
			((MonitorPlot)parent.graph.objects.elementAt(i))
			    .reslice(parent.graph.pos, parent.tick, newTick);
		    parent.tick = newTick;
		    parent.timer.addTimerListener(parent.graph, newTick, true);
		}
		if (newThickness != parent.thickness) {
		    // setThickness is the left operand, so it runs for every plot even after repaint is
		    // already true.
		    for (int i=0; i<parent.graph.objects.size(); i++)
			repaint = ((MonitorPlot)parent.graph.objects
				   .elementAt(i)).setThickness(newThickness)
			    || repaint;
		    parent.thickness = newThickness;
		}
		if (repaint) {
		    parent.graph.repaint();
		    parent.colors.removeElement(parent.graph.bgColor);
		}
		// The default scale is stored but not pushed to existing plots here.
		parent.scale = newScale;

		boolean state = saveSettings.getState();
		// changeSettings stays true once the checkbox has differed from the stored flag, even if
		// it is later set back.
		parent.changeSettings =
		    parent.changeSettings || (state != parent.saveSettings);
		parent.saveSettings = state;
	    } else {
		VerifyDialog.showDialog(parent, "Option Invalid",
					new StringBuffer("Invalid Option - ")
					.append(error).toString(), false); 
		// This disables Cancel as well as Apply, since both are switched together.
		applyEnable(false);
	    }
	} else
	    visible = true;

	return visible;
    }
    protected void applyEnable(boolean enabled) {
	applyButton.setEnabled(enabled);
	cancelButton.setEnabled(enabled);
    }
    /**
     * For a color choice, the preview label changes when the selection differs from what it shows;
     * picking the graph's current color reuses that object, and other names are resolved through
     * the monitor. The checkbox only enables Apply.
     */
    public void itemStateChanged(ItemEvent ie) {
	MonitorBasicColorLabel label = null;
	MonitorColor color = null;
	if (ie.getSource() == bgChoice) {
	    label = bgColor;
	    color = parent.graph.bgColor;
	} else if (ie.getSource() == divChoice) {
	    label = divColor;
	    color = parent.graph.divColor;
	} else if (ie.getItemSelectable() instanceof Checkbox)
	    applyEnable(true);

	if (label != null) {
	    String name = ((Choice)ie.getSource()).getSelectedItem();
	    if (!name.equals(label.bgColor.name)) {
		MonitorColor newColor =
		    (name.equals(color.name) ? color : parent.getColor(name));
		if (newColor != null) {
		    applyEnable(true);
		    label.bgColor = newColor;
		    label.repaint();
		}
	    }
	}
    }
    public void keyPressed(KeyEvent ke) {
    }
    /**
     * Any released key counts as an edit, even one that leaves the text unchanged.
     */
    public void keyReleased(KeyEvent ke) {
	applyEnable(true);
    }
    public void keyTyped(KeyEvent ke) {
    }

    /**
     * show() blocks until the modal dialog is hidden, then its resources are released.
     */
    public static void showDialog(Monitor parent, MonitorLegendDialog legend) {
	Dialog d = new MonitorOptionDialog(parent, legend);
	d.show();
	d.dispose();
    }
}
