package COM.RalbeTo.DBSystem;

/**
 * indirect class reference to an open invokable method.
 *
 */
public class DBIndirectClass extends IndirectClass {

    /**
     * true if the object has been determined to be invokable.
     */
    protected boolean invokable;

    /**
     * access mode requirements for the object.
     */
    protected int mode;

    /**
     * construct a non-invokable class reference.
     *
     * @param className the class to access.
     * @param mode the access mode to enforce.
     */

    public DBIndirectClass (String className,int mode) {
        // With invokable false, invoke and invokeDB always return null and getIndirectClass skips
        // the Invokable check.
        this(className,false,mode);
    }

    /**
     * construct the indirect class reference.
     *
     * @param className the class to access.
     * @param flag true if the object must be invokable.
     * @param mode the access mode to enforce.
     */

    public DBIndirectClass (String className,boolean flag,int mode) {
        super(className,null);
        this.invokable = flag;
        this.mode = mode;
    }

    /**
     * obtain the class to be used in constructing the object implementation.
     * If the object has been indicated as invokable, then confirm that the
     * loaded class is a subclass of Invokable, and not just directly loadable.
     *
     * @return the class to be loaded or null if not accessible.
     */

    public Class getIndirectClass () {
        // resolve the base class.
        if (super.getIndirectClass() != null && invokable &&
                !Invokable.class.isAssignableFrom(classReference)) {
            // the loaded class cannot actually be invoked.
            classReference = null;
            status = 1;
        }
        // Null when the base class did not resolve or, for an invokable reference, does not
        // implement Invokable.
        return classReference;
    }

    /**
     * public interface for the invoke method.
     * Only invokable objects are executed; failures are ignored.
     *
     * @param owner the object that owns the invoked object.
     * @param parms parameters for the operation.
     *
     * @return the result of the operation, or null if not invokable or failed.
     */

    public Object invoke (Object owner,Object[] parms) {
        // Every Exception, including a ClassCastException for an owner that is not Invokable,
        // becomes null, so a null result does not tell failure from a null answer. Errors still
        // propagate.
        try {
            // only execute the loadable code if invokable.
            return invokable ? ((Invokable) owner).exec(parms) : null;
        } catch(Exception ignore) {
            return null;
        }
    }

    /**
     * public interface for the invoke DB method.
     * Only invokable objects are executed; failures other than DBException
     * are ignored.
     *
     * @param owner the object that owns the invoked object.
     * @param parms parameters for the operation.
     *
     * @return the result of the operation, or null if not invokable or failed.
     *
     * @exception DBException end up throwing the DBException up to the
     *                        client.
     */

    public Object invokeDB (Object owner,Object[] parms) throws DBException {
        try {
            // only execute the loadable code if invokable.
            return invokable ? ((Invokable) owner).execDB(parms) : null;
        } catch(DBException e) {
            // This clause must stay ahead of the catch-all, otherwise a DBException would be
            // turned into null instead of reaching the client.
            throw e;
        } catch(Exception ignore) {
            return null;
        }
    }

    /**
     * create an instance of the object.
     *
     * @param session current system session.
     * @param parms parameters for construction.
     *
     * @return the constructed instance, or null if not accessible.
     */

    public Object makeInstance (DBSession session,Object[] parms) {
        Object result;
        // don't bother creating the instance if access is disabled.
        if (session.checkMode(mode) && getIndirectClass() != null) {
            // The mode check runs first so a disallowed session never triggers class loading. The
            // inherited instance field is cleared inside the same lock as creation, so concurrent
            // calls on one reference cannot interleave between the two.
            synchronized (this) {
                result = makeInstance(parms);
                session.tracel(1,0,"makeInstance("+classReference.getName()+
                        ") loadable="+(result instanceof Loadable)+" invokable="+
                        (result instanceof Invokable));
                // need to clear out the reference after using it.
                instance = null;
            }
        } else {
            result = null;
        }
        return result;
    }
}
