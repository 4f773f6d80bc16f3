package COM.RalbeTo.DBSystem;

/**
 * An object whose operation is run through DBIndirectClass.invoke / invokeDB.
 */
public interface Invokable {

    Object exec(Object[] parms) throws Exception;

    Object execDB(Object[] parms) throws DBException;
}
