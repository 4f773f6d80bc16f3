import COM.RalbeTo.DBSystem.DBSystem;

/**
 * Factory for the maintenance controller.
 */
public class MaintCheckImplementation implements MaintCheck {
   /**
    * Initialize singleton instance.
    *
    * @return the CTL or null
    */
   public MaintCtl init () {
      MaintCtl ctl = null;
      /*
      ** Must meet minimum system version criteria.
      */
      if (((Number) DBSystem.getSystemInfo(1)).intValue()
            >= 303) {
         // Loaded by name. Any failure, such as a missing class or a wrong type, yields null
         // rather than an exception.
         try { ctl = (MaintCtl) Class.forName("MaintCtlImplementation").newInstance(); }
         catch (Throwable throwable) { ctl = null; }
      }
      return ctl;
   }
}
