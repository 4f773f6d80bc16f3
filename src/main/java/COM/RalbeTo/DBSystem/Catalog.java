package COM.RalbeTo.DBSystem;

import java.io.File;

/**
 * The constant groups are used with different methods and reuse values. For example, 0x01 is
 * MODE_READONLY, FLAG_UPDATED, PROP_ID and MODE_FLASH, so a value only has meaning together with
 * the method it is used with.
 */
public interface Catalog {

    /**
     * cryptFlag values for getEncryptDecrypt.
     */
    public static final int PWD_DECRYPT = 1;
    public static final int PWD_ENCRYPT = 2;
    public static final int DBCP_DECRYPT = 3;
    public static final int DBCP_ENCRYPT = 4;

    /**
     * pathType values for getPath.
     */
    public static final int DEFAULT_PATH = 1;
    public static final int CATALOG_PATH = 2;
    public static final int LOG_PATH = 3;
    public static final int TEMP_PATH = 4;
    public static final int JOURNAL_FORWARD_PATH = 5;

    /**
     * Object ids for getCatalogObject and setCatalogObject. BaseDatabase returns OBJ_MONITOR but
     * does not accept it in setCatalogObject.
     */
    public static final int OBJ_MONITOR = 1;
    public static final int OBJ_SANDBOX_TAB = 2;
    public static final int OBJ_DBCLASS_TAB = 3;
    public static final int OBJ_CLASSPATH_TAB = 4;

    /**
     * Mode layout: bit 0 is read-only, bits 1-2 privilege, bits 3-8 configuration, 0x200
     * administrator, 0x400 enterprise, bits 11-12 class.
     */
    public static final int MODE_READONLY = 0x01;
    /**
     * Privilege is a two-bit value, not two flags. Compare mode & MODE_PRIVILEGE_MASK with a
     * constant, since MODE_PRIVILEGE_FULL contains the MODE_PRIVILEGE_BASIC bit.
     */
    public static final int MODE_PRIVILEGE_MASK = 0x06;
    public static final int MODE_PRIVILEGE_NONE = 0x00;
    public static final int MODE_PRIVILEGE_IMPLICIT = 0x02;
    public static final int MODE_PRIVILEGE_BASIC = 0x04;
    public static final int MODE_PRIVILEGE_FULL = 0x06;
    /**
     * This six-bit field holds 1 to 0x0e. MODE_CONFIG_NORMAL is 0x0c << 3 = 0x60, and (mode &
     * MODE_CONFIG_MASK) >> MODE_CONFIG_SHIFT gives 12 back.
     */
    public static final int MODE_CONFIG_MASK = 0x1f8;
    public static final int MODE_CONFIG_SHIFT = 3;
    public static final int FLAG_UPDATED = 0x01;
    /**
     * PROP_* values are single bits. BaseDatabase answers only PROP_LOGICAL_ID and PROP_TIMESTAMP,
     * and sets only PROP_LOGICAL_ID.
     */
    public static final int PROP_ID = 0x01;
    public static final int PROP_GEN = 0x02;
    public static final int PROP_COPY = 0x04;
    public static final int PROP_LOGICAL_ID = 0x08;
    public static final int PROP_TIMESTAMP = 0x10;
    public static final int MODE_CONFIG_MICRO1 = 0x01<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_MICRO2 = 0x02<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_STANDALONE1 = 0x03<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_STANDALONE2 = 0x04<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_STANDALONE3 = 0x05<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_STANDALONE4 = 0x06<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_MICROA = 0x07<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_MICROB = 0x08<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_MICROC = 0x09<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_MINIMAL = 0x0a<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_BASIC = 0x0b<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_NORMAL = 0x0c<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_FULL = 0x0d<<MODE_CONFIG_SHIFT;
    public static final int MODE_CONFIG_MACRO = 0x0e<<MODE_CONFIG_SHIFT;
    public static final int MODE_ADMINISTRATOR = 0x200;
    public static final int MODE_ENTERPRISE = 0x400;
    /**
     * MODE_CLASS_DDL equals the mask, so compare the masked value for equality rather than testing
     * single bits.
     */
    public static final int MODE_CLASS_MASK = 0x1800;
    public static final int MODE_CLASS_NONE = 0x0000;
    public static final int MODE_CLASS_BUILTIN = 0x0800;
    public static final int MODE_CLASS_SQL = 0x1000;
    public static final int MODE_CLASS_DDL = 0x1800;
    public static final int MODE_UPGRADE_DATABASE = 0x4000000;
    /**
     * These values overlap MODE_READONLY and the configuration field (MODE_JIT is 0x08 |
     * MODE_FLASH), so they cannot share one int with the MODE_* bits above. Because
     * MODE_PERSISTENT is 0, it can only be found by comparison, not by a bit test.
     */
    public static final int MODE_FLASH = 0x01;
    public static final int MODE_TRANSIENT = 0x02;
    public static final int MODE_PERSISTENT = 0x00;
    public static final int MODE_JIT = 0x09;
    /**
     * The low nibble is one state from 0 to 5, not a set of flags. STATE_READONLY (0x05) contains
     * the STATE_ACTIVE and STATE_BACKUP bits.
     */
    public static final int STATE_MASK = 0x0f;
    public static final int STATE_NULL = 0x00;
    public static final int STATE_ACTIVE = 0x01;
    public static final int STATE_STANDBY = 0x02;
    public static final int STATE_REPLICA = 0x03;
    public static final int STATE_BACKUP = 0x04;
    public static final int STATE_READONLY = 0x05;
    /**
     * The shutdown reason is likewise a single value, in bits 4-7. Single-bit flags start at
     * 0x100.
     */
    public static final int STATE_SHUTDOWN_MASK = 0xf0;
    public static final int STATE_SHUTDOWN_RECOVERED = 0x10;
    public static final int STATE_SHUTDOWN_LOST = 0x20;
    public static final int STATE_SHUTDOWN_RESTORE = 0x30;
    public static final int STATE_SHUTDOWN_FORCED = 0x40;
    public static final int STATE_SHUTDOWN_ORPHANED = 0x50;
    public static final int STATE_SHUTDOWN_SWITCHED = 0x60;
    public static final int STATE_SYNC_STANDBY = 0x100;
    public static final int STATE_SYNC_REPLICA = 0x200;
    public static final int STATE_SYNC_BACKUP = 0x400;
    public static final int STATE_SYNC_MASTER = 0x800;
    public static final int STATE_PRIOR_STANDBY = 0x1000;
    public static final int STATE_PRIOR_REPLICA = 0x2000;
    public static final int STATE_PRIOR_BACKUP = 0x4000;
    public static final int STATE_JOURNAL_STANDBY = 0x8000;
    public static final int STATE_JOURNAL_REPLICA = 0x10000;
    public static final int STATE_JOURNAL_MASTER = 0x20000;
    /**
     * STATE_ACTIVE_STANDBY and STATE_UPDATED share bit 0x40000, so a set bit cannot tell them
     * apart.
     */
    public static final int STATE_ACTIVE_STANDBY = 0x40000;
    public static final int STATE_UPDATED = 0x40000;
    public static final int STATE_MAINT = 0x40000000;

    /**
     * Log event codes run from 0x101 to 0x10d, then from 0x114 to 0x119. For example, LOG_USER_MSG
     * is 0x100 + 0x14 = 0x114 (276).
     */
    public static final int LOG_DBS_BASE = 0x100;
    public static final int LOG_CONNECT = LOG_DBS_BASE + 1;
    public static final int LOG_DISCONNECT = LOG_DBS_BASE + 2;
    public static final int LOG_TRANS_BEGIN = LOG_DBS_BASE + 3;
    public static final int LOG_TRANS_COMMIT = LOG_DBS_BASE + 4;
    public static final int LOG_TRANS_ROLLBACK = LOG_DBS_BASE + 5;
    public static final int LOG_RECOVERY_BEGIN = LOG_DBS_BASE + 6;
    public static final int LOG_RECOVERY_END = LOG_DBS_BASE + 7;
    public static final int LOG_DEADLOCK_DETECT = LOG_DBS_BASE + 8;
    public static final int LOG_DEADLOCK_CLEAR = LOG_DBS_BASE + 9;
    public static final int LOG_STARTUP = LOG_DBS_BASE + 0x0a;
    public static final int LOG_SHUTDOWN = LOG_DBS_BASE + 0x0b;
    public static final int LOG_SESSION_START = LOG_DBS_BASE + 0x0c;
    public static final int LOG_SESSION_END = LOG_DBS_BASE + 0x0d;
    public static final int LOG_USER_MSG = LOG_DBS_BASE + 0x14;
    public static final int LOG_TRANS_ABORT = LOG_DBS_BASE + 0x15;
    public static final int LOG_SYSTEM_MSG = LOG_DBS_BASE + 0x16;
    public static final int LOG_SYSTEM_FAILURE = LOG_DBS_BASE + 0x17;
    public static final int LOG_TRANS_PREPARE = LOG_DBS_BASE + 0x18;
    public static final int LOG_TRANS_RECOVER = LOG_DBS_BASE + 0x19;

    /**
     * @param catalogFlag catalog flag
     * @return TRUE if the flag is set otherwise FALSE
     */
    public boolean getCatalogFlag(int catalogFlag);

    /**
     * @return the id of this catalog, or -1 if it has none
     */
    public int getCatalogId();

    public String getCatalogList();

    public int getCatalogMode();

    /**
     * @return the object used as monitor for this catalog
     */
    public Object getCatalogMonitor();

    /**
     * @return the name of this catalog
     */
    public String getCatalogName();

    /**
     * Returns one of the objects held by this catalog, selected by one of the OBJ_* ids.
     *
     * @param dbSystemObject object id
     * @return the object, or NULL if there is none for the id */
    public Object getCatalogObject(int dbSystemObject);

    /**
     * @param option option name
     * @return the option value
     */
    public String getCatalogOption(String option);

    /**
     * Retrieves a property of this catalog, selected by one of the PROP_* ids.
     *
     * @param dbSystemProp property id
     * @return property value, or -1 for an unsupported property
     */
    public long getCatalogProp(int dbSystemProp);

    /**
     * @param cryptFlag password/cryptFlag type
     */
    public long getEncryptDecrypt(int cryptFlag);

    public short getLevel();

    public int getMode();

    /**
     * @param pathType path type
     * @return file path of the given type
     */
    public File getPath(int pathType);

    public short getUpgrade();

    public boolean isCatalog(String catalog);

    /**
     * @param catalogFlag catalog flag
     * @param setFlag true to set the flag else false
     */
    public boolean setCatalogFlag(int catalogFlag, boolean setFlag);

    /**
     * Sets one of the objects held by this catalog, selected by one of the OBJ_* ids.
     *
     * @param dbSystemObject object id
     * @param object object to set
     * @return TRUE if object is set otherwise FALSE
     */
     public boolean setCatalogObject(int dbSystemObject, Object object);

    /**
     * Sets a property of this catalog, selected by one of the PROP_* ids.
     *
     * @param dbSystemProp property id
     * @param propVal new property value
     */
     public void setCatalogProp(int dbSystemProp, long propVal);

    /**
     * @see #getUpgrade
     */
     public void setUpgrade(short options);

    /**
     * Releases resources held by this catalog.
     */
     public int unlock();
}
