/*
 * A clock label in an etched border whose text is refreshed from each timer event's date.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.FontMetrics;
import java.text.DateFormat;
import java.util.Date;

/**
 * Shows the time of day; a timer pops it each second.
 */
public class ClockComponent extends BlockComponent implements TimerListener {
 protected DateFormat format = DateFormat.getTimeInstance(DateFormat.MEDIUM);
 protected String text;

 public ClockComponent() {
  super(2);
  text = format.format(new Date());
 }

 protected int getMaxWidth(FontMetrics fm) {
  // The width is measured on the epoch time with every 0 and 1 replaced by 8, plus 10 pixels.
  return 10 + fm.stringWidth(format.format(new Date(0L)).replace('0', '8').replace('1', '8'));
 }

 protected String getText() {
  return text;
 }

 /**
  * The label is only repainted, not re-laid out, so its width stays as first computed.
  */
 public void timerPopped(TimerEvent te) {
  text = format.format(te.getDate());
  repaint();
 }
}
