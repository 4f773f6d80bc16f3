import java.util.Enumeration;
import java.util.Properties;

/**
 * Provides information about a database in the map. See the *Dir and
 * *Archive classes for implementations.
 */
public interface MaintDatabase {
   /**
    * Control name used when locking.
    */
   public static final String MAINT_CONTROL = "maint";

   /**
    * Clears the current lock.
    * @return true if successful
    */
   public boolean clearLock ();

   /**
    * The list of primary catalogs. May be null.
    * @return catalog list
    */
   public String getCatalogList ();

   /**
    * The copy number.
    * @return cnt
    */
   public long getCopy ();

   /**
    * The owning controller.
    * @return maint ctl
    */
   public MaintCtl getCtl ();
   /**
    * The last generation.
    * @return gen number or zero
    */
   public long getGen ();

   /**
    * Return unique identifier.
    * @return id value or 0
    */
   public long getId ();
   /**
    * Forward path to journal.
    * @return forward path string or null
    */
   public String getJournalForward ();

   /**
    * The lock state.
    * @return lock string
    */
   public String getLocked ();

   /**
    * Return name.
    * @return name
    */
   public String getName ();

   /**
    * The reference number.
    *
    * @return number
    */
   public long getNumber ();

   /**
    * Return the requested option or null.
    * @param name of option
    * @return option value
    */
   public String getOption (String name);

   /**
    * The options set.
    * @return options
    */
   public Properties getOptions ();

   /**
    * Return the state of the database.
    *
    * @return state
    */
   public int getState ();

   /**
    * The state as a string.
    * @return state name
    */
   public String getStateString ();

   /**
    * The catalog timestamp.
    * @return catalog ts or 0
    */
   public long getTimestamp ();

   /**
    * Return the url of the database, or null.
    * @return accessor or null
    */
   public String getURL ();

   /**
    * Return true if the configuration options can be set,
    * and otherwise false.
    * @return flag
    */
   public boolean isSettable ();

   /**
    * The validity flag from the last read.
    * @return state
    */
   public boolean isValid ();

   /**
    * Lock the database.
    * @return true if locked
    */
   public boolean lockDatabase ();

   /**
    * Transaction log sets for the catalog or null.
    * Enumeration may be empty.
    * @return log set names or null
    */
   public Enumeration logSets ();

   /**
    * Reads the database status. Return true if
    * successful.
    * @return true if successful
    */
   public boolean read ();

   /**
    * Set the database location on the source.
    * @param source to update
    */
   public void set (MaintSource source);

   /**
    * Change the name.
    * @param name
    */
   public void setName (String name);

   /**
    * Set the reference number.
    *
    * @param num number
    */
   public void setNumber (long num);

   /**
    * Sets the option, or removes it when value is null. If duplicates
    * exist for the same option name, only the first is affected.
    * @param name of the option
    * @param value of option
    */
   public void setOption (String name, String value);

   /**
    * Unlock catalog.
    * @return true if successful
    */
   public boolean unlockDatabase ();

   /**
    * Lock, write the generation string, and unlock.
    * @param stateString string
    * @return true
    */
   public boolean writeGen (String stateString);

   /**
    * Write the generation string. Assumes it is already locked.
    * @param stateString string
    * @return true
    */
   public boolean writeGenLocked (String stateString);

   /**
    * Lock, write the options, and unlock.
    *
    * @return flag
    */
   public boolean writeOptions ();
}
