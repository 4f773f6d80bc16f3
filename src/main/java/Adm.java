/**
 * Administrator.
 */
public class Adm {
   /**
    * Open the Administrator window.
    * @param args not used
    */
   public static void main (String[] args) { COM.RalbeTo.Dbcp.Adm.Win.AdmFrame.exec(args); }
}
