package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.IndirectClass;

/**
 * The server end of a session. Each request is answered on the same message with op + 1, id 0
 * or the error code, and the reply's items; an unknown op gets op 1 and code 6.
 * Ops: 2 start session (id = session id), 4 connect (user, password, schema, options; reply
 * connect id, catalog, options), 8 commit, 10 rollback, 18 close (id = connect id), 12 execute
 * (sql; reply statement id, count or -1 and for a query the column arrays), 14 fetch (id =
 * statement id; reply one row, no items at the end), 16 close statement (id).
 */
public class SqlServer implements ClientSession {

    protected static int lastId = 0;

    protected IndirectClass metaServer;
    protected CtlInterface ctl = null;
    protected ServerConnect connect = null;
    protected int sessId = 0;
    protected int connectId = 0;
    /**
     * The open queries by statement id.
     */
    protected java.util.Hashtable statements = new java.util.Hashtable();

    public SqlServer(IndirectClass metaServer) {
        this.metaServer = metaServer;
    }

    protected static synchronized int nextId() {
        return ++lastId;
    }

    public LinkMessage newMessage(short op, int id) {
        return new LinkMessage(op, id);
    }

    public void setInterface(CtlInterface ctl) {
        this.ctl = ctl;
    }

    /**
     * Not synchronized: the client's connection orders its requests, and a message from the
     * engine (op 67, forced rollback) may come while another request waits in the engine.
     */
    public LinkMessage request(LinkMessage m) {
        int op = m.op;
        m.reset();
        try {
            switch (op) {
            case 2:
                m.clear();
                m.id = sessId = nextId();
                break;
            case 4:
                String[] s = new String[4];
                for (int i = 0; i < 4; ++i) {
                    s[i] = (String) m.getData();
                    if (s[i] == null) { s[i] = ""; }
                }
                m.clear();
                if (connect != null || (connect = ctl.getConnect(s[0], s[1], s[2], s[3], 0L)) == null) {
                    throw new ServerException(new int[] { connect != null ? 2 : 107 }, 2, 0, 0, null);
                }
                m.id = 0;
                m.putData((byte) 112, (byte) 0, new Integer(connectId = nextId()), 0);
                m.putString(connect.getDatabaseName(ServerConnect.DATABASE_CATALOG_NAME));
                m.putData((byte) -128, (byte) 0, new Long(connect.getOptions()), 0);
                break;
            case 12:
                String sql = (String) m.getData();
                m.clear();
                if (connect == null) {
                    throw new ServerException(new int[] { 28 }, 2, 0, 0, null);
                }
                ServerStatement st = connect.prepare(sql, nextId(), 0, 0L);
                int count;
                try {
                    count = st.execute();
                } catch (ServerException e) {
                    st.close();
                    throw e;
                }
                m.id = 0;
                m.putData((byte) 112, (byte) 0, new Integer(st.getId()), 0);
                m.putData((byte) 112, (byte) 0, new Integer(count), 0);
                if (count < 0) {
                    statements.put(new Integer(st.getId()), st);
                    Object[] d = st.describe();
                    for (int i = 0; i < d.length; ++i) { m.putData((byte) 0, (byte) 0, d[i], 0); }
                } else {
                    st.close();
                }
                break;
            case 14:
            case 16:
                ServerStatement open = (ServerStatement) statements.get(new Integer(m.id));
                m.clear();
                if (open == null) {
                    throw new ServerException(new int[] { 3 }, 2, 0, 0, null);
                }
                m.id = 0;
                if (op == 16) {
                    statements.remove(new Integer(open.getId()));
                    open.close();
                    break;
                }
                ServerValue[] row = open.fetch();
                for (int i = 0; row != null && i < row.length; ++i) {
                    LocalValue v = (LocalValue) row[i];
                    m.putData(v.type, v.subType, v.obj, v.mark);
                }
                break;
            case 8:
            case 10:
            case 18:
                m.clear();
                if (connect == null || (op == 18 && m.id != connectId)) {
                    throw new ServerException(new int[] { 28 }, 2, 0, 0, null);
                }
                if (op == 18) { closeStatements(); }
                if (op == 8) { connect.commit(); }
                else if (op == 10) { connect.rollback(); }
                else {
                    connect.close(false, false);
                    connect = null;
                }
                m.id = 0;
                break;
            default:
                m.clear();
                m.op = 1;
                m.id = 6;
                return m;
            }
        } catch (ServerException e) {
            m.clear();
            m.id = (e.codes != null && e.codes.length > 0 ? e.codes[0] : 4);
            for (int i = 0; e.strings != null && i < e.strings.length; ++i) {
                m.putString(e.strings[i]);
            }
        }
        m.op = (short) (op + 1);
        return m;
    }

    /**
     * A connection still open when the session goes is rolled back.
     */
    protected void closeStatements() {
        for (java.util.Enumeration e = statements.elements(); e.hasMoreElements(); ) {
            try {
                ((ServerStatement) e.nextElement()).close();
            } catch (ServerException ex) {
            }
        }
        statements.clear();
    }

    public void remove() {
        closeStatements();
        if (connect != null) {
            try {
                connect.close(false, true);
            } catch (ServerException e) {
            }
            connect = null;
        }
    }
}
