package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hides a dialog when its window is closed, so that a modal show() returns.
 */
public class DialogCloser extends WindowAdapter {
 protected Dialog dialog;

 public DialogCloser(Dialog dialog) {
  this.dialog = dialog;
 }

 public void windowClosing(WindowEvent e) {
  dialog.setVisible(false);
 }
}
