/*
 * Base for one-line labels drawn inside a Border. Subclasses supply the text and the widest text
 * expected, and the component sizes itself from that and centers or left-aligns the text. Font
 * metrics are captured at paint time and reused by getTextRectangle.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * A line of text in a Border, centered unless left is set, as wide as getMaxWidth asks.
 */
public abstract class BlockComponent extends Component {
 protected boolean left = false;
 protected FontMetrics fontMetrics = null;
 protected Border border;

 /**
  * @param type the Border type
  */
 public BlockComponent(int type) {
  border = new Border(this, new Insets(2, 4, 2, 4), type);
 }

 protected abstract int getMaxWidth(FontMetrics fm);

 protected abstract String getText();

 public Dimension getPreferredSize() {
  Font f = getFont();
  // With no font set yet, a plain 12-point Dialog font is measured instead.
  FontMetrics fm = getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
  Insets i = border.getInsets();
  // For a type 2 border the insets are 2+2 vertically and 4+2 horizontally, so the component is 12
  // pixels wider and 8 taller than the text.
  return new Dimension(getMaxWidth(fm) + i.left + i.right, fm.getHeight() + i.top + i.bottom);
 }

 public Dimension getMinimumSize() {
  return getPreferredSize();
 }

 /**
  * Where the text goes, or null before the first paint.
  */
 public Rectangle getTextRectangle() {
  if (fontMetrics == null)
   return null;
  Dimension d = getSize();
  Insets i = border.getInsets();
  // Centered text never starts left of the inset, even when it is wider than the component.
  int x = left ? i.left : Math.max(i.left, (d.width - fontMetrics.stringWidth(getText())) / 2);
  return new Rectangle(x, (d.height - fontMetrics.getHeight()) / 2, d.width - x - i.right, fontMetrics.getHeight());
 }

 public void reset() {
  invalidate();
  if (getParent() != null)
   getParent().validate();
  repaint();
 }

 public void paint(Graphics g) {
  // The metrics are stored before getTextRectangle is called, because it returns null without
  // them.
  fontMetrics = g.getFontMetrics();
  border.paint(g, getSize());
  Rectangle r = getTextRectangle();
  g.setColor(isEnabled() ? getForeground() : Color.gray);
  g.drawString(getText(), r.x, r.y + fontMetrics.getAscent());
 }
}
