package COM.RalbeTo.DBSystem;

import java.io.File;
import java.util.Hashtable;

/**
 * Keeps the sandbox table, class table, class paths, logical id and timestamp behind the OBJ_* and
 * PROP_* accessors of Catalog; subclasses supply everything else.
 */
public abstract class BaseDatabase implements Catalog {

    protected Hashtable sandboxTab = null;
    protected Hashtable dbClassTab = null;
    protected ClassPath[] classPathTab = null;
    protected int logicalId = 0;
    /**
     * Only read here. setCatalogProp ignores PROP_TIMESTAMP, so this stays 0 unless a subclass
     * assigns it.
     */
    protected long timestamp = 0;

    /**
     * @param catalogFlag catalog flag
     * @return TRUE if the flag is set otherwise FALSE
     */
    public abstract boolean getCatalogFlag(int catalogFlag);

    /**
     * @return the id of this catalog; the base implementation has none and returns -1
     */
    public int getCatalogId() {
        return -1;
    }

    public abstract String getCatalogList();

    public abstract int getCatalogMode();

    /**
     * @return the object used as monitor for this catalog
     */
    public abstract Object getCatalogMonitor();

    /**
     * @return the name of this catalog
     */
    public abstract String getCatalogName();

    /**
     * Returns one of the objects held by this catalog: the monitor (OBJ_MONITOR), the sandbox table
     * (OBJ_SANDBOX_TAB), the class table (OBJ_DBCLASS_TAB) or the class paths (OBJ_CLASSPATH_TAB).
     *
     * @param dbSystemObject object id
     * @return the object, or NULL for an unknown id
     */
    public Object getCatalogObject(int dbSystemObject) {
        Object obj;
        switch (dbSystemObject) {
        case OBJ_MONITOR:
            obj = getCatalogMonitor();
            break;
        case OBJ_SANDBOX_TAB:
            obj = sandboxTab;
            break;
        case OBJ_DBCLASS_TAB:
            obj = dbClassTab;
            break;
        case OBJ_CLASSPATH_TAB:
            // The array itself is returned, not a copy, and this is null again after unlock.
            obj = classPathTab;
            break;
        default:
            obj = null;
        }
        return obj;
    }

    /**
     * @param option option name
     * @return the option value
     */
    public abstract String getCatalogOption(String option);

    /**
     * Retrieves a property of this catalog. Supported here are PROP_LOGICAL_ID and PROP_TIMESTAMP.
     *
     * @param dbSystemProp property id
     * @return property value, or -1 for an unsupported property
     */
    public long getCatalogProp(int dbSystemProp) {
        long propVal;
        switch (dbSystemProp) {
        case PROP_LOGICAL_ID:
            propVal = (long) logicalId;
            break;
        case PROP_TIMESTAMP:
            propVal = timestamp;
            break;
        default:
            // A logicalId of -1 is also returned as -1, so the value alone does not separate that
            // case from an unsupported property.
            propVal = -1;
        }
        return propVal;
    }

    /**
     * @param cryptFlag password/cryptFlag type
     */
    public abstract long getEncryptDecrypt(int cryptFlag);

    public abstract short getLevel();

    public abstract int getMode();

    /**
     * @param pathType path type
     * @return file path of the given type
     */
    public abstract File getPath(int pathType);

    public abstract short getUpgrade();

    /**
     * @param catalog catalog name
     * @return TRUE if the name refers to this catalog otherwise FALSE
     */
    public abstract boolean isCatalog(String catalog);

    /**
     * @param catalogFlag catalog flag
     * @param setFlag true to set the flag else false
     */
    public abstract boolean setCatalogFlag(int catalogFlag, boolean setFlag);

    /**
     * Sets the sandbox table (OBJ_SANDBOX_TAB), the class table (OBJ_DBCLASS_TAB) or the class paths
     * (OBJ_CLASSPATH_TAB) when the object has the matching type.
     *
     * @param dbSystemObject object id
     * @param object object to set
     * @return TRUE if object is set otherwise FALSE
     */
    public boolean setCatalogObject(int dbSystemObject, Object object) {
        boolean objSet;
        switch (dbSystemObject) {
        case OBJ_SANDBOX_TAB:
            // instanceof is false for null, so this method cannot clear a table. Passing null
            // leaves the field as it was and returns false.
            objSet = object instanceof Hashtable;
            if (objSet) {
                sandboxTab = (Hashtable) object;
            }
            break;
        case OBJ_DBCLASS_TAB:
            objSet = object instanceof Hashtable;
            if (objSet) {
                dbClassTab = (Hashtable) object;
            }
            break;
        case OBJ_CLASSPATH_TAB:
            // The same rule holds here: null is refused and the current class paths stay.
            objSet = object instanceof ClassPath[];
            if (objSet) {
                classPathTab = (ClassPath[]) object;
            }
            break;
        default:
            objSet = false;
        }
        return objSet;
    }

    /**
     * Sets a property of this catalog. Only PROP_LOGICAL_ID is supported here; other properties are ignored.
     *
     * @param dbSystemProp property id
     * @param propVal new property value
     */
    public void setCatalogProp(int dbSystemProp, long propVal) {
        switch (dbSystemProp) {
        case PROP_LOGICAL_ID:
            // Only the low 32 bits are kept, e.g. 0x100000005L becomes 5.
            logicalId = (int) propVal;
            break;
        // PROP_TIMESTAMP and every other id are ignored, and the caller gets no signal of it.
        default:
        }
    }

    /**
     * @see #getUpgrade
     */
    public abstract void setUpgrade(short options);

    /**
     * Closes and releases the class paths held by this catalog.
     *
     * @return always 0
     */
    public synchronized int unlock() {
        if (classPathTab != null) { // flush classPath
            for (int i = 0; i < classPathTab.length; i++) {
                // Entries must be non-null. If a close throws, classPathTab keeps its value and a
                // later unlock closes every entry again.
                classPathTab[i].close();
            }
            // Cleared so that a second unlock does nothing and getCatalogObject(OBJ_CLASSPATH_TAB)
            // returns null.
            classPathTab = null;
            return 0;
        }
        return 0;
    }
}
