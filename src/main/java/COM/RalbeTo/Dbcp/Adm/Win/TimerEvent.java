package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.Date;
import java.util.EventObject;

/**
 * One pop of a TimerSource for one listener: its nominal period and the time it popped.
 */
public class TimerEvent extends EventObject {
 protected TimerListener listener;
 protected int cycle;
 protected boolean repeat;
 protected long next;
 protected Date date;

 public TimerEvent(TimerSource source, TimerListener listener, int cycle, boolean repeat) {
  super(source);
  this.listener = listener;
  this.cycle = cycle;
  this.repeat = repeat;
  next = System.currentTimeMillis() + cycle;
 }

 public int getCycle() {
  return cycle;
 }

 public Date getDate() {
  return date;
 }
}
