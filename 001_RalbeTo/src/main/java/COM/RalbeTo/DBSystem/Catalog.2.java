package COM.RalbeTo.DBSystem;

import java.io.File;

/**
 * Specifies the environment and parameters under which the DBEngine is
 * running.
 */
public interface Catalog
{
   /**
    * Get catalog identifier.
    */
   public int getCatalogId();


    /**
     * Get catalog option.
     * @param label label of option
     * @return String Option value
     */
    public String getCatalogOption(String label);
   /**
    * Encrypt/decrypt mask.
    */
   public static final int  PWD_DECRYPT = 1;
   /**
    * Encrypt/decrypt mask.
    */
   public static final int  PWD_ENCRYPT = 2;
   /**
    * Encrypt/decrypt mask.
    */
   public static final int  DBCP_DECRYPT = 3;

   /**
    * Encrypt/decrypt mask.
    */
   public static final int  DBCP_ENCRYPT = 4;

   /**
    * Default path id.
    */
   public static final int  DEFAULT_PATH = 1;

   /**
    * Catalog path  id.
    */
   public static final int  CATALOG_PATH  = 2;

   /**
    * Log path  id.
    */
   public static final int  LOG_PATH = 3;

   /**
    * Temp id.
    */
   public static final int  TEMP_PATH = 4;

   /**
    * Journal Path.
    */
   public static final int  JOURNAL_FORWARD_PATH = 5;


   /**
    * Catalog monitor object id.
    */
   public static final int  OBJ_MONITOR = 1;

   /**
    * Sandbox table.
    */
   public static final int  OBJ_SANDBOX_TAB= 2;

   /**
    * DBClass table.
    */
   public static final int  OBJ_DBCLASS_TAB = 3;

   /**
    * DBClass ClassPath table.
    */
   public static final int OBJ_CLASSPATH_TAB = 4;

// --- Mode ---

   /**
    * Read-only mode flag, ie access mode = READONLY.
    */
   public static final int  MODE_READONLY = 1;

   /**
    * Privilege mode mask.
    */
   public static final int  MODE_PRIVILEGE_MASK = 6;

   /**
    * No DBA privileges.
    */
   public static final int  MODE_PRIVILEGE_NONE = 0;

   /**
    * Implicit privileges.
    */
   public static final int  MODE_PRIVILEGE_IMPLICIT = 2;

   /**
    * Basic privileges.
    */
   public static final int  MODE_PRIVILEGE_BASIC = 4;

   /**
    * Full privileges.
    */
   public static final int  MODE_PRIVILEGE_FULL = 6;

   /**
    * Config flags mask.
    */
   public static final int  MODE_CONFIG_MASK = 0x01F8;

   /**
    * Config flags shift.
    */
   public static final int  MODE_CONFIG_SHIFT = 3;

   /**
    * Updated mode flag.
    */
   public static final int  FLAG_UPDATED = 1;

   /** Mask */
   public static final int  PROP_ID = 1;
   /** Mask */
   public static final int  PROP_GEN = 2;
   /** Mask */
   public static final int  PROP_COPY = 4;
   /** Mask */
   public static final int  PROP_LOGICAL_ID = 8;
   /** Mask */
   public static final int  PROP_TIMESTAMP = 16;


   /**
    * Config micro1 flag.
    *
    */
   public static final int  MODE_CONFIG_MICRO1 = 0x0008;

   /**
    * Config micro2 flag.
    *
    */
   public static final int  MODE_CONFIG_MICRO2 = 0x0010;

   /**
    * Config mode standalone1.
    *
    */
   public static final int  MODE_CONFIG_STANDALONE1 = 0x0018;

   /**
    * Config mode standalone2.
    *
    */
   public static final int  MODE_CONFIG_STANDALONE2 = 0x0020;

   /**
    * Config mode standalone3.
    *
    */
   public static final int  MODE_CONFIG_STANDALONE3 = 0x0028;

   /**
    * Config mode standalone4.
    *
    */
   public static final int  MODE_CONFIG_STANDALONE4 = 0x0030;

   /**
    * Config mode microA.
    *
    */
   public static final int  MODE_CONFIG_MICROA = 0x0038;

   /**
    * Config mode microB.
    *
    */
   public static final int  MODE_CONFIG_MICROB = 0x0040;

   /**
    * Config mode microC.
    *
    */
   public static final int  MODE_CONFIG_MICROC = 0x0048;

   /**
    * Config minimal flag.
    */
   public static final int  MODE_CONFIG_MINIMAL = 0x0050;

   /**
    * Config basic flag.
    */
   public static final int  MODE_CONFIG_BASIC = 0x0058;

   /**
    * Config normal flag.
    */
   public static final int  MODE_CONFIG_NORMAL = 0x0060;

   /**
    * Config full flag.
    */
   public static final int  MODE_CONFIG_FULL = 0x0068;

   /**
    * Config macro flag.
    */
   public static final int  MODE_CONFIG_MACRO = 0x0070;


   /**
    * Administrator flag.
    */
   public static final int  MODE_ADMINISTRATOR = 0x0200;

   /**
    * Enterprise flag.
    */
   public static final int  MODE_ENTERPRISE = 0x0400;

   /**
    * Class mode mask.
    */
   public static final int  MODE_CLASS_MASK = 0x1800;

   /**
    * No internal classes.
    */
   public static final int  MODE_CLASS_NONE = 0x0000;

   /**
    * Builtin internal classes.
    */
   public static final int  MODE_CLASS_BUILTIN = 0x0800;

   /**
    * SQL define/drop internal classes.
    */
   public static final int  MODE_CLASS_SQL = 0x1000;

   /**
    * SQL create/alter internal classes.
    */
   public static final int  MODE_CLASS_DDL = 0x1800;


   /**
    * Upgrade database flag.
    */
   public static final int  MODE_UPGRADE_DATABASE = 0x04000000;

   /**
    * Flash mode flag.
    */
   public static final int  MODE_FLASH = 1;

   /**
    * Transient mode flag.
    */
   public static final int  MODE_TRANSIENT = 2;

   /**
    * Persistent mode flag.
    */
   public static final int  MODE_PERSISTENT = 0;

   /**
    * JIT mode.
    */
   public static final int  MODE_JIT = 9;

// --- State ---

   /** State mask */
   public static final int  STATE_MASK = 0x000f;

   /** State creating database */
   public static final int  STATE_NULL = 0x0000;

   /** State active database */
   public static final int  STATE_ACTIVE = 0x0001;

   /** State standby database */
   public static final int  STATE_STANDBY = 0x0002;

   /** State replica database */
   public static final int  STATE_REPLICA = 0x0003;

   /** State backup database */
   public static final int  STATE_BACKUP = 0x0004;

   /** State readonly database */
   public static final int  STATE_READONLY   = 0x0005;

   /** State shutdown mask */
   public static final int  STATE_SHUTDOWN_MASK = 0x00f0;

   /** State shutdown recovered */
   public static final int  STATE_SHUTDOWN_RECOVERED =  0x0010;

   /** State shutdown lost */
   public static final int  STATE_SHUTDOWN_LOST =  0x0020;

   /** State shutdown restore */
   public static final int  STATE_SHUTDOWN_RESTORE =    0x0030;

   /** State shutdown forced */
   public static final int  STATE_SHUTDOWN_FORCED =     0x0040;

   /** State shutdown orphaned */
   public static final int  STATE_SHUTDOWN_ORPHANED =   0x0050;

   /** State shutdown switched */
   public static final int  STATE_SHUTDOWN_SWITCHED =   0x0060;

   /** State synchronized standby database */
   public static final int  STATE_SYNC_STANDBY = 0x0100;

   /** State synchronized replica database */
   public static final int  STATE_SYNC_REPLICA = 0x0200;

   /** State synchronized backup database */
   public static final int  STATE_SYNC_BACKUP = 0x0400;

   /** State synchronized master database */
   public static final int  STATE_SYNC_MASTER = 0x0800;

   /** State prior standby database */
   public static final int  STATE_PRIOR_STANDBY = 0x1000;

   /** State prior replica database */
   public static final int  STATE_PRIOR_REPLICA = 0x2000;

   /** State prior backup database */
   public static final int  STATE_PRIOR_BACKUP = 0x4000;

   /** State journal standby database */
   public static final int  STATE_JOURNAL_STANDBY = 0x8000;

   /** State journal replica database */
   public static final int  STATE_JOURNAL_REPLICA = 0x10000;

   /** State journal master database */
   public static final int  STATE_JOURNAL_MASTER = 0x20000;

   /** State active standby database */
   public static final int  STATE_ACTIVE_STANDBY = 0x40000;

   /** State updated database */
   public static final int  STATE_UPDATED = STATE_ACTIVE_STANDBY;

   /** State maintenance */
   public static final int  STATE_MAINT = 0x40000000;

   /**
    * Database engine base for LOG
    */
   public static final int LOG_DBS_BASE = 0x0100;

   /**
    * Connect
    */
   public static final int  LOG_CONNECT    =    (LOG_DBS_BASE + 1);

   /**
    * Disconnect
    */
   public static final int LOG_DISCONNECT  =    (LOG_DBS_BASE + 2);

   /**
    * Begin trans
    */
   public static final int LOG_TRANS_BEGIN  =   (LOG_DBS_BASE + 3);

   /**
    * Commit trans
    */
   public static final int LOG_TRANS_COMMIT  =  (LOG_DBS_BASE + 4);

   /**
    * Rollback trans
    */
   public static final int  LOG_TRANS_ROLLBACK =(LOG_DBS_BASE + 5);

   /**
    * Start recovery
    */
   public static final int LOG_RECOVERY_BEGIN  =(LOG_DBS_BASE + 6);

   /**
    * Complete Recovery
    */
   public static final int LOG_RECOVERY_END  =  (LOG_DBS_BASE + 7);

   /**
    * Deadlock Detected
    */
   public static final int LOG_DEADLOCK_DETECT =(LOG_DBS_BASE + 8);

   /**
    * Deadlock Cleared
    */
   public static final int LOG_DEADLOCK_CLEAR =  (LOG_DBS_BASE + 9);

   /**
    * Startup
    */
   public static final int LOG_STARTUP  =(LOG_DBS_BASE + 10);

   /**
    * Shutdown
    */
   public static final int LOG_SHUTDOWN  =        (LOG_DBS_BASE + 11);

   /**
    * Session Start
    */
   public static final int LOG_SESSION_START =  (LOG_DBS_BASE + 12);

   /**
    * Session End
    */
   public static final int LOG_SESSION_END  =       (LOG_DBS_BASE + 13);

   /**
    * USER MSG
    */
   public static final int LOG_USER_MSG  =        (LOG_DBS_BASE + 20);

   /**
    * TRANSACTION ABORTED MSG
    */
   public static final int LOG_TRANS_ABORT  =        (LOG_DBS_BASE + 21);

   /**
    * SYSTEM MSG
    */
   public static final int LOG_SYSTEM_MSG =        (LOG_DBS_BASE + 22);

   /**
    * SYSTEM FAILURE MSG
    */
   public static final int LOG_SYSTEM_FAILURE =        (LOG_DBS_BASE + 23);

   /**
    * TRANSACTION PREPARED MSG
    */
   public static final int LOG_TRANS_PREPARE  =  (LOG_DBS_BASE + 24);

   /**
    * TRANSACTION RECOVERY MSG
    */
   public static final int LOG_TRANS_RECOVER  =  (LOG_DBS_BASE + 25);


   /**
    * Get catalog monitor.
    *
    * @return   The monitor object.
    */
   public Object getCatalogMonitor();


   /**
    * Get catalog list.
    * @return Catalog list, or null
    */
   public String getCatalogList();


   /**
    * Has same name as this unique catalog.
    *
    * @param   catalog    Catalog name
    * @return  <code>true</code> if catalog have the same name as this catalog
    */
   public boolean isCatalog(String catalog);


   /**
    * Get the catalog name.
    *
    * @return   The name of this catalog.
    */
   public String getCatalogName();


   /**
    * Get the catalog mode.
    *
    * @return   The mode of this catalog.
    */
   public int getCatalogMode();


   /**
    * Get catalog flags.
    * Override this to return the flag value.
    * <br>
    * avaliable catalog flags are:
    * <ul>
    *  <tt>FLAG_UPDATED - Updated mode flag.</tt>
    * </ul>
    * <br>
    * @param flags  Mask with bits set for each flag to be retrieved
    * @return       <code>true</code> if flags set or <code>false</code>
    *                 if flags cleared
    */
   public boolean getCatalogFlag(int flags);


   /**
    * Set catalog flags.
    * Override this to set the flag value.
    * <br>
    * avaliable catalog flags are:
    * <ul>
    *  <tt>FLAG_UPDATED - Updated mode flag.</tt>
    * </ul>
    * <br>
    *
    * @param flags  Mask with flags to set or clear
    * @param on     If <code>true</code>, set the flag to be on; otherwise
    *               set it off
    * @return       <code>true</code> if state was previously on;
    *               otherwise<code>false</code> if state was previously off
    */
   public boolean setCatalogFlag(int flags, boolean on);


   /**
    * Get catalog objects.
    * <br>
    * @param  id   Object identifier
    * @return      Catalog reference (component specific)
    */
   public Object getCatalogObject(int id);


   /**
    * Set catalog object.
    * @param  id           Object identifier
    * @param  obj          Object reference (component specific)
    * @return <code>true</code> if object was set
    */
   public boolean setCatalogObject(int id, Object obj);


   /**
    * Get catalog property.
    * <br>
    * @param  prop  Property identifier
    * @return     Property value
    */
   public long getCatalogProp(int prop);


   /**
    * Set catalog property.
    *
    * @param  prop  Property identifier
    * @param  value   Property value
    */
   public void setCatalogProp(int prop, long value);


   /**
    * Get the catalog path.
    *
    * @param  type        Type of path to retrieve (DEFAULT_PATH (default),
    *                     CATALOG_PATH, LOG_PATH, TEMP_PATH)
    * @return File        Path
    */
   public File getPath(int type);


   /**
    * Get the catalog transaction level.
    *
    * @return lockLevel short indicating transaction level
    */
   public short getLevel();


   /**
    * Get proposed upgrade catalog log version.
    *
    * @return short upgrade value
    */
   public short getUpgrade();


   /**
    * Set proposed upgrade log catalog version.
    * <p>
    * @param logVersion The current or upgraded log version
    */
   public void setUpgrade(short logVersion);


   /**
    * Get the access mode of this catalog.
    *
    * @return int access mode
    */
   public int getMode();


   /**
    * Get the encrypt/decrypt key for the given mask (PWD_DECRYPT,
    * PWD_ENCRYPT, DBCP_DECRYPT, DBCP_ENCRYPT).
    */
   public long getEncryptDecrypt(int id);

   /**
    * Unlock resources locked to the catalog.
    */
   public int unlock();

 }
