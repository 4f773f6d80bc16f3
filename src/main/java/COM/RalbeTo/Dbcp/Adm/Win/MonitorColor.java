/*
 * Pairs a MonitorNamed name with an AWT color that callers may reassign.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Color;

class MonitorColor extends MonitorNamed {
 public Color color;

 public MonitorColor(String name, Color color) {
  super(name);
  this.color = color;
 }
}
