/*
 * Adds a plot for a statistic not yet on the graph, or changes an existing plot's color and scale,
 * in a modal dialog. The color choice lists the free colors in parent.colors, plus the plot's own
 * color when changing. The action button runs addPlot, which takes the chosen color out of that
 * pool and repaints the graph, and showDialog reports whether that button was pressed.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Button;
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
import java.util.Enumeration;
import java.util.Vector;

class MonitorPlotDialog extends Dialog 
    implements ActionListener, ItemListener {
    Monitor parent;
    Choice statisticChoice, colorChoice;
    MonitorColorLabel colorLabel;
    TextField scale;
    protected boolean success = false;
    protected MonitorPlot plot;
    protected Button actionButton;

    public MonitorPlotDialog(Monitor parent, MonitorPlot plot) {
	super(parent, new StringBuffer((plot == null ? "Add" : "Change"))
	      .append(" Plot").toString(), true);
	this.parent = parent;
	this.plot = plot;

	addWindowListener(new DialogCloser(this));
	setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets.right = gbc.insets.left = gbc.insets.bottom = gbc.insets.top = 5;
	gbc.weightx = gbc.weighty = 100;
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.WEST;

	Label label = new Label("Statistic:");
	label.setBackground(SystemColor.control);
	add(label, gbc, 0, 0, 1, 1);
	if (plot == null) {
	    statisticChoice = new Choice();
	    // Statistics already plotted are skipped, and the remaining labels are insertion-sorted
	    // ascending by compareTo, so "Alpha" lands before "Beta" whatever order the table yields
	    // them.
	    Enumeration e = Monitor.hashStatistics.elements();
	    Vector v = new Vector();
	    while (e.hasMoreElements()) {
		MonitorStatistic s = (MonitorStatistic)e.nextElement();
		if (this.parent.graph.findStatistic(s) == null) {
		    String str = s.toString();
		    int i = 0;
		    while (i<v.size()
			   && str.compareTo(v.elementAt(i).toString()) > 0)
			i++;
		    v.insertElementAt(str, i);
		}
	    }
	    for (int i=0; i<v.size(); i++)
		statisticChoice.add(v.elementAt(i).toString());
	    add(statisticChoice, gbc, 1, 0, 2, 1);
	} else {
	    statisticChoice = null;
	    // When changing a plot, its statistic is fixed and shown as plain text, so statisticChoice
	    // stays null.
	    label = new Label(plot.statistic.toString());
	    label.setBackground(SystemColor.control);
	    add(label, gbc, 1, 0, 2, 1);
	}

	label = new Label("Color:");
	label.setBackground(SystemColor.control);
	add(label, gbc, 0, 1, 1, 1);
	colorChoice = new Choice();
	// The plot's own color comes first so it is the initial selection.
	if (plot != null)
	    colorChoice.add(plot.color.name);
	for (int i=0; i<this.parent.colors.size(); i++)
	    colorChoice.add(((MonitorColor)this.parent.colors.elementAt(i)).name);
	add(colorChoice, gbc, 1, 1, 1, 1);
	colorChoice.addItemListener(this);
	// With no free colors the choice is disabled; when adding, the preview label and an enabled
	// Add button also need at least one free color.
	colorChoice.setEnabled(this.parent.colors.size() > 0);

	// colorLabel stays null only when there are no free colors and no plot, and the choice is then
	// disabled.
	if (this.parent.colors.size() > 0 || plot != null) {
	    gbc.fill = GridBagConstraints.BOTH;
	    colorLabel = new MonitorColorLabel(plot != null ? plot.color :
					       (MonitorColor)(this.parent
							      .colors
							      .elementAt(0)),
					       this.parent.graph.bgColor,
					       this.parent.graph.span);
	    add(colorLabel, gbc, 2, 1, 1, 1);
	    gbc.fill = GridBagConstraints.NONE;
	}
	label = new Label("Scale:");
	label.setBackground(SystemColor.control);
	add(label, gbc, 0, 2, 1, 1);
	scale = new TextField(5);
	scale.setText(String.valueOf(plot != null ? plot.scale :
				     this.parent.scale));
	add(scale, gbc, 1, 2, 2, 1);

	Button b = new Button(plot != null ? "Change" : "Add");
	add(b, gbc, 0, 3, 1, 1);
	b.addActionListener(this);
	b.setEnabled(plot != null || this.parent.colors.size() > 0);
	actionButton = b;

	b = new Button("Cancel");
	add(b, gbc, 1, 3, 1, 1);
	b.addActionListener(this);

	Win.fixBounds(this, this.parent.getLocation(), 10, 120, 320, 150);
    }
    public void actionPerformed(ActionEvent ae) {
	String s = ae.getActionCommand();
	Object source = ae.getSource();

	if (s.equals("Cancel"))
	    ((Component)source).getParent().setVisible(false);
	else if (source == actionButton) {
	    addPlot(((Component)source).getParent());
	    success = true;
	}
    }
    protected void add(Component c, GridBagConstraints gbc,
		       int x, int y, int w, int h) {
	gbc.gridx = x;
	gbc.gridy = y;
	gbc.gridwidth = w;
	gbc.gridheight = h;
	add(c, gbc);
    }
    protected void addPlot(Component c) {
	String colorName = colorChoice.getSelectedItem();
	// Keeping the plot's own name reuses its color object; any other name is resolved through the
	// monitor.
	MonitorColor color = ((plot != null && plot.color.name.equals(colorName))
			      ? plot.color : parent.getColor(colorName));
	// Scale text that is not a number above zero falls back to the monitor's default scale.
	int newScale = parent.scale;
	try {
	    newScale = Integer.parseInt(scale.getText().trim());
	} catch (NumberFormatException e) {
	    // keep the default scale
	}
	if (newScale <= 0)
	    newScale = parent.scale;
	if (plot != null) {
	    // The old color goes to releaseColor first and the chosen one is removed from
	    // parent.colors after, so even when both are the same object the last step takes it out of
	    // the pool.
	    parent.releaseColor(plot.color);
	    parent.colors.removeElement(color);
	    boolean change = plot.setColor(color);
	    // setScale is the left operand, so it runs even when the color already changed.
	    if (plot.setScale(newScale) || change)
		parent.graph.repaint();
	} else {
	    String statistic = statisticChoice.getSelectedItem();
	    // The choice holds labels, so the statistic is looked up by its label text.
	    MonitorStatistic s = parent.findStatistic(statistic);
	    parent.graph.addPlot(s, color, newScale);
	    parent.colors.removeElement(color);
	    parent.graph.repaint();
	}
	c.setVisible(false);
    }
    public void itemStateChanged(ItemEvent ie) {
	String name = colorChoice.getSelectedItem();
	if (!name.equals(colorLabel.color.name)) {
	    MonitorColor newColor = parent.getColor(name);
	    if (newColor != null) {
		colorLabel.color = newColor;
		colorLabel.repaint();
	    }
	    // The action button is enabled whenever the name differs from the preview, even if the
	    // lookup returns null.
	    actionButton.setEnabled(true);
	}
    }
    public static boolean showDialog(Monitor parent) {
	return showDialog(parent, null);
    }
    /**
     * Blocks until the modal dialog is hidden; success is still readable after dispose.
     */
    public static boolean showDialog(Monitor parent, MonitorPlot plot) {
	MonitorPlotDialog d = new MonitorPlotDialog(parent, plot);
	d.show();
	d.dispose();
	return d.success;
    }
}
