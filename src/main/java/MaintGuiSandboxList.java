/*
 * Provides the list component used by the sandbox dialog. It reports a fixed preferred size that
 * callers can override, can swap its backing `Vector` in place, and can move the highlight while
 * scrolling so the highlighted line stays fully visible.
 */
import COM.RalbeTo.Dbcp.Adm.Win.ListComponent;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.util.Vector;

class MaintGuiSandboxList extends ListComponent {
	/**
	 * Returned as is by `getPreferredSize`, so the layout sizes the list from this value rather
	 * than from its contents.
	 */
	protected Dimension preferredSize = new Dimension(200, 100);

	public MaintGuiSandboxList(Vector elements, String header) {
		super(elements, header, null);
		setFont(new Font("SansSerif", Font.PLAIN, 12));
	}

	public Dimension getPreferredSize() {
		return preferredSize;
	}

	public void overridePreferredSize(Dimension d) {
		preferredSize = d;
	}

	/**
	 * Swaps in a new backing vector and returns the view to the top with the first line
	 * highlighted. The size is recomputed before the base reset and repaint so that both see the
	 * new contents.
	 */
	public void reset(Vector v) {
		textVector = v;
		loc = new Point();
		highlight = 0;
		computeSize();
		super.reset();
		repaint();
	}

	public void setHighlight(int h) {
		int total = getTotalLines();

		if (total > 0) {
			if (h >= total) h = total - 1;
			highlight = h;
			int l = size.height / total;
			int i = highlight * l;
			Insets ins = getInsets();
			int height = getSize().height - (ins.top + ins.bottom);

			// Visible height rounded down to whole lines, so a partly shown last line does not
			// count as visible.
			int d = height / l * l;

			if (i < loc.y || i > loc.y + (d - l)) {
				if (i < loc.y) {
					loc.y = i;
				} else {
					loc.y = i - (d - l);
				}

				if (loc.y < 0) loc.y = 0;
				loc.x = 0;

				if (vertScroll != null) {
					vertScroll.setValue(loc.y);
				}
				if (horzScroll != null) {
					horzScroll.setValue(loc.x);
				}
				repaint();
			} else {
				// No scroll is needed, so only the affected line is repainted instead of the whole
				// list.
				repaintLine(highlight);
			}
		}
	}
}
