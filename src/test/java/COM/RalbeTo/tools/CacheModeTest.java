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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cache modes of a session (DBSession.connect(int)) over a database that Build made. */
class CacheModeTest {
    @TempDir
    File tmp;

    static final KeyDescr[] COLS = {new KeyDescr((byte) 19, 5, 1, true), new KeyDescr((byte) 69, 10, 6, true)};

    DBSession open(File dir, int cacheMode) throws Exception {
        BuildDatabase ctl = new BuildDatabase();
        assertTrue(ctl.lock(dir, "firstsql", "local") > 0);
        DBSession session = new DBSession();
        session.control = ctl;
        session.connect(cacheMode);
        assertEquals(0, session.connect(new ValueStack(), "adm", ""));
        return session;
    }

    /** t900.tab (number, text) with a unique index on the number, kept as the session's base tables are. */
    DBTable table(DBStnt stnt, int mode) throws Exception {
        DBTableId id = new DBTableId("s", 99, 900L, 1);
        DBMetaKeyed key = new DBMetaKeyed(id, "", "n900.ndx", 512, 14, 0, 0, null, 1, new KeyDescr[] {COLS[0]}, mode);
        DBTable t = new DBMetaVariable(id, "", "t900.tab", 2048, 16, 1, 16, null, COLS, new DBMeta[] {key}, mode).makeTable(stnt, 0);
        t.link = stnt.head;
        stnt.head = t;
        t.open(2);
        return t;
    }

    static int insert(DBTable t, long n) throws Exception {
        t.append(false);
        t.putValue(new ValueDescr((byte) 19, Long.valueOf(n)), 1, 5);
        t.putValue(new ValueDescr((byte) 69, "row" + n), 6, 10);
        return t.update();
    }

    static String byKey(DBTable t) throws Exception {
        StringBuffer b = new StringBuffer();
        for (int rc = t.head.first(t, false); rc == 0; rc = t.head.next(t, false)) {
            b.append(t.getValue((byte) 19, 1, 5)).append('=').append(t.getValue((byte) 69, 6, 10)).append(' ');
        }
        return b.toString().trim();
    }

    void close(DBSession session, DBStnt stnt) throws Exception {
        DBSystem.closeDown(stnt);
        session.removeStnt(stnt);
        session.remove();
        ((BuildDatabase) session.control).unlock();
    }

    /** Flash: tables live in memory only; adm is made at connect, a unique index refuses a second key, a row updated
     *  during a scan of its index is met once, nothing reaches the disk. */
    @Test
    void flashKeepsTablesInMemory() throws Exception {
        File dir = new File(tmp, "db");
        new BuildCtlImplementation().build(dir, null, BuildTest.options());
        DBSession session = open(dir, 1);
        DBStnt stnt = new DBStnt(null);
        session.addStnt(stnt);
        DBTable t = table(stnt, session.baseMeta);
        assertEquals(0, insert(t, 5));
        assertEquals(0, insert(t, 3));
        assertEquals(4, insert(t, 5));
        int visits = 0;
        for (int rc = t.head.first(t, false); rc == 0; rc = t.head.next(t, false), visits++) {
            t.putValue(new ValueDescr((byte) 69, "new" + visits), 6, 10);
            assertEquals(0, t.update());
        }
        assertEquals(2, visits);
        assertEquals("3=new0 5=new1", byKey(t));
        close(session, stnt);
        assertFalse(new File(dir, "t900.tab").exists());
    }

    /** Memory: tables are loaded from the directory and written back, with their indexes, at close down. */
    @Test
    void memoryWritesBackAtCloseDown() throws Exception {
        File dir = new File(tmp, "db");
        new BuildCtlImplementation().build(dir, null, BuildTest.options());
        DBSession session = open(dir, 2);
        DBStnt stnt = new DBStnt(null);
        session.addStnt(stnt);
        DBTable t = table(stnt, session.baseMeta);
        assertEquals(0, insert(t, 9));
        assertEquals(0, insert(t, 4));
        assertFalse(new File(dir, "t900.tab").exists());
        close(session, stnt);

        session = open(dir, 0);
        stnt = new DBStnt(null);
        session.addStnt(stnt);
        assertEquals("4=row4 9=row9", byKey(table(stnt, session.baseMeta)));
        close(session, stnt);
    }
}
