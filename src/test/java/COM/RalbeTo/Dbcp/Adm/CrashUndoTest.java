/*
 * Checks crash recovery. Each test serves a fresh database, leaves some work committed and some
 * open, then kills the server with destroyForcibly. It restarts the server with -r and reads back
 * through JDBC that committed work survived and uncommitted work is gone. serve records the port
 * and database location in fields, so every restart opens the same database on the same port.
 * crash is a shared setup for the single-connection cases, and rows renders a query's results as
 * text for comparison.
 */
package COM.RalbeTo.Dbcp.Adm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Recovery after kill -9 undoes only the uncommitted transaction's rows, not a committed one's in the same block. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class CrashUndoTest {
    @TempDir
    File db;
    Process server;
    int port;
    String where;

    @AfterEach
    void stop() throws Exception {
        // server is null if a test failed before serve, and already dead right after a forced
        // kill.
        if (server != null && server.isAlive()) {
            server.destroy();
            server.waitFor(20, TimeUnit.SECONDS);
        }
    }

    /**
     * Keeps the newest process in server, so stop and later restarts act on it.
     */
    void startServer(String... args) throws Exception {
        server = ServerTest.serve(args);
    }

    /** Builds db/db and serves it; returns the URL. */
    String serve() throws Exception {
        ServerTest.build(new File(db, "db"));
        port = ServerTest.freePort();
        where = "firstsql@" + db + "/db";
        startServer("localhost", "" + port, where);
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        return "dbcp://localhost:" + port + ";user=adm";
    }

    public static String rows(Connection c) throws Exception {
        return rows(c, "select a, b from t order by a");
    }

    /** The rows of a select of a and b, as a=b. */
    public static String rows(Connection c, String sql) throws Exception {
        ResultSet rs = c.createStatement().executeQuery(sql);
        StringBuilder s = new StringBuilder();
        // Column b is read as text; pairs are joined with spaces and trim drops the last one. For
        // example, rows (1,'one') and (2,'two') give "1=one 2=two", and no rows give "".
        while (rs.next())
            s.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(' ');
        return s.toString().trim();
    }

    @Test
    void killedServerKeepsCommittedRowsOfSharedBlock() throws Exception {
        String url = serve();
        Connection c1 = DriverManager.getConnection(url), c2 = DriverManager.getConnection(url);
        Statement s1 = c1.createStatement(), s2 = c2.createStatement();
        s1.executeUpdate("create table t (a int primary key, b varchar(10))");
        s1.executeUpdate("insert into t values (1, 'one'), (2, 'two')");
        c1.commit();
        // c1's transaction stays open: row 1 updated then deleted, row 3 inserted.
        s1.executeUpdate("update t set b = 'T1' where a = 1");
        s1.executeUpdate("insert into t values (3, 'T1')");
        s1.executeUpdate("delete from t where a = 1");
        // c2 changes row 2, adds row 4 and commits, interleaved with c1's open changes.
        s2.executeUpdate("update t set b = 'T2' where a = 2");
        s2.executeUpdate("insert into t values (4, 'T2')");
        c2.commit();
        // A forced kill gives no clean shutdown, so the restart must pass -r.
        server.destroyForcibly().waitFor(20, TimeUnit.SECONDS);
        startServer("-r", "localhost", "" + port, where);
        Connection c = DriverManager.getConnection(url);
        // Row 1 is back to its committed 'one' and row 3 is gone, while c2's row 2 and row 4 are
        // kept.
        assertEquals("1=one 2=T2 4=T2", rows(c));
        // Key 1 exists again, so a duplicate insert fails; key 3 was undone, so inserting it
        // succeeds.
        assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("insert into t values (1, 'dup')"));
        c.createStatement().executeUpdate("insert into t values (3, 'new')");
        assertEquals("1=one 2=T2 3=new 4=T2", rows(c));
        c.close();
    }

    /** Commits rows 1 to 3, then leaves open inserts of rows 10 on and the statements given, kills the server and recovers. */
    Connection crash(int inserts, String... open) throws Exception {
        String url = serve();
        Connection c = DriverManager.getConnection(url);
        Statement s = c.createStatement();
        s.executeUpdate("create table t (a int primary key, b varchar(10))");
        s.executeUpdate("insert into t values (1, 'one'), (2, 'two'), (3, 'three')");
        c.commit();
        PreparedStatement ps = c.prepareStatement("insert into t values (?, 'new')");
        // Uncommitted rows 10 through 9 + inserts; for example, crash(300) inserts 10 to 309.
        for (int i = 10; i < 10 + inserts; i++) {
            ps.setInt(1, i);
            ps.executeUpdate();
        }
        // The given statements run after the inserts, in the same open transaction.
        for (String sql : open)
            s.executeUpdate(sql);
        server.destroyForcibly().waitFor(20, TimeUnit.SECONDS);
        startServer("-r", "localhost", "" + port, where);
        // A fresh connection to the recovered server; c belonged to the killed one.
        return DriverManager.getConnection(url);
    }

    /** A second change to a block in one transaction is undone too: its undo record reached the disk first. */
    @Test
    void killedServerUndoesEveryChangeToABlock() throws Exception {
        // Row 1 updated and row 3 deleted, both uncommitted, so recovery must bring back all three
        // committed rows unchanged.
        Connection c = crash(0, "update t set b = 'upd' where a = 1", "delete from t where a = 3");
        assertEquals("1=one 2=two 3=three", rows(c));
    }

    /** After uncommitted inserts are undone, the free lists agree with the blocks: a new row reads back intact, after a restart too. */
    @Test
    void killedServerLeavesFreeListsThatNewRowsFit() throws Exception {
        Connection c = crash(300);
        c.createStatement().executeUpdate("insert into t values (4, 'four')");
        assertEquals("1=one 2=two 3=three 4=four", rows(c));
        c.close();
        // Restarts without -r, which must succeed after stop ends the recovered server.
        stop();
        startServer("localhost", "" + port, where);
        assertEquals("1=one 2=two 3=three 4=four", rows(DriverManager.getConnection("dbcp://localhost:" + port + ";user=adm")));
    }

    /** DDL waits for another transaction's open DDL; after a crash the committed tables are there, the open one's not. */
    @Test
    void killedServerKeepsCommittedDdlBesideAnOpenOne() throws Exception {
        String url = serve();
        Connection c1 = DriverManager.getConnection(url), c2 = DriverManager.getConnection(url);
        // c1's DDL stays uncommitted while c2 tries its own.
        c1.createStatement().executeUpdate("create table a1 (n int)");
        CompletableFuture<Void> b2 = CompletableFuture.runAsync(() -> {
            try {
                c2.createStatement().executeUpdate("create table b2 (n int)");
                c2.commit();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
        // Still pending after half a second shows b2 waits for c1's open DDL.
        Thread.sleep(500);
        assertFalse(b2.isDone(), b2::toString);
        c1.commit();
        // Once c1 commits, b2 must finish within 20 s; an SQLException inside surfaces from get
        // wrapped in an ExecutionException.
        b2.get(20, TimeUnit.SECONDS);
        // a3 is never committed before the kill.
        c1.createStatement().executeUpdate("create table a3 (n int)");
        server.destroyForcibly().waitFor(20, TimeUnit.SECONDS);
        startServer("-r", "localhost", "" + port, where);
        Statement s = DriverManager.getConnection(url).createStatement();
        s.executeQuery("select n from a1");
        s.executeQuery("select n from b2");
        // a1 and b2 were committed and can be queried; a3 must be gone.
        assertThrows(SQLException.class, () -> s.executeQuery("select n from a3"));
    }
}
