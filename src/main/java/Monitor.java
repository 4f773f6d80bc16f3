/**
 * Performance Monitor.
 */
public class Monitor {
   /**
    * Start the Performance Monitor.
    * @param args settings file (default monitor.prop)
    */
   public static void main (String[] args) { COM.RalbeTo.Dbcp.Adm.Win.Monitor.exec(args); }
}
