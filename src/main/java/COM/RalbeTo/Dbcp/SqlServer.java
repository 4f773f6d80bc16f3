package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.IndirectClass;

import java.util.Vector;

/**
 * The server end of a session. Each request is answered on the same message with op + 1, id 0
 * or the error code, and the reply's items; an unknown op gets op 1 and code 6.
 * Ops: 2 start session (id = session id), 4 connect (user, password, schema, options; reply
 * connect id, catalog, options), 8 commit, 10 rollback, 18 close (id = connect id), 12 execute
 * (sql; reply statement id, count or -1 and for a query the column arrays), 14 fetch (id =
 * statement id; reply one row, no items at the end), 16 close statement (id), 20 prepare (sql;
 * reply statement id and the parameter arrays), 22 execute prepared (id, the parameter values;
 * reply as for 12), 24 server information (reply product, version, capability bits, keywords,
 * the four function lists, the database names 1 to 5), 26 metadata (id = MetaServer kind, the
 * patterns; reply as for 12), 50 XA (id = function; the control's requestXA answers), 67 forced
 * rollback (from DBLock.deadlockForce: the connection's transaction is aborted).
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
                    put(m, st.describe());
                } else {
                    st.close();
                }
                break;
            case 20:
                String psql = (String) m.getData();
                m.clear();
                if (connect == null) {
                    throw new ServerException(new int[] { 28 }, 2, 0, 0, null);
                }
                ServerStatement ps = connect.prepare(psql, nextId(), 0, 0L);
                statements.put(new Integer(ps.getId()), ps);
                m.id = 0;
                m.putData((byte) 112, (byte) 0, new Integer(ps.getId()), 0);
                put(m, ps.describeParams());
                break;
            case 22:
                ServerStatement ex = (ServerStatement) statements.get(new Integer(m.id));
                if (ex == null) {
                    throw new ServerException(new int[] { 3 }, 2, 0, 0, null);
                }
                for (int i = 0; m.more(); ++i) {
                    Object o = m.getData();
                    ex.setParam(i, m.type, m.subType, m.mark, o);
                }
                m.clear();
                int n = ex.execute();
                m.id = 0;
                m.putData((byte) 112, (byte) 0, new Integer(ex.getId()), 0);
                m.putData((byte) 112, (byte) 0, new Integer(n), 0);
                if (n < 0) { put(m, ex.describe()); }
                ServerValue[] out = ex instanceof COM.RalbeTo.DBSystem.DBStatement ? ((COM.RalbeTo.DBSystem.DBStatement) ex).outParams() : null;
                for (int i = 0; n >= 0 && out != null && i < out.length; ++i) {
                    LocalValue v = (LocalValue) out[i];
                    m.putData(v.type, v.subType, v.obj, v.mark);
                }
                break;
            case 24:
                m.clear();
                if (connect == null) {
                    throw new ServerException(new int[] { 28 }, 2, 0, 0, null);
                }
                m.id = 0;
                m.putString(connect.getProduct());
                m.putData((byte) 96, (byte) 0, new Integer(connect.getVersion()), 0);
                m.putData((byte) -128, (byte) 0, new Long(connect.getInfo()), 0);
                m.putString(connect.getKeywords());
                for (int i = 0; i < 4; ++i) { m.putString(connect.getFunctions()[i]); }
                for (int i = 1; i <= 5; ++i) { m.putString(connect.getDatabaseName(i)); }
                break;
            case 26:
                Vector args = new Vector();
                while (m.more()) { args.addElement(m.getData()); }
                String[] a = new String[args.size()];
                args.copyInto(a);
                int kind = m.id;
                m.clear();
                if (connect == null) {
                    throw new ServerException(new int[] { 28 }, 2, 0, 0, null);
                }
                ServerStatement ms = ((MetaServer) metaServer.makeInstance(new Object[] { connect,
                    ctl.getMetaTypes() })).prepare(kind, a, nextId());
                try {
                    ms.execute();
                } catch (ServerException e) {
                    ms.close();
                    throw e;
                }
                statements.put(new Integer(ms.getId()), ms);
                m.id = 0;
                m.putData((byte) 112, (byte) 0, new Integer(ms.getId()), 0);
                m.putData((byte) 112, (byte) 0, new Integer(-1), 0);
                put(m, ms.describe());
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
            case 67:
                m.clear();
                if (connect != null) { connect.abort(); }
                m.id = 0;
                break;
            case 50:
                LinkMessage r = ctl.requestXA(m, connect);
                if (r == null) {
                    throw new ServerException(new int[] { 6 }, 2, 0, 0, null);
                }
                m = r;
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
     * Puts the arrays of a description; copies, as the client's infer changes them in place.
     */
    protected static void put(LinkMessage m, Object[] d) {
        for (int i = 0; i < d.length; ++i) {
            m.putData((byte) 0, (byte) 0, d[i] instanceof int[] ? ((int[]) d[i]).clone()
                : ((Object[]) d[i]).clone(), 0);
        }
    }

    /**
     * @return a connection on this session's connect, for code the engine runs in its requests
     */
    public Object makeEmbeddedConnection(ClassCtl classCtl) {
        return connect == null ? null : new EmbeddedConnection(this, connectId, null,
            connect.getDatabaseName(ServerConnect.DATABASE_CATALOG_NAME), classCtl,
            java.sql.Connection.TRANSACTION_REPEATABLE_READ);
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
