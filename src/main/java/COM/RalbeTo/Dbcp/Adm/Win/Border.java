package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

/**
 * Border drawn by its owner's paint(). Type 1 is a line in the current color, type 2 an etched
 * groove and type 4 a lowered bevel, both two pixels wide and shaded from the owner's background.
 */
public class Border {
 protected Component owner;
 protected Insets insets;
 protected int type;

 public Border(Component owner, Insets insets, int type) {
  this.owner = owner;
  this.insets = insets;
  this.type = type;
 }

 /**
  * The given insets plus the width of the border.
  */
 public Insets getInsets() {
  int w = (type == 1) ? 1 : 2;
  return new Insets(insets.top + w, insets.left + w, insets.bottom + w, insets.right + w);
 }

 public void paint(Graphics g, Dimension d) {
  int w = d.width - 1, h = d.height - 1;
  if (type == 1) {
   g.drawRect(0, 0, w, h);
   return;
  }
  Color bg = owner.getBackground();
  if (bg == null) bg = SystemColor.control;
  Color dark = bg.darker(), light = bg.brighter();
  if (type == 2) {
   g.setColor(dark);
   g.drawRect(0, 0, w - 1, h - 1);
   g.setColor(light);
   g.drawLine(1, 1, w - 2, 1);
   g.drawLine(1, 1, 1, h - 2);
   g.drawLine(0, h, w, h);
   g.drawLine(w, 0, w, h);
  } else {
   g.setColor(dark);
   g.drawLine(0, 0, w, 0);
   g.drawLine(0, 0, 0, h);
   g.setColor(Color.black);
   g.drawLine(1, 1, w - 1, 1);
   g.drawLine(1, 1, 1, h - 1);
   g.setColor(Color.white);
   g.drawLine(0, h, w, h);
   g.drawLine(w, 0, w, h);
   g.setColor(bg);
   g.drawLine(1, h - 1, w - 1, h - 1);
   g.drawLine(w - 1, 1, w - 1, h - 1);
  }
 }
}
