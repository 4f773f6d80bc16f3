package COM.RalbeTo.DBSystem;

import java.lang.reflect.Constructor;

/**
 * A class reached by name: loaded on first use, then instantiated, a Loadable with no arguments
 * and init(parms), any other with the constructor whose parameters take the given objects.
 * status is 0 until a failure: 1 load, 2 construction.
 */
public class IndirectClass {

    protected String className;
    protected Class classReference = null;
    protected int status = 0;
    protected Object instance;

    public IndirectClass(String className) {
        this(className, null);
    }

    public IndirectClass(String className, Object instance) {
        this.className = className;
        this.instance = instance;
    }

    /**
     * @return the class, or null if it cannot be loaded
     */
    public Class getIndirectClass() {
        if (classReference == null && status == 0) {
            try {
                classReference = Class.forName(className);
            } catch (Throwable e) {
                status = 1;
            }
        }
        return classReference;
    }

    public Class getClassReference() {
        return getIndirectClass();
    }

    /**
     * @return the new instance, also kept in instance, or null on failure
     */
    public Object makeInstance(Object[] parms) {
        Class c = getIndirectClass();
        if (c == null) { return null; }
        if (Loadable.class.isAssignableFrom(c)) {
            try {
                instance = c.newInstance();
            } catch (Throwable e) {
                status = 2;
                return null;
            }
            ((Loadable) instance).init(parms);
            return instance;
        }
        Constructor[] cons = c.getConstructors();
        for (int i = 0; i < cons.length; ++i) {
            Class[] types = cons[i].getParameterTypes();
            boolean match = types.length == parms.length;
            for (int n = 0; match && n < types.length; ++n) {
                match = parms[n] == null ? !types[n].isPrimitive() : types[n].isInstance(parms[n]);
            }
            if (match) {
                try {
                    return instance = cons[i].newInstance(parms);
                } catch (Throwable e) {
                    break;
                }
            }
        }
        status = 2;
        return null;
    }
}
