package COM.RalbeTo.DTSystem;

/**
 * The classes built into the SQL system, which a database class may not be named after.
 */
public class BaseClassCtl {
	protected static final Class[] BUILT_IN = {Object.class, java.sql.Blob.class, java.sql.Clob.class};

	/**
	 * @return the built-in class whose simple name is name (any case), or null
	 */
	public static Class findBuiltInClass (String name) {
		for (int i = 0; i < DTClassCtl.CLASSES.length + BUILT_IN.length; i++) {
			Class c = i < BUILT_IN.length ? BUILT_IN[i] : DTClassCtl.CLASSES[i-BUILT_IN.length];
			if (!c.isPrimitive() && c.getName().substring(c.getName().lastIndexOf('.')+1).equalsIgnoreCase(name))
				return c;
		}
		return null;
	}
}
