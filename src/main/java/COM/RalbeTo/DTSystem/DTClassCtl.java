package COM.RalbeTo.DTSystem;

/**
 * The SQL types of Java classes.
 */
public class DTClassCtl extends BaseClassCtl {
	protected static final Class[] CLASSES = {Byte.class, Short.class, Integer.class, Long.class, String.class,
		Float.class, Double.class, java.math.BigDecimal.class, java.sql.Date.class, java.sql.Time.class,
		java.sql.Timestamp.class, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE};
	protected static final byte[] TYPES = {17, 18, 19, 20, 69, 33, 34, 49, 81, 97, 113, 17, 18, 19, 20, 33, 34};
	protected static final int[] WIDTHS = {2, 3, 5, 9, 10, 16, 26, 21, 11, 9, 30, 2, 3, 5, 9, 16, 26};

	/**
	 * @return the type of a class, or an error when it has none
	 */
	public TypeDescr class2Descr (Class cls, Object domain) throws DTException {
		for (int i = 0; i < CLASSES.length; i++) {
			if (CLASSES[i] == cls)
				return new TypeDescr(TYPES[i],0,0,0,WIDTHS[i],0L);
		}
		throw new DTException(DTSystem.INVALID,0,0,"no SQL type for " + cls.getName());
	}

	protected DTSystem system;

	/**
	 * Pushes the catalog, schema and name of the class that e names.
	 */
	public void loadClassReference (COM.RalbeTo.DBSystem.ValueStack s, Edge e) throws DDException {
		String[] q = system.qualify(e);
		for (int i = 0; i < 3; i++)
			s.pushValue((byte)66,q[i]);
	}
}
