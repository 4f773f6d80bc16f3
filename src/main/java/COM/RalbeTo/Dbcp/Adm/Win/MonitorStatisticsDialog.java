/*
 * Shows a modal dialog that lists every statistic in Monitor.hashStatistics as a name label beside
 * a value field. The constructor sorts the statistics by name and places the label/value pairs in
 * three columns. The Close button hides the dialog. update refreshes each field from the
 * statistic's smoothed value for a cycle and tick.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

class MonitorStatisticsDialog extends Dialog implements ActionListener {
	Monitor parent;
	Vector statistics = new Vector();

	public MonitorStatisticsDialog(Monitor parent) {
		super(parent, "Statistics", true);

		this.parent = parent;
		addWindowListener(new DialogCloser(this));
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = c.insets.right = 5;
		c.insets.top = c.insets.bottom = 5;
		c.weightx = c.weighty = 100.0;
		c.fill = c.NONE;
		c.anchor = c.WEST;

		MonitorStatisticsElement statisticsElement;
		Enumeration iter = Monitor.hashStatistics.elements();
		while (iter.hasMoreElements()) {
			MonitorStatistic ms = (MonitorStatistic) iter.nextElement();
			String name = ms.toString();
			// keep the elements sorted by name
			int i;
			// Insertion sort: each new name goes before the first existing element that compares
			// greater or equal, so the Vector stays sorted as it grows.
			for (i = 0; i < statistics.size(); i++)
				if (name.compareTo(statistics.elementAt(i).toString()) <= 0)
					break;
			statistics.insertElementAt(new MonitorStatisticsElement(ms), i);
		}

		// lay out label/value pairs in three columns
		int x = 0;
		int y = 0;
		// Rows per column is the ceiling of size/3. For example, 7 statistics give 3 rows, filled
		// as 3, 3 and 1.
		int ylen = (statistics.size() + 2) / 3;
		for (int i = 0; i < statistics.size(); i++) {
			if (y >= ylen) {
				// Each column uses two grid cells, one for the label and one for the value, so the
				// next column starts two cells to the right.
				x += 2;
				y = 0;
			}
			statisticsElement = (MonitorStatisticsElement) statistics.elementAt(i);
			Component lbl = new Label(statisticsElement.toString());
			lbl.setBackground(SystemColor.control);
			add(lbl, c, x, y, 1, 1);
			add(statisticsElement, c, x + 1, y, 1, 1);
			y++;
		}

		Button btn = new Button("Close");
		// The Close button sits in the row after the tallest column.
		add(btn, c, 0, ylen, 1, 1);
		btn.addActionListener(this);

		Rectangle bounds = this.parent.graph.getBounds();
		// Each row, including the button row, gets 40 pixels of height. The offsets come from the
		// graph's bounds plus 5.
		Win.fixBounds(this, this.parent.getLocation(), bounds.x + 5, bounds.y + 5, 690, (ylen + 1) * 40);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		Object src = e.getSource();
		if (cmd.equals("Close")) {
			Component comp = (Component) src;
			// The button's parent is this dialog, so hiding it ends the blocking modal show.
			comp.getParent().setVisible(false);
		}
	}

	/**
	 * This reuses one constraints object for every add. GridBagLayout copies it, so changing it
	 * for the next component is harmless.
	 */
	protected void add(Component comp, GridBagConstraints c, int x, int y, int wx, int wy) {
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = wx;
		c.gridheight = wy;
		add(comp, c);
	}

	protected void update(int cycle, int tick) {
		MonitorStatisticsElement statisticsElement;
		for (int i = 0; i < statistics.size(); i++) {
			statisticsElement = (MonitorStatisticsElement) statistics.elementAt(i);
			String newText = Long.toString(statisticsElement.statistic.smooth(cycle, tick));
			// The field is only reset when the formatted value differs from its current text.
			if (!newText.equals(statisticsElement.getText()))
				statisticsElement.setText(newText);
		}
	}
}
