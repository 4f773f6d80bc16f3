package COM.RalbeTo.DBSystem;

/**
 * One entry of a catalog's class path table (Catalog.OBJ_CLASSPATH_TAB), closed when the catalog
 * unlocks.
 */
public interface ClassPath {

    public void close();
}
