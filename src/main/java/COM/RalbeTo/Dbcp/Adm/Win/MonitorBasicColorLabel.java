/*
 * Draws a small swatch, 20 by 12 at first, filled with a MonitorColor's current color and outlined
 * in black by a Border with zero insets.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

class MonitorBasicColorLabel extends Component {
 MonitorColor bgColor;
 protected Border border;

 public MonitorBasicColorLabel(MonitorColor c) {
  bgColor = c;
  border = new Border(this, new Insets(0, 0, 0, 0), 1);
  setSize(20, 12);
 }

 public void paint(Graphics g) {
  Dimension d = this.getSize();
  g.setColor(bgColor.color);
  g.fillRect(0, 0, d.width, d.height);
  g.setColor(Color.black);
  border.paint(g, d);
  super.paint(g);
 }
}
