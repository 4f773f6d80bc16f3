package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Vector;

/**
 * Pops its listeners, each after its period, once or repeatedly: its thread keeps the time and
 * the listeners run on the AWT event thread, one pop after the other.
 */
public class TimerSource implements Runnable {
 protected Vector events = new Vector();
 protected Thread thread = null;
 protected boolean closed = false;

 public synchronized void addTimerListener(TimerListener l, int ms, boolean repeat) {
  removeTimerListener(l);
  events.addElement(new TimerEvent(this, l, ms, repeat));
  if (thread == null && !closed) {
   thread = new Thread(this, "TimerSource");
   thread.setDaemon(true);
   thread.start();
  }
  notifyAll();
 }

 public synchronized void removeTimerListener(TimerListener l) {
  for (int i = events.size() - 1; i >= 0; i--)
   if (((TimerEvent) events.elementAt(i)).listener == l)
    events.removeElementAt(i);
 }

 public synchronized void close() {
  closed = true;
  events.removeAllElements();
  notifyAll();
 }

 public void run() {
  while (true) {
   TimerEvent due = null;
   synchronized (this) {
    long now = System.currentTimeMillis(), wait = 0;
    for (int i = 0; due == null && i < events.size(); i++) {
     TimerEvent e = (TimerEvent) events.elementAt(i);
     if (e.next <= now)
      due = e;
     else if (wait == 0 || e.next - now < wait)
      wait = e.next - now;
    }
    if (closed)
     return;
    if (due == null) {
     try {
      wait(wait);
     } catch (InterruptedException e) {
      return;
     }
     continue;
    }
    // A repeating event is due again one period after its last due time, or after now if late.
    due.date = new Date(now);
    due.next = Math.max(due.next + due.cycle, now + 1);
    if (!due.repeat)
     events.removeElement(due);
   }
   final TimerEvent e = due;
   try {
    EventQueue.invokeAndWait(new Runnable() {
     public void run() {
      e.listener.timerPopped(e);
     }
    });
   } catch (InterruptedException ex) {
    return;
   } catch (InvocationTargetException ex) {
    ex.getTargetException().printStackTrace();
   }
  }
 }
}
