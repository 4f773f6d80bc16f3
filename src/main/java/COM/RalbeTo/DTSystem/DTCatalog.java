package COM.RalbeTo.DTSystem;

/**
 * Catalog data types.
 */
public class DTCatalog {
	protected static final String[] TYPE_NAMES = {"tinyint", "smallint", "int", "bigint", "character varying",
		"float", "double precision", "numeric", "character", "date", "time", "timestamp"};
	protected static final byte[] TYPES = {17, 18, 19, 20, 69, 33, 34, 49, 65, 81, 97, 113};

	/**
	 * @return the engine type of a catalog data type name, or 0 if unknown
	 */
	public static byte typeLookup(String name) {
		for (int i=0; i<TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equals(name)) {
				return TYPES[i];
			}
		}
		return 0;
	}
}
