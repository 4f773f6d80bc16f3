package COM.RalbeTo.Dbcp;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A statement of a connection: its id at the server and its open result set, whose rows it
 * fetches (op 14 -> 15, no items at the end) and closes (op 16 -> 17).
 */
public class DbcpStatement {

    public DbcpConnection connect;
    protected int id = 0;
    protected DbcpResultSet resultSet = null;
    /**
     * The count of rows the last statement changed, -1 for a query.
     */
    protected int count = -1;
    protected boolean closed = false;

    public DbcpStatement(DbcpConnection connect) {
        this.connect = connect;
    }

    protected boolean isActive(DbcpResultSet rs) {
        return rs == resultSet && rs != null && connect.sess != null;
    }

    protected void close(DbcpResultSet rs) throws DbcpException {
        if (isActive(rs)) {
            resultSet = null;
            connect.request(connect.newMessage((short) 16, id), (short) 17);
        }
    }

    /**
     * Runs a statement at the server (op 12 -> 13, the reply: the statement id, the count of rows
     * changed or -1 for a query, then the column arrays the result set reads).
     * @return true for a query, whose result set is then open
     */
    public boolean executeEx(String sql) throws DbcpException {
        connect.chkClosed();
        if (closed) { throw DbcpException.exception(3, "Statement is closed"); }
        close(resultSet);
        LinkMessage m = connect.newMessage((short) 12, 0);
        m.putString(sql);
        m = connect.request(m, (short) 13);
        if (m.id != 0) { throw DbcpException.exception(m); }
        id = ((Integer) m.getData()).intValue();
        count = ((Integer) m.getData()).intValue();
        resultSet = (count < 0 ? connect.makeResultSet(this, m) : null);
        return count < 0;
    }

    public void closeEx() throws DbcpException {
        close(resultSet);
        closed = true;
    }

    protected LinkMessage fetch() throws DbcpException {
        connect.chkClosed();
        LinkMessage m = connect.request(connect.newMessage((short) 14, id), (short) 15);
        if (m.id != 0) { throw DbcpException.exception(m); }
        return m.more() ? m : null;
    }

    /**
     * Turns the wire types of the columns into java.sql.Types; a date-time column is told apart
     * by its type name.
     */
    protected void infer(int[] types, String[] typeNames) {
        for (int i = 0; i < types.length; ++i) {
            int t = connect.fromDbcpType(types[i]);
            if (t == Types.TIMESTAMP && typeNames[i] != null) {
                if (typeNames[i].equalsIgnoreCase("date")) { t = Types.DATE; }
                else if (typeNames[i].equalsIgnoreCase("time")) { t = Types.TIME; }
            }
            types[i] = t;
        }
    }

    /**
     * The column value as type (java.sql.Types; OTHER or 0 gives the value as it came).
     */
    protected Object convert(DbcpItem item, int type, int intoType, int scale)
    throws DbcpException {
        if (item == null) { return null; }
        Object obj = item.obj;
        if (item.type == -64) {
            int[] dtl = (int[]) obj;
            obj = (item.subType == 0 ? connect.convertDate(dtl, scale, null)
                : item.subType == 2 ? connect.convertTime(dtl, scale, null)
                : connect.convertTimestamp(dtl, scale, null));
        } else if (item.type == -80) {
            obj = new BigDecimal(obj.toString());
        }
        try {
            switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return obj.toString();
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.valueOf(obj instanceof Number ? ((Number) obj).doubleValue() != 0
                    : obj.toString().trim().equalsIgnoreCase("true"));
            case Types.TINYINT:
                return new Byte(number(obj).byteValue());
            case Types.SMALLINT:
                return new Short(number(obj).shortValue());
            case Types.INTEGER:
                return new Integer(number(obj).intValue());
            case Types.BIGINT:
                return new Long(number(obj).longValue());
            case Types.REAL:
                return new Float(number(obj).floatValue());
            case Types.FLOAT:
            case Types.DOUBLE:
                return new Double(number(obj).doubleValue());
            case Types.DECIMAL:
            case Types.NUMERIC:
                BigDecimal d = (obj instanceof BigDecimal ? (BigDecimal) obj
                    : new BigDecimal(obj.toString().trim()));
                return scale >= 0 ? d.setScale(scale, BigDecimal.ROUND_HALF_UP) : d;
            case Types.DATE:
                return new java.sql.Date(date(obj).getTime());
            case Types.TIME:
                return new java.sql.Time(date(obj).getTime());
            case Types.TIMESTAMP:
                return obj instanceof java.sql.Timestamp ? obj
                    : new java.sql.Timestamp(date(obj).getTime());
            default:
                return obj;
            }
        } catch (RuntimeException e) {
            throw DbcpException.exception(7, "Conversion failure: " + obj);
        }
    }

    protected static Number number(Object obj) {
        return obj instanceof Number ? (Number) obj : new BigDecimal(obj.toString().trim());
    }

    protected static java.util.Date date(Object obj) {
        return obj instanceof java.util.Date ? (java.util.Date) obj
            : java.sql.Timestamp.valueOf(obj.toString().trim());
    }
}
