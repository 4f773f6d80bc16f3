import java.io.File;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements methods needed by Maintenance that may also be needed by Builder.
 */
public interface MaintCtl {
   /** Minimal width. */
   public static final int NUMBER_WIDTH = 5;
   /** Minimal width. */
   public static final int ID_WIDTH = 17;
   /** Minimal width. */
   public static final int MODE_WIDTH = 4;
   /** Minimal width. */
   public static final int GEN_WIDTH = 8;
   /** Minimal width. */
   public static final int LOCK_TS_WIDTH = 19;
   /** Minimal width. */
   public static final int NAME_URL_WIDTH = "mmmmmmmm (nnnnnnnnnn)".length();
   /** Minimal width. */
   public static final int LOG_TYPE_WIDTH = 13;
   /** State. */
   public static final int STANDBY = 0;
   /** State. */
   public static final int REPLICA = 1;
   /** State. */
   public static final int BACKUP = 2;
   /** State. */
   public static final int ACTIVE = 3;
   /** State. */
   public static final int READONLY = 4;
   /** Constant state string */
   public static final int MODE_ALL = 1;
   /** Constant state string */
   public static final int MODE_EMBEDDED = 2;

   /**
    * Add database based on its URL.
    * @param url string
    * @return the new Maint database or null if failure
    * @throws MalformedURLException if not syntactically valid
    */
   public MaintDatabase add (String url) throws MalformedURLException;

   /**
    * Build a new physical database in a directory, taking default
    * settings from a parent database.
    * @param dir directory of the new database
    * @param parent database for default settings, or null
    * @param catalogs logical catalog names
    * @param options option string, or null
    * @param override true to replace the contents of a non-empty directory
    * @param progress to notify
    */
   public void build (File dir, MaintDatabase parent,
                      String[] catalogs, String options, boolean override, MaintProgress progress);

   /**
    * Build a new physical database in a directory, taking default
    * settings from a parent database.
    * @param dir directory of the new database
    * @param parent database for default settings, or null
    * @param catalogs logical catalog names
    * @param override true to replace the contents of a non-empty directory
    * @param progress to notify
    */
   public void build (File dir, MaintDatabase parent,
                      String[] catalogs, boolean override, MaintProgress progress);

   /**
    * Return true if catalog is acceptable, else log reason and return false.
    * @param maybeCatalog
    * @return true
    */
   public boolean checkCatalog (String maybeCatalog);

   /**
    * Checks the catalogs and returns them as a list, or null.
    * @param catalogs
    * @return list or null
    */
   public String checkCatalogs (String[] catalogs);

   /**
    * Indicates first duplicate in list or null.
    * @param catalogs list
    * @return duplicate or null.
    */
   public String checkDuplicateCatalog (String[] catalogs);

   /**
    * Checks the name, logs an error and returns -1 if not valid,
    * else returns the number of words if valid.
    * @param maybeName
    * @return number of words
    */
   public int checkName (String maybeName);

   /**
    * Return true if word is an option name.
    * @param maybeOption
    * @return true
    */
   public boolean checkOptionName (String maybeOption);

   /**
    * Return true if value string is valid for the option.
    * @param name of option
    * @param value
    * @return true
    */
   public boolean checkOptionValue (String name, String value);

   /**
    * Checks the sandbox string.
    * @param sandbox value
    * @return checked string
    */
   public String checkSandboxString (String sandbox);

   /**
    * Close this Maintenance object.
    */
   public void close ();

   /**
    * Copy one database to another according to the specified modifier
    * and options.
    * @param source database
    * @param target database
    * @param modifier modifier number, or -1 for none
    * @param isTo true to copy to the target, false to copy from it
    * @param override true to override warnings
    * @param progress
    */
   public void copy (MaintDatabase source, MaintDatabase target, int modifier,
                     boolean isTo, boolean override, MaintProgress progress);

   /**
    * Copy one database to another according to the specified modifier
    * and options.
    * @param source database
    * @param target database
    * @param modifier modifier number, or -1 for none
    * @param isTo true to copy to the target, false to copy from it
    * @param override true to override warnings
    * @param progress
    * @param online true for an online backup or restore
    */
   public void copy (MaintDatabase source, MaintDatabase target, int modifier,
                     boolean isTo, boolean override, MaintProgress progress, boolean online);

   /**
    * Access the database map.
    * @return iterator of maintained objects
    */
   public Enumeration databases();

   /**
    * Builds a sandbox vector from the specified base vector.
    * @param base sandbox vector
    * @return modified vector
    */
   public Vector deriveSandbox (Vector base);

   /**
    * Delete the database.
    * @param database
    * @return true if successful
    */
   public boolean drop (MaintDatabase database);

   /**
    * Looks for "firstsql.hdr" in the resource specified by the URL string.
    * @param url of resource
    * @return true if it can be found otherwise false
    * @throws MalformedURLException
    */
   public boolean exists (String url) throws MalformedURLException;

   /**
    * Extracts the names of a ';'-separated catalog list.
    * @param catalogList list of catalogs
    * @return array of strings
    */
   public String[] extractCatalogs (String catalogList);

   /**
    * Search the list of modifier names for specified name.
    * @param modifierName
    * @return modifier number or -1
    */
   public int findModifier (String modifierName);

   /**
    * Blank pad specified number string on left to specified width.
    * @param value
    * @param width
    * @return formatted reference number
    */
   public String format (long value, int width);

   /**
    * Blank pad specified string to specified width.
    * @param value
    * @param width
    * @return formatted name
    */
   public String format (String value, int width);

   /**
    * Formats locked timestamp.
    *
    * @param date
    * @return formatted date
    */
   public String format (Date date);

   /**
    * Formats a date to a minimal width.
    *
    * @param date
    * @param width minimal characters
    * @return formatted date
    */
   public String format (Date date, int width);

   /**
    * Blank pad specified string to specified width.
    * @param value
    * @param width
    * @return formatted string
    */
   public String formatRight (String value, int width);

   /**
    * Simplified URL.
    * @param url value
    * @param width minimal characters
    * @return simple URL format
    */
   public String formatURL (String url, int width);

   /**
    * Return database with matching name or null.
    * @param name reference
    * @return database or null
    */
   public MaintDatabase get (String name);

   /**
    * Return current maintenance database, or null.
    * @return current database
    */
   public MaintDatabase getCurrent ();

   /**
    * Read from wherever default property settings are stored.
    * @param name
    * @param defaultValue
    * @return the specified or defaulted value
    */
   public int getInt (String name, int defaultValue);

   /**
    * Return the line size in log views.
    * @return line size
    */
   public int getLineSize ();

   /**
    * Return current database editable mode.
    * @return mode
    */
   public int getMode ();

   /**
    * Read from wherever default property settings are stored.
    * @param name
    * @return the specified or defaulted value
    */
   public String getString (String name);

   /**
    * Initialize for the named utility.
    * @param utility name written to the log
    */
   public void init (String utility);

   /**
    * Return true if string is a legal Java name.
    * @param name
    * @return true
    */
   public boolean isJavaIdentifier (String name);

   /**
    * Return true if two-level name with non-empty first part.
    * @param name
    * @return true
    */
   public boolean isPackageSpec (String name);

   /**
    * Return true if name means yes, else the default.
    * @param name
    * @param defaultYes or none
    * @return true if yes false if no
    */
   public boolean isYes (String name, boolean defaultYes);

   /**
    * Return true if database is locked, else log reason and return false.
    * @param database to lock or null
    * @return true
    */
   public boolean lockSourceDatabase (MaintDatabase database);

   /**
    * Return true if database is locked, else log reason and return false.
    * @param database to lock or null
    * @return true
    */
   public boolean lockTargetDatabase (MaintDatabase database);

   /**
    * Writes to log, with a timestamp if flag is true.
    * @param msg
    * @param timestamp
    */
   public void log (String msg, boolean timestamp);

   /**
    * Make a database descriptor for a URL.
    * @param url string
    * @return the listed database with that URL, or a new descriptor
    * @throws MalformedURLException if not syntactically valid
    */
   public MaintDatabase make (String url) throws MalformedURLException;

   /**
    * Build a sandbox string from the sandbox and base vectors.
    * @param sandbox vector
    * @param base vector whose entries are left out
    * @return encoded string
    */
   public String makeSandboxString (Vector sandbox, Vector base);

   /**
    * Creates a catalog state string.
    * @param id physical id
    * @param state
    * @param gen generation
    * @param copy copy number
    * @param journal forward journal path, or ""
    * @return state string
    */
   public String makeStateString (long id, int state, long gen, long copy, String journal);

   /**
    * Abbreviated modifier name list.
    * @return list of names
    */
   public String modifierList ();

   /**
    * Return the name of the specified modifier state.
    * @param modifier
    * @return name string
    */
   public String modifierName (int modifier);

   /**
    * Parse value string into a vector using the base vector.
    * @param base vector
    * @param sandbox value
    * @return data vector
    */
   public Vector parseSandboxString (Vector base, String sandbox);

   /**
    * Given a progress code and error, gets text for log.
    * @param code see BuildProgress
    * @param error
    * @return message
    */
   public String progressMessage (int code, Throwable error);

   /**
    * Store an int setting.
    * @param name
    * @param value
    */
   public void putInt (String name, int value);

   /**
    * Store a string setting.
    * @param name
    * @param value
    */
   public void putString (String name, String value);

   /**
    * Causes all log views to be refreshed.
    */
   public void refresh ();

   /**
    * Make a given database the current database, if it
    * isn't already current.
    * @param database
    * @return true if was not current before
    */
   public boolean setCurrent (MaintDatabase database);

   /**
    * Set line size in all log views.
    *
    * @param size
    */
   public void setLineSize (int size);

   /**
    * Set output stream.
    *
    * @param out print writer
    */
   public void setOut (PrintWriter out);

   /**
    * Convert a state to a modifier.
    * @param state
    * @return modifier
    */
   public int stateToModifier (int state);

   /**
    * Convert the given array of catalogs into a catalog string.
    *
    * @param catalogs
    * @return list of catalogs
    */
   public String stringCatalogs (String[] catalogs);

   /**
    * Return titles in a standard format for display in a Catalog view.
    * @return titles
    */
   public String toHeading ();

   /**
    * Return titles in a standard format for display in a Log view.
    * @return titles
    */
   public String toLogHeading ();

   /**
    * Return a marker string.
    * @return marker
    */
   public String toMarker ();

   /**
    * Return true if database is currently unlocked,
    * else log reason and return false.
    * @return true
    */
   public boolean unlockSourceDatabase ();

   /**
    * Return true if database is currently unlocked,
    * else log reason and return false.
    * @return true
    */
   public boolean unlockTargetDatabase ();
}
