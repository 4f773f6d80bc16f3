package COM.RalbeTo.Dbcp;

import java.lang.reflect.Method;

/**
 * Helpers of the metadata statements.
 */
class MetaSubs {

    static ServerValue[] cloneValue(ServerValue[] row) {
        ServerValue[] copy = new ServerValue[row.length];
        System.arraycopy(row, 0, copy, 0, row.length);
        return copy;
    }

    static boolean hasReturn(Method method) {
        return method.getReturnType() != Void.TYPE;
    }

    /**
     * The columns of a method as a procedure: the return value (named "") first, then the
     * parameters p1, p2 ...; null when a type has no SQL type.
     */
    static ServerDescr[] getProcedureColumns(ServerConnect connect, Method method) {
        Class[] parms = method.getParameterTypes();
        int r = hasReturn(method) ? 1 : 0;
        ServerDescr[] cols = new ServerDescr[parms.length + r];
        for (int i = 0; i < cols.length; ++i) {
            cols[i] = (i < r ? connect.getJavaDescr(method.getReturnType(), "", true)
                : connect.getJavaDescr(parms[i - r], "p" + (i - r + 1), true));
            if (cols[i] == null) { return null; }
        }
        return cols;
    }
}
