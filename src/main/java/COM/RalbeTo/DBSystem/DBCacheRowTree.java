package COM.RalbeTo.DBSystem;

/**
 * An entry of an index kept in memory (DBCacheTree): the key values and, as its logical pointer,
 * the tag of the row in the indexed table.
 */
public class DBCacheRowTree extends DBCacheRowTable {
	public DBCacheRowTree(DBCacheFile tree, long tag, DBSession session) {
		super(tree,tag,0L,session);
	}
}
