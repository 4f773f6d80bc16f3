package COM.RalbeTo.tools;

import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.DBSystem.DBMeta;
import COM.RalbeTo.DBSystem.DBMetaKeyed;
import COM.RalbeTo.DBSystem.DBMetaVariable;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.DBTable;
import COM.RalbeTo.DBSystem.DBTableId;
import COM.RalbeTo.DBSystem.KeyDescr;
import COM.RalbeTo.DBSystem.ValueDescr;
import COM.RalbeTo.DBSystem.ValueStack;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cache modes (mode=flash|memory) over a database that Build made. */
class CacheModeTest {
    @TempDir
    File tmp;

    static int insert(DBTable t, long n) throws Exception {
        t.append(false);
        t.putValue(new ValueDescr((byte) 19, Long.valueOf(n)), 1, 5);
        t.putValue(new ValueDescr((byte) 69, "row" + n), 6, 10);
        return t.update();
    }

    /** Flash (session cache mode 1): adm is made at connect, a table with a unique index lives in memory only, the index
     *  refuses a second key, and a row updated during a scan of its index is met once. */
    @Test
    void flashKeepsTablesInMemory() throws Exception {
        File dir = new File(tmp, "db");
        new BuildCtlImplementation().build(dir, null, BuildTest.options());
        BuildDatabase ctl = new BuildDatabase();
        assertTrue(ctl.lock(dir, "firstsql", "local") > 0);
        DBSession session = new DBSession();
        session.control = ctl;
        session.connect(1);
        assertEquals(0, session.connect(new ValueStack(), "adm", ""));
        DBStnt stnt = new DBStnt(null);
        session.addStnt(stnt);
        DBTableId id = new DBTableId("s", 99, 900L, 1);
        KeyDescr[] cols = {new KeyDescr((byte) 19, 5, 1, true), new KeyDescr((byte) 69, 10, 6, true)};
        DBMetaKeyed key = new DBMetaKeyed(id, "", "n900.ndx", 512, 14, 0, 0, null, 1, new KeyDescr[] {cols[0]}, session.indexMeta);
        DBTable t = new DBMetaVariable(id, "", "t900.tab", 2048, 16, 1, 16, null, cols, new DBMeta[] {key},
            session.baseMeta).makeTable(stnt, 0);
        t.link = stnt.head;
        stnt.head = t;
        t.open(2);
        assertEquals(0, insert(t, 5));
        assertEquals(0, insert(t, 3));
        assertEquals(4, insert(t, 5));
        int visits = 0;
        for (int rc = t.head.first(t, false); rc == 0; rc = t.head.next(t, false)) {
            assertTrue(++visits <= 2);
            assertEquals(visits == 1 ? 3L : 5L, t.getValue((byte) 19, 1, 5).toLong().longValue());
            t.putValue(new ValueDescr((byte) 69, "new"), 6, 10);
            assertEquals(0, t.update());
        }
        assertEquals(2, visits);
        DBSystem.closeDown(stnt);
        session.removeStnt(stnt);
        session.remove();
        ctl.unlock();
        assertFalse(new File(dir, "t900.tab").exists());
    }

    /** mode=memory: tables are kept in memory (a rollback restores their rows) and written back, with their indexes,
     *  when the connection closes. */
    @Test
    void memoryWritesBackAtClose() throws Exception {
        File dir = new File(tmp, "db");
        new BuildCtlImplementation().build(dir, null, BuildTest.options());
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        String url = "dbcp:local;user=adm;log=off;database.path=" + dir;
        Connection c = DriverManager.getConnection(url + ";mode=memory");
        Statement st = c.createStatement();
        st.executeUpdate("create table emp (id int primary key, name varchar(20))");
        st.executeUpdate("insert into emp values (2, 'Bob'), (1, 'Ann')");
        c.commit();
        st.executeUpdate("update emp set name = 'Cy' where id = 2");
        c.rollback();
        int files = dir.list().length;
        c.close();
        assertTrue(dir.list().length > files);

        c = DriverManager.getConnection(url);
        ResultSet rs = c.createStatement().executeQuery("select name from emp where id = 2");
        assertTrue(rs.next());
        assertEquals("Bob", rs.getString(1));
        c.close();
    }

    /** A session of the database Build made in dir, in the cache mode, with a statement that holds the table
     *  t9NN.tab (keys in n9NN.ndx on its first column, unique or not). */
    static DBTable table(File dir, int mode, int nn, int unique) throws Exception {
        BuildDatabase ctl = new BuildDatabase();
        assertTrue(ctl.lock(dir, "firstsql", "local") > 0);
        DBSession session = new DBSession();
        session.control = ctl;
        session.connect(mode);
        assertEquals(0, session.connect(new ValueStack(), "adm", ""));
        DBStnt stnt = new DBStnt(null);
        session.addStnt(stnt);
        DBTableId id = new DBTableId("s", 99, 900L + nn, 1);
        KeyDescr[] cols = {new KeyDescr((byte) 19, 5, 1, true), new KeyDescr((byte) 69, 10, 6, true)};
        DBMetaKeyed key = new DBMetaKeyed(id, "", "n9" + nn + ".ndx", 512, 14, 0, 0, null, unique, new KeyDescr[] {cols[0]}, session.indexMeta);
        DBTable t = new DBMetaVariable(id, "", "t9" + nn + ".tab", 2048, 16, 1, 16, null, cols, new DBMeta[] {key},
            session.baseMeta).makeTable(stnt, 0);
        t.link = stnt.head;
        stnt.head = t;
        t.open(2);
        return t;
    }

    /** Ends the session of table(...). */
    static void end(DBTable t) throws Exception {
        DBSession session = t.stnt.session;
        DBSystem.closeDown(t.stnt);
        session.removeStnt(t.stnt);
        session.remove();
        ((BuildDatabase) session.control).unlock();
    }

    /** mode=disk: purging a row from a non-unique index under a key that holds no entry of it finds nothing; the entry
     *  of the next key, where the walk over the key's entries ends, stays. */
    @Test
    void indexPurgeUnderAnotherKeyLeavesTheNextKey() throws Exception {
        File dir = new File(tmp, "db");
        new BuildCtlImplementation().build(dir, null, BuildTest.options());
        DBTable t = table(dir, 0, 10, 0);
        long[] tags = new long[3];
        for (int i = 0; i < 3; i++) {
            assertEquals(0, insert(t, 5 + i));
            tags[i] = t.getTag();
        }
        assertEquals(0, t.fetchBase(tags[0], false));
        assertEquals(3, t.head.purge(t, tags[2]));
        int visits = 0;
        for (int rc = t.head.first(t, false); rc == 0; rc = t.head.next(t, false))
            visits++;
        assertEquals(3, visits);
        end(t);
    }

    /** mode=memory: a write-back that fails (a directory holds the table's file name) is not taken as done: the next
     *  close down writes the table. */
    @Test
    void failedWriteBackIsTriedAgain() throws Exception {
        File dir = new File(tmp, "db");
        new BuildCtlImplementation().build(dir, null, BuildTest.options());
        DBTable t = table(dir, 2, 11, 1);
        assertEquals(0, insert(t, 5));
        File file = new File(dir, "t911.tab"), in = new File(file, "in");
        assertTrue(in.mkdirs());
        DBSystem.closeDown(t.stnt);
        assertTrue(in.delete() && file.delete());
        end(t);
        assertTrue(file.isFile());
    }
}
