package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Scrolling single-selection list of the toString() lines of the objects in a Vector, under an
 * optional title and column heading. The caller's Vector is kept and changed in place. Scrollbars
 * appear only when the lines do not fit.
 */
public class ListComponent extends Panel implements AdjustmentListener, KeyListener {
	protected static final int MARGIN = 4;
	protected static final int SCROLL = 16;
	protected Vector textVector;
	protected String title;
	protected String heading;
	/**
	 * Scroll position in pixels of the line area.
	 */
	protected Point loc = new Point();
	/**
	 * Index of the selected line; it is selected only while it is below getTotalLines().
	 */
	protected int highlight = 0;
	/**
	 * Width of the widest line and height of all lines, in pixels.
	 */
	protected Dimension size = new Dimension();
	protected Scrollbar vertScroll = null;
	protected Scrollbar horzScroll = null;
	protected Border border = new Border(this, new Insets(0, 0, 0, 0), 1);
	protected FontMetrics fm = null;
	protected int lineHeight = 1;
	protected Vector listeners = new Vector();

	public ListComponent(Vector textVector, String title, String heading) {
		this.textVector = textVector;
		this.title = title;
		this.heading = heading;
		setLayout(null);
		setBackground(SystemColor.control);
		setFocusable(true);
		addKeyListener(this);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocus();
				Insets in = getInsets();
				if (e.getY() >= in.top && e.getX() >= in.left)
					select((e.getY() - in.top + loc.y) / lineHeight);
			}
		});
	}

	public void addListListener(ListListener l) {
		listeners.addElement(l);
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (e.getSource() == vertScroll) loc.y = e.getValue();
		else loc.x = e.getValue();
		repaint();
	}

	public void appendLine(Object o) {
		textVector.addElement(o);
		computeSize();
		reset();
	}

	public void changeLine(Object o, int i) {
		textVector.setElementAt(o, i);
		int w = width(o);
		if (w > size.width) {
			size.width = w;
			reset();
		} else repaintLine(i);
	}

	/**
	 * Measures the lines with the current font; the height is exactly one line height per line.
	 */
	public void computeSize() {
		Font f = getFont();
		if (f == null) setFont(f = new Font("Dialog", Font.PLAIN, 12));
		fm = getFontMetrics(f);
		lineHeight = fm.getHeight();
		int w = (heading != null) ? fm.stringWidth(heading) + 2 * MARGIN : 0;
		for (int i = 0; i < textVector.size(); i++) w = Math.max(w, width(textVector.elementAt(i)));
		size.width = w;
		size.height = textVector.size() * lineHeight;
	}

	/**
	 * Places the scrollbars that the line area needs and fits the scroll position to them.
	 */
	public void doLayout() {
		if (fm == null) computeSize();
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0) return;
		int top = top(), w = 0, h = 0;
		boolean v = false, hz = false;
		for (int i = 0; i < 2; i++) {
			w = d.width - 2 - (v ? SCROLL : 0);
			h = d.height - top - 1 - (hz ? SCROLL : 0);
			v = size.height > h;
			hz = size.width > w;
		}
		w = d.width - 2 - (v ? SCROLL : 0);
		h = d.height - top - 1 - (hz ? SCROLL : 0);
		vertScroll = scroll(vertScroll, v, Scrollbar.VERTICAL, d.width - 1 - SCROLL, top, SCROLL, h, loc.y, h, size.height);
		horzScroll = scroll(horzScroll, hz, Scrollbar.HORIZONTAL, 1, d.height - 1 - SCROLL, w, SCROLL, loc.x, w, size.width);
		loc.y = (v) ? vertScroll.getValue() : 0;
		loc.x = (hz) ? horzScroll.getValue() : 0;
	}

	public int findObject(Object o) {
		return textVector.indexOf(o);
	}

	public Insets getInsets() {
		return new Insets(top(), 1, 1 + (horzScroll != null ? SCROLL : 0), 1 + (vertScroll != null ? SCROLL : 0));
	}

	public Dimension getPreferredSize() {
		if (fm == null) computeSize();
		return new Dimension(Math.min(size.width, 600) + 2 + SCROLL, top() + 8 * lineHeight + 1);
	}

	public Object getSelected() {
		return (highlight >= 0 && highlight < textVector.size()) ? textVector.elementAt(highlight) : null;
	}

	public int getTotalLines() {
		return textVector.size();
	}

	public void keyPressed(KeyEvent e) {
		int c = e.getKeyCode();
		if (c == KeyEvent.VK_UP && highlight > 0) select(highlight - 1);
		else if (c == KeyEvent.VK_DOWN) select(highlight + 1);
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void paint(Graphics g) {
		if (fm == null) {
			computeSize();
			doLayout();
		}
		Dimension d = getSize();
		Insets in = getInsets();
		int y = 0;
		Color fg = isEnabled() ? Color.black : Color.gray;
		g.setColor(getBackground());
		g.fillRect(0, 0, d.width, d.height);
		if (title != null) {
			g.setColor(fg);
			g.setFont(getFont().deriveFont(Font.BOLD));
			g.drawString(title, MARGIN, (y += lineHeight) - fm.getDescent());
		}
		g.setColor(Color.white);
		g.fillRect(1, y + 1, d.width - in.left - in.right, d.height - y - 2);
		g.setFont(getFont());
		if (heading != null) {
			Graphics h = g.create(1, y + 1, d.width - in.left - in.right, lineHeight);
			h.setColor(fg);
			h.drawString(heading, MARGIN - loc.x, lineHeight - fm.getDescent());
			h.dispose();
			g.setColor(fg);
			g.drawLine(1, in.top - 1, d.width - in.right, in.top - 1);
		}
		Graphics c = g.create(in.left, in.top, d.width - in.left - in.right, d.height - in.top - in.bottom);
		int n = textVector.size();
		for (int i = Math.max(0, loc.y / lineHeight); i < n && i * lineHeight - loc.y < d.height; i++) {
			int ly = i * lineHeight - loc.y;
			if (i == highlight) {
				c.setColor(isEnabled() ? SystemColor.textHighlight : Color.lightGray);
				c.fillRect(0, ly, d.width, lineHeight);
				c.setColor(isEnabled() ? SystemColor.textHighlightText : Color.black);
			} else c.setColor(fg);
			c.drawString(String.valueOf(textVector.elementAt(i)), MARGIN - loc.x, ly + fm.getAscent());
		}
		c.dispose();
		g.setColor(Color.black);
		Graphics b = g.create(0, y, d.width, d.height - y);
		border.paint(b, new Dimension(d.width, d.height - y));
		b.dispose();
	}

	public void removeLine(int i) {
		textVector.removeElementAt(i);
		// The selection stays on the same object, or moves to the next line when it was removed.
		if (highlight > i || highlight >= textVector.size()) highlight = Math.max(0, highlight - 1);
		computeSize();
		reset();
	}

	public void repaintLine(int i) {
		Insets in = getInsets();
		repaint(in.left, in.top + i * lineHeight - loc.y, getSize().width - in.left - in.right, lineHeight);
	}

	/**
	 * Refits the scrollbars to the lines and repaints; computeSize() must have measured them.
	 */
	public void reset() {
		if (highlight >= textVector.size()) highlight = Math.max(0, textVector.size() - 1);
		doLayout();
		repaint();
	}

	public void setFont(Font f) {
		super.setFont(f);
		fm = null;
	}

	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Selects line i, scrolls it into view and tells the listeners.
	 */
	protected void select(int i) {
		if (i < 0 || i >= textVector.size()) return;
		int old = highlight;
		highlight = i;
		int h = getSize().height - top() - getInsets().bottom;
		if (i * lineHeight < loc.y || (i + 1) * lineHeight > loc.y + h) {
			loc.y = Math.max(0, (i + 1) * lineHeight - h);
			if (i * lineHeight < loc.y) loc.y = i * lineHeight;
			if (vertScroll != null) vertScroll.setValue(loc.y);
			repaint();
		} else {
			repaintLine(old);
			repaintLine(i);
		}
		ListEvent e = new ListEvent(this, ListEvent.SELECT, textVector.elementAt(i));
		for (int j = 0; j < listeners.size(); j++) ((ListListener)listeners.elementAt(j)).listChanged(e);
	}

	/**
	 * Creates, places or removes one scrollbar.
	 */
	protected Scrollbar scroll(Scrollbar s, boolean need, int o, int x, int y, int w, int h, int value, int visible, int max) {
		if (!need) {
			if (s != null) remove(s);
			return null;
		}
		if (s == null) {
			add(s = new Scrollbar(o));
			s.addAdjustmentListener(this);
		}
		s.setBounds(x, y, w, h);
		s.setValues(Math.min(value, Math.max(0, max - visible)), visible, 0, max);
		s.setUnitIncrement(lineHeight);
		s.setBlockIncrement(Math.max(lineHeight, visible - lineHeight));
		return s;
	}

	/**
	 * Height above the line area: the title and heading lines and the border.
	 */
	protected int top() {
		if (fm == null) computeSize();
		return ((title != null) ? lineHeight : 0) + ((heading != null) ? lineHeight + 1 : 0) + 1;
	}

	protected int width(Object o) {
		if (fm == null) computeSize();
		return fm.stringWidth(String.valueOf(o)) + 2 * MARGIN;
	}
}
