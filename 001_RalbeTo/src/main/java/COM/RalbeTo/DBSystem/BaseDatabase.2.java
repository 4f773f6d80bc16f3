package COM.RalbeTo.DBSystem;

import java.io.File;
import java.util.Hashtable;

/**
 * Base implementation of the Catalog interface.  This implementation
 * just sets up a few things. Other functions are left over to implementing
 * classes and should be implemented with system specific functionality.
 */
public  abstract class BaseDatabase implements Catalog
{

   /**
    * The three tables are set only through setCatalogObject, which accepts only a Hashtable or a
    * ClassPath array.
    */
   protected Hashtable  sandboxTab  = null;

   protected Hashtable  dbClassTab  = null;

   protected ClassPath  classPathTab[] = null;

   /**
    * logicalId is the only property setCatalogProp stores; timestamp is read in this class but
    * never assigned here.
    */
   protected int        logicalId = 0;

   protected long       timestamp = 0;

   /**
    * Get catalog identifier.
    * Overriding Catalog
    */
   public int getCatalogId()
   {
      // Returns -1 unless a subclass overrides it.
      return -1;
   }

    /**
     * Get a catalog option.
     */
    public abstract String getCatalogOption(String label);


   /**
    * Unlock resources locked to the catalog.
    */
   public synchronized int unlock()
   {
      // Closes every class path and then drops the table, so a second call does nothing. The
      // result is 0 either way. If a close throws, the table is kept.
      if (classPathTab !=  null)
      {
         for (int i = 0; i < classPathTab.length; i++)
            classPathTab[i].close();
         classPathTab = null;
         return 0;
      }
      return 0;
   }

    /**
     * Get the catalog monitor object.
     * @return Object Catalog monitor object
     */
    public abstract Object getCatalogMonitor();

    /**
     * Get the catalog list.
     * @return reference to the catalog list string
     */
    public abstract String getCatalogList();


    /**
     * Get the catalog name.
     * @return the catalog name as a string
     */
    public abstract String getCatalogName();


    /**
     * Get the catalog mode.
     * @return int The catalog mode
     */
    public abstract int getCatalogMode();

    /**
     * Get a catalog object based on the identifier
     * @param  id            Object identifier
     * @return Object        Catalog reference. Implemented based on
     *                       setCatalogObject()
     */
     public Object getCatalogObject(int id)
     {
        Object ret;
        // An unknown id gives null. Table ids return the field itself, which may be null if never
        // set.
        switch (id)
        {
           case OBJ_MONITOR   :
              ret = getCatalogMonitor();
              break;

           case OBJ_SANDBOX_TAB         :
              ret = sandboxTab;
              break;

           case OBJ_DBCLASS_TAB    :
              ret = dbClassTab;
              break;

           case OBJ_CLASSPATH_TAB   :
              ret = classPathTab;
              break;

           default         :
              ret = null;
              break;
        }
        return ret;
     }

    /**
     * Get the catalog property.
     * @return long value for this property, or -1 if not supported
     */
    public long getCatalogProp(int prop)
    {
       long ret ;
       // PROP_ values are masks but are matched exactly, so a combined mask such as
       // PROP_LOGICAL_ID | PROP_TIMESTAMP (24) returns -1.
       switch (prop)
       {
          case PROP_LOGICAL_ID      :
             ret = logicalId;
             break;
          case PROP_TIMESTAMP     :
             ret = timestamp;
             break;
           default:
              ret= -1;
       }
       return ret;
    }

    /**
     * Assign a catalog property.
     * @param value value for this property
     */
    public void setCatalogProp(int prop, long value)
    {
       switch (prop)
       {
          case PROP_LOGICAL_ID  :
             // The cast keeps only the low 32 bits; for example, 0x100000001L is stored as 1.
             logicalId = (int)value;
          default: break;
       }
    }

    /**
     * Get the transaction level.
     * @return transaction level
     */
    public abstract short getLevel();

    /**
     * Get the access mode.
     * @return mode flags
     */
    public abstract int getMode();

    /**
     * Indicate whether catalog name matches that of this catalog.
     *
     * @param catalog name of catalog (or whatever else)
     * @return <code>true</code> if catalog names match (or whatever else
     * is being matched)
     */
    public abstract boolean isCatalog(String catalog);

   /**
    * Get catalog flag.
    * Override this to return the flag value.
    * <br>
    * @param flag Mask with bits set for each flag to be retrieved
    * @return boolean <code>true</code> if flag is set or
    * <code>false</code> if flag is cleared
    */
   public abstract boolean getCatalogFlag(int flag);

   /**
    * Set catalog flag.
    * Override this to set the flag value.
    * <br>
    *
    * @param flag   Mask with flags to set or clear
    * @param on    If <code>true</code>, set the flag to be on; otherwise
    * set it off
    * @return boolean <code>true</code> if state was previously on;
    * otherwise <code>false</code> if state was previously off
    */
   public abstract boolean setCatalogFlag(int flag, boolean on);

   /**
    *
    * see getCatalogObject
    */
   public boolean setCatalogObject(int id, Object obj)
   {
      boolean ret ;
      // A value of the wrong type, including null, returns false and leaves the field unchanged,
      // so a table cannot be cleared here. OBJ_MONITOR cannot be set.
      switch (id)
      {
         case  OBJ_SANDBOX_TAB  :
            if (ret =  ( obj instanceof Hashtable))
               sandboxTab =  (Hashtable)obj;
            break;

         case OBJ_DBCLASS_TAB  :
            if (ret =  ( obj instanceof Hashtable))
               dbClassTab  =  (Hashtable)obj;
            break;

         case OBJ_CLASSPATH_TAB  :
            if (ret =  ( obj instanceof ClassPath[]))
               classPathTab  =  (ClassPath[])obj;
            break;

         default :
            ret  = false;
      }
      return ret;
   }

   /**
    * Get a path.
    * @param id The type of path to retrieve (DEFAULT_PATH (default),
    *             CATALOG_PATH, LOG_PATH, TEMP_PATH)
    * @return File Path
    */
   public abstract File getPath(int id);

    /**
     * Get the proposed upgrade status.
     * @return short Upgrade value
     */
    public abstract short getUpgrade();


    /**
     * Get the encrypt/decrypt key.
     */
    public abstract long getEncryptDecrypt(int id);

    /**
     * Set the proposed upgrade status.
     * @param logVersion The upgrade value
     */
    public abstract void setUpgrade(short logVersion);

}

/* End of BaseDatabase.java */
