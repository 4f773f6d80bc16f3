package COM.RalbeTo.DBSystem;

/**
 * A class made by name and then given its parameters.
 */
public interface Loadable {
	public void init(Object[] parms);
}
