/**
 * Create a system catalog.
 */
public class Build {
   /**
    * Create a system catalog.
    * @param args command line arguments
    */
   public static void main (String[] args) { COM.RalbeTo.tools.Build.main(args); }
}
