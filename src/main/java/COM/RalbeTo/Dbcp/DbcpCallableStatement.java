/*
 * Adds out-parameter handling to prepared statements. prepare sizes two per-parameter arrays that
 * hold the SQL type and scale the client asks for, the registerOutParameterEx overloads fill them,
 * and convertEx reads a parameter back through convert using the registered type. A recorded type
 * of 0 means the parameter is not registered, so registration has to come after prepare and before
 * any read.
 */
package COM.RalbeTo.Dbcp;

import java.sql.Types;

public class DbcpCallableStatement extends DbcpPreparedStatement {

    protected int[] usingClientType;
    protected int[] usingClientScale;

    public DbcpCallableStatement(DbcpConnection connect) { super(connect); }

    protected Object convertEx(int paramIndex, int type, int scale)
    throws DbcpException {
        // using() rejects an index outside 1..count before either array is read.
        DbcpItem item = using(paramIndex);
        int clientType = usingClientType[paramIndex - 1];
        if (clientType == 0) {
            throw DbcpException.exception(
                8,
                "Parameter Not Registered as Out : " + paramIndex);
        }
        // A positive caller scale wins, otherwise the registered one is used: scale 0 with a
        // registered scale of 2 converts at scale 2.
        return convert(item, type, clientType, (scale > 0 ? scale :
            usingClientScale[paramIndex - 1]));
    }

    /**
     * The time zone is ignored; the result is the same as the three-argument form.
     */
    protected Object convertEx(int paramIndex, int type, int scale, Object tz)
    throws DbcpException { return convertEx(paramIndex, type, scale); }

    protected void prepare(String sql) throws DbcpException {
        super.prepare(sql);
        // Both arrays are sized from the parameter types that super.prepare just set, so they are
        // rebuilt and reset on every prepare.
        usingClientType = new int[usingType.length];
        usingClientScale = new int[usingType.length];
        for (int i = 0; i < usingClientType.length; ++i) {
            usingClientType[i] = 0;
            usingClientScale[i] = 0;
        }
    }

    public void registerOutParameterEx(int paramIndex, int sqlType, int scale)
    throws DbcpException {
        // The index must be 1-based within the parameter count, and the flags must mark an out or
        // in-out parameter, before the type and scale are stored.
        if (paramIndex < 1 || paramIndex > using.length) {
            throw DbcpException.exception(8,
                "Invalid Parameter Index : " + paramIndex);
        }
        // 0xc: out / in-out parameter flags
        if ((usingFlags[paramIndex - 1] & 0xc) == 0) {
            throw DbcpException.exception(8,
                "Not an Out Parameter : " + paramIndex);
        }
        usingClientType[paramIndex - 1] = sqlType;
        usingClientScale[paramIndex - 1] = scale;
    }

    public void registerOutParameterEx(int paramIndex, int sqlType, String typeName)
    throws DbcpException {
        // If a type name is given for an object type, check that it is
        // consistent with the parameter's declared type name.
        if (typeName == null ||
            paramIndex < 1 || paramIndex > using.length) {
            /* Do Nothing */
        } else {
            switch (sqlType) {
            case Types.OTHER:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
            case Types.CLOB:
            case Types.ARRAY:
            case Types.STRUCT:
            case Types.REF:
                switch (usingType[paramIndex - 1]) {
                case Types.OTHER:
                case Types.JAVA_OBJECT:
                case Types.BLOB:
                case Types.CLOB:
                case Types.ARRAY:
                case Types.STRUCT:
                case Types.REF:
                    // Names differ, so the call is accepted only when the requested class is the
                    // declared class or one of its subclasses.
                    if (!usingTypeName[paramIndex - 1].equals(typeName)) {
                        boolean typeChk = true;

                        // Not same name, but maybe a subclass, check if exists as Class
                        try {
                            Class paramClass = Class.forName(typeName);
                            Class sqlClass = Class.forName(usingTypeName[paramIndex - 1]);
                            // Walks up the requested class's superclasses, and typeChk turns false
                            // only on reaching the declared class. If either class fails to load,
                            // the catch leaves typeChk true and the mismatch is thrown.
                            while ((typeChk = !sqlClass.equals(paramClass)) &&
                                (paramClass = paramClass.getSuperclass()) != null) {
                            }
                        } catch (Throwable e1) {}
                        if (typeChk) {
                            throw DbcpException.exception(
                                9,
                                "Type name does not match parameter: " + typeName);
                        }
                    }
                    break;
                default:
                    break;
	        }
                break;
            default:
                break;
	    }
        }
        // Always ends by registering with scale 0, which also runs the index and out-flag checks
        // that the name check skipped.
        registerOutParameterEx(paramIndex, sqlType, 0);
    }

}
