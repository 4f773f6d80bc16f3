/*
 * Shows the server status as one of nine labels; a state listener registered on the AdmSource for
 * type 3, the type StateSource posts on a status change, keeps the label current. Sizing uses the
 * widest label, and a disabled component shows "Not Running".
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.FontMetrics;

public class StatusComponent extends BlockComponent implements StateListener {

  public static final String[] statusText =
    new String[] {
      "Inactive", "Startup", "Recovery", "No Connects", "No Transactions", "Active", "Deadlock", "Not Running", "Unknown"
    };

  protected int      status;
  protected AdmSource adm;

  public StatusComponent (AdmSource adm) {
    super(2);

    this.adm = adm;
    this.adm.addStateListener(this, 3);
    // The initial status is read after registering, so no change is missed in between.
    status   = this.adm.getStateSource().getStatus();
  }

  /**
   * Clearing adm makes any later close, such as the one from finalize, do nothing.
   */
  public synchronized void close () {
    if (adm != null) {
      adm.removeStateListener(this, 3);
      adm = null;
    }
  }

  public void finalize () {
    close();
  }

  /**
   * Measures all nine labels so the width never depends on the current status.
   */
  protected int getMaxWidth (FontMetrics fm) {
    int maxWidth = 0;

    for (int i = 0; i < statusText.length; i++) {
      int width = fm.stringWidth(statusText[i]);
      if (width > maxWidth) {
        maxWidth = width;
      }
    }

    return maxWidth;
  }

  protected String getText () {
    return isEnabled() ? statusText[status] : "Not Running";
  }

  public void stateChanged (StateEvent event) {
    status = event.getState();
    reset();
  }
}
