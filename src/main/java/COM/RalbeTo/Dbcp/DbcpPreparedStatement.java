/*
 * Binds parameter values into per-statement items. Each setObjectEx call picks an internal type
 * code from the JDBC SQL type, converts the value where needed and records whether it is null. The
 * one-argument form infers the SQL type from the value's class through a static table and falls
 * back to OTHER, which serializes through the connection's class control. Text or bytes bound to a
 * CLOB or BLOB parameter are wrapped and rebound as OTHER.
 */
package COM.RalbeTo.Dbcp;

import java.sql.Types;
import java.util.Hashtable;

public class DbcpPreparedStatement extends DbcpStatement {

    /**
     * Keyed by exact class name, so any class not listed, such as java.math.BigDecimal, falls back
     * to OTHER.
     */
    protected static Hashtable java2Sql = new Hashtable();

    static {
        java2Sql.put(String.class.getName(), new Integer(Types.VARCHAR));
        java2Sql.put(Byte.class.getName(), new Integer(Types.TINYINT));
        java2Sql.put(Short.class.getName(), new Integer(Types.SMALLINT));
        java2Sql.put(Integer.class.getName(), new Integer(Types.INTEGER));
        java2Sql.put(Long.class.getName(), new Integer(Types.BIGINT));
        java2Sql.put(Float.class.getName(), new Integer(Types.REAL));
        java2Sql.put(Double.class.getName(), new Integer(Types.DOUBLE));
        java2Sql.put(byte[].class.getName(), new Integer(Types.VARBINARY));
    }

    public DbcpPreparedStatement(DbcpConnection connect) { super(connect); }

    public void clearParametersEx() throws DbcpException {
        // Clears each bound item in place; the array built by prepare stays.
        for (int i = 0; i < using.length; ++i) {
            using[i].clear();
        }
    }

    public void setObjectEx(int parameterIndex, Object x)
    throws DbcpException {
        // A null value has no class, so it is bound as OTHER with a null object and marked null.
        Integer x_type = (x == null ? null : (Integer) java2Sql.get(
            x.getClass().getName()));
        setObjectEx(parameterIndex, x, (x_type == null ? Types.OTHER :
            x_type.intValue()), 0);
    }

    public void setObjectEx(int paramIndex, Object obj, int sqlType,
    int scale) throws DbcpException {
        setObjectEx(paramIndex, obj, sqlType, scale, null);
    }

    protected void setObjectEx(int paramIndex, Object obj, int sqlType,
    int scale, Object tz) throws DbcpException {
        // Resets the item first, so each case sets only what differs; obj may be replaced by a
        // converted form below.
        DbcpItem item = using(paramIndex);
        item.obj = obj;
        item.subType = 0;
        item.type = 0;
        switch (sqlType) {
            case Types.BIGINT:
                item.type = -128;
                break;
            case Types.BIT:
                throw DbcpException.exception(7);
            case Types.CHAR:
                if (obj != null) {
                    // A non-null string bound to a parameter declared CLOB is wrapped and rebound
                    // as OTHER, which serializes it. The return skips the mark step, because the
                    // inner call already did it.
                    switch (usingType[paramIndex - 1]) {
                    case Types.CLOB:
                        setObjectEx(paramIndex, DbcpConnection.blobClob.getClob(
                            connect.classCtl, obj.toString()),
                            Types.OTHER, scale, tz);
                        return;
                    default:
                        break;
                    }
                }
                item.type = 16;
                break;
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                if (obj != null) {
                    switch (usingType[paramIndex - 1]) {
                    case Types.CLOB:
                        setObjectEx(paramIndex, DbcpConnection.blobClob.getClob(
                            connect.classCtl, obj.toString()),
                            Types.OTHER, scale, tz);
                        return;
                    default:
                        break;
                    }
                }
                item.type = 32;
                break;
            case Types.DATE:
                // Dates, times and timestamps share type -64, and the subtype tells them apart (0
                // date, 1 timestamp, 2 time); the connection turns the value into an int array
                // using tz.
                item.type = -64;
                item.subType = 0;
                if (obj != null) {
                    item.obj = connect.convertDate(obj, tz);
                }
                break;
            case Types.TIME:
                item.type = -64;
                item.subType = 2;
                if (obj != null) {
                    item.obj = connect.convertTime(obj, tz);
                }
                break;
            case Types.TIMESTAMP:
                item.type = -64;
                item.subType = 1;
                if (obj != null) {
                    item.obj = connect.convertTimestamp(obj, tz);
                }
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                // Bytes follow the parameter's declared type. CHAR and VARCHAR turn each byte into
                // one char with high byte 0, BLOB wraps and rebinds the bytes, and any other
                // declared type is refused.
                byte[] binaryBytes = (byte[]) obj;
                switch (usingType[paramIndex - 1]) {
                case Types.CHAR:
                    item.type = 16;
                    if (obj != null) {
                        item.obj = new String(binaryBytes, 0);
                    }
                    break;
                case Types.VARCHAR:
                    item.type = 32;
                    if (obj != null) {
                        item.obj = new String(binaryBytes, 0);
                    }
                    break;
                case Types.BLOB:
                    setObjectEx(paramIndex, DbcpConnection.blobClob.getBlob(
                        connect.classCtl, binaryBytes),
                        Types.OTHER, scale, tz);
                    return;
                default:
                    throw DbcpException.exception(7);
                }
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
                item.type = -80;
                if (obj != null) {
                    // Decimals are sent in string form, so new BigDecimal("1.50") becomes "1.50".
                    item.obj = item.obj.toString();
                }
                break;
            case Types.OTHER:
            case Types.STRUCT:
            case Types.ARRAY:
            case Types.BLOB:
            case Types.CLOB:
            case Types.REF:
                item.type = -32;
                if (obj != null) {
                    // A non-null object is serialized by the connection's class control. A missing
                    // control and a failing serialize both raise the same error 501.
                    if (connect.classCtl != null) {
                        try {
                            item.obj = connect.classCtl.serialize(obj);
                        } catch (Exception e) {
                            throw DbcpException.exception(4,
                                501, "Serialization Failure on Client Java Object: " +
                                obj.getClass().getName());
                        }
                    } else {
                        throw DbcpException.exception(4,
                            501, "Serialization Failure on Client Java Object: " +
                            obj.getClass().getName());
                    }
                }
                break;
            case Types.DOUBLE:
            case Types.FLOAT:
                item.type = -96;
                break;
            case Types.INTEGER:
                item.type = 112;
                break;
            case Types.NULL:
                // Rebinds the null using the parameter's declared type, so the null carries that
                // type's code; the mark set afterwards stays null.
                setObjectEx(paramIndex, null, usingType[paramIndex - 1], scale, tz);
                break;
            case Types.REAL:
                item.type = -112;
                break;
            case Types.SMALLINT:
                item.type = 96;
                break;
            case Types.TINYINT:
                item.type = 80;
                break;
            default:
                // Any SQL type not listed is refused with error 9.
                throw DbcpException.exception(9);
        }
        // Mark 0 means a value is present and 2 means SQL null, judged from the final, possibly
        // converted, object.
        item.mark = (item.obj != null ? (byte) 0 :
            (byte) 2);
    }

    /**
     * Maps a 1-based parameter number to its slot, so 1 gives using[0].
     */
    protected DbcpItem using(int index) throws DbcpException {
        if (index > 0 && index <= using.length) {
            return using[index - 1];
        } else {
            throw DbcpException.exception(8,
                "Invalid Parameter Index : " + index);
        }
    }

}
