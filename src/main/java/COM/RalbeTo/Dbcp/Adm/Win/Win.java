package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

/**
 * Places windows so that they stay on the screen.
 */
public class Win {

 public static void fixBounds(Component c, int x, int y, int w, int h) {
  Dimension s = c.getToolkit().getScreenSize();
  w = Math.min(w, s.width);
  h = Math.min(h, s.height);
  c.setBounds(Math.max(0, Math.min(x, s.width - w)), Math.max(0, Math.min(y, s.height - h)), w, h);
 }

 /**
  * @param origin the point (a parent's location) that x and y are relative to
  */
 public static void fixBounds(Component c, Point origin, int x, int y, int w, int h) {
  fixBounds(c, origin.x + x, origin.y + y, w, h);
 }
}
