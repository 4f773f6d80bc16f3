/*
 * Callback a TimerSource runs on the AWT event thread for each pop.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.EventListener;

public interface TimerListener extends EventListener {

 public void timerPopped(TimerEvent event);
}
