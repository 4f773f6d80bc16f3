/**
 * Factory for the maintenance controller.
 */
public interface MaintCheck {
   /**
    * Initialize singleton instance.
    *
    * @return the instance
    */
   public MaintCtl init ();
}
