package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window goes through the same shutdown as Exit: exit code 0, with no component given.
 */
class MonitorCloser extends WindowAdapter {
 protected Monitor parent;

 public MonitorCloser(Monitor parent) {
  this.parent = parent;
 }

 /**
  * Shut down the monitor when its window is closed.
  */
 public void windowClosing(WindowEvent e) {
  parent.shutdown(null, 0);
 }
}
