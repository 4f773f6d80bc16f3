import java.util.Enumeration;

/**
 * Database within an archive.
 */
public class MaintDatabaseArchive extends MaintReadDatabase implements MaintDatabase {
   /*
    * State as a string.
    */
   protected String modeString;

   /**
    * Database read from a source.
    * @param ctl
    * @param source
    * @param mode state as a string
    */
   public MaintDatabaseArchive (MaintCtl ctl, MaintSource source, String mode) {
      super(ctl, source);
      modeString = mode;
   }
   /**
    * An archived database cannot be changed from here. Option and write calls fail or do
    * nothing, and logSets returns null.
    */
   public boolean clearLock () { return false; }
   public String getModeString () { return modeString; }
   public String getOption (String optionName) { return getOptions().getProperty(optionName); }
   public boolean isSettable () { return false; }
   // nothing to lock in a read-only archive: it can be a copy source when it reads
   public boolean lockDatabase () { return isValid() || read(); }
   public Enumeration logSets() { return null; }
   public void setOption (String optionName, String value) {}
   public boolean unlockDatabase () { return false; }
   public boolean writeGen (String stateString) { return false; }
   public boolean writeGenLocked (String stateString) { return false; }
   public boolean writeOptions () { return false; }
}
