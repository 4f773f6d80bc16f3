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
    /**
     * The parameters of a prepared statement (null for a plain one) with their java.sql.Types,
     * type names and flags (0xc: out / in-out).
     */
    public DbcpItem[] using = null;
    public int[] usingType;
    public String[] usingTypeName;
    public int[] usingFlags;

    public DbcpStatement(DbcpConnection connect) {
        this.connect = connect;
    }

    protected boolean isActive(DbcpResultSet rs) {
        return rs == resultSet && rs != null && connect.sess != null;
    }

    protected void close(DbcpResultSet rs) throws DbcpException {
        if (isActive(rs)) {
            resultSet = null;
            if (using == null) { connect.request(connect.newMessage((short) 16, id), (short) 17); }
        }
    }

    /**
     * Prepares a statement at the server (op 20 -> 21, the reply: the statement id, then the
     * parameters' types, sub types, flags, lengths, scales and type names).
     */
    protected void prepare(String sql) throws DbcpException {
        connect.chkClosed();
        LinkMessage m = connect.newMessage((short) 20, 0);
        m.putString(sql);
        m = connect.request(m, (short) 21);
        if (m.id != 0) { throw DbcpException.exception(m); }
        id = ((Integer) m.getData()).intValue();
        usingType = (int[]) m.getArr();
        m.getArr();
        usingFlags = (int[]) m.getArr();
        m.getArr();
        m.getArr();
        usingTypeName = (String[]) m.getArr();
        infer(usingType, usingTypeName);
        using = new DbcpItem[usingType.length];
        for (int i = 0; i < using.length; ++i) { using[i] = new DbcpItem(); }
    }

    /**
     * Runs the prepared statement with its parameters (op 22 -> 23, the reply as for op 12).
     */
    public boolean executeEx() throws DbcpException {
        connect.chkClosed();
        if (closed) { throw DbcpException.exception(3, "Statement is closed"); }
        close(resultSet);
        LinkMessage m = connect.newMessage((short) 22, id);
        for (int i = 0; i < using.length; ++i) {
            m.putData(using[i].type, using[i].subType, using[i].obj, using[i].mark);
        }
        m = connect.request(m, (short) 23);
        if (m.id != 0) { throw DbcpException.exception(m); }
        m.getData();
        count = ((Integer) m.getData()).intValue();
        resultSet = (count < 0 ? connect.makeResultSet(this, m) : null);
        // then the values of the out parameters
        for (int i = 0; count >= 0 && i < using.length && m.more(); ++i) {
            if ((usingFlags[i] & 0xc) != 0) {
                using[i].obj = m.getData();
                using[i].type = m.type;
                using[i].subType = m.subType;
                using[i].mark = m.mark;
            }
        }
        return count < 0;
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
        if (using != null && !closed && connect.sess != null) {
            connect.request(connect.newMessage((short) 16, id), (short) 17);
        }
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
            // A Java object column of a reference type (BLOB, CLOB, ...) is told by its class.
            for (int k = 0; t == Types.OTHER && typeNames[i] != null
                && k < DbcpConnection.typeRefs.length; ++k) {
                if (DbcpConnection.typeRefs[k].matches(typeNames[i])) { t = DbcpConnection.typeRefs[k].type; }
            }
            types[i] = t;
        }
    }

    /**
     * The column value as type (java.sql.Types; OTHER or 0 gives the value as it came).
     */
    protected Object convert(DbcpItem item, int type, int intoType, int scale)
    throws DbcpException {
        if (item == null || item.mark != 0) { return null; }
        Object obj = item.obj;
        if (item.type == -64) {
            int[] dtl = (int[]) obj;
            obj = (item.subType == 0 ? connect.convertDate(dtl, scale, null)
                : item.subType == 2 ? connect.convertTime(dtl, scale, null)
                : connect.convertTimestamp(dtl, scale, null));
        } else if (item.type == -80) {
            obj = new BigDecimal(obj.toString());
        } else if (item.type == -32 && obj instanceof byte[]) {
            obj = deserialize((byte[]) obj);
        }
        try {
            switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return obj instanceof java.sql.Clob ? ((java.sql.Clob) obj).getSubString(1,
                    (int) ((java.sql.Clob) obj).length()) : obj.toString();
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                if (obj instanceof java.sql.Blob) {
                    return ((java.sql.Blob) obj).getBytes(1, (int) ((java.sql.Blob) obj).length());
                }
                if (obj instanceof byte[]) { return obj; }
                // The reverse of binding bytes to text: each char gives its low byte.
                byte[] b = new byte[obj.toString().length()];
                obj.toString().getBytes(0, b.length, b, 0);
                return b;
            case Types.BLOB:
                return obj instanceof java.sql.Blob ? obj
                    : DbcpConnection.blobClob.getBlob(connect.classCtl, (byte[]) obj);
            case Types.CLOB:
                return obj instanceof java.sql.Clob ? obj
                    : DbcpConnection.blobClob.getClob(connect.classCtl, obj.toString());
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
        } catch (java.sql.SQLException e) {
            throw DbcpException.exception(7, "Conversion failure: " + obj);
        }
    }

    /**
     * A Java object from its serialized bytes (as ClassCtl.serialize makes them); bytes that are
     * not a serialized object stay bytes.
     */
    protected static Object deserialize(byte[] b) throws DbcpException {
        try {
            java.io.ObjectInputStream in = new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(b));
            try { return in.readObject(); } finally { in.close(); }
        } catch (java.io.StreamCorruptedException e) {
            return b;
        } catch (Exception e) {
            throw DbcpException.exception(4, 501, "Deserialization Failure on Client Java Object: " + e);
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
