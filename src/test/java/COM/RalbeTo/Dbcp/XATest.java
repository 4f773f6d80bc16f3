/*
 * Runs XA branches and the DataSource against a real server child process on a free loopback port,
 * over a database built fresh in a temporary directory. Before each test, start builds the
 * database, starts the server, opens two driver connections c1 and c2 with a DbcpXAResource each,
 * and commits table t; stop destroys the process afterwards. Shared helpers back the tests: xid(n)
 * names branch n, work runs one insert inside a branch, rows reads t back through c1, and code
 * extracts an XAException's error code. The whole class runs under a 120-second timeout on a
 * separate thread, so a hung server call fails the test instead of blocking the run.
 */
package COM.RalbeTo.Dbcp;

import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.Dbcp.Adm.ServerTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.naming.Reference;
import javax.naming.spi.NamingManager;
import javax.sql.DataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** XA branches and the DataSource against a server process on loopback. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class XATest {
    @TempDir
    File tmp;
    int port;
    Process server;
    JdbcConnection c1, c2;
    DbcpXAResource r1, r2;

    @BeforeEach
    void start() throws Exception {
        // Every test gets its own database under tmp, so rows and prepared branches never carry
        // over between tests.
        ServerTest.build(new File(tmp, "db"));
        port = ServerTest.freePort();
        startServer();
        connect();
        // Table t is what work inserts into and what rows reads; committing it before any branch
        // starts keeps the DDL out of every branch.
        c1.createStatement().executeUpdate("create table t (a int primary key)");
        c1.commit();
    }

    /**
     * Extra options such as "-r" go before host, port and "catalog@path", so the restart tests
     * pass them in front.
     */
    void startServer(String... r) throws Exception {
        List<String> args = new ArrayList<>(List.of(r));
        args.addAll(List.of("localhost", "" + port, "firstsql@" + new File(tmp, "db")));
        server = ServerTest.serve(args.toArray(new String[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Drains the child's output on its own thread so the server never blocks writing to a full
        // pipe.
        new Thread(() -> { try { while (in.readLine() != null) { } } catch (Exception e) { } }).start();
    }

    void connect() throws Exception {
        // Loading the class runs its static initialization before DriverManager is asked for a
        // dbcp: URL.
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        String url = "dbcp://localhost:" + port + ";user=adm";
        // Two separate connections, each with its own resource, so two branches can be active at
        // once and one resource can finish a branch another started.
        r1 = new DbcpXAResource(c1 = (JdbcConnection) DriverManager.getConnection(url));
        r2 = new DbcpXAResource(c2 = (JdbcConnection) DriverManager.getConnection(url));
    }

    @AfterEach
    void stop() throws Exception {
        server.destroy();
        // Bounded wait so a server that ignores destroy cannot stall teardown past the class
        // timeout.
        server.waitFor(20, TimeUnit.SECONDS);
    }

    static Xid xid(int n) {
        // A new Xid object is built on every call, so the resources must match branches by
        // content: xid(3) passed to prepare equals the one passed to start.
        return new DbcpXid(1, new byte[] {(byte) n}, new byte[] {7});
    }

    /** Starts branch n on r, inserts n on c and ends the branch with flag. */
    static void work(DbcpXAResource r, Connection c, int n, int flag) throws Exception {
        r.start(xid(n), XAResource.TMNOFLAGS);
        c.createStatement().executeUpdate("insert into t values (" + n + ")");
        // The flag decides the branch's fate: TMSUCCESS leaves it ready to prepare, while TMFAIL
        // marks it for rollback.
        r.end(xid(n), flag);
    }

    String rows() throws Exception {
        ResultSet rs = c1.createStatement().executeQuery("select a from t order by a");
        String s = "";
        while (rs.next()) s += rs.getInt(1) + " ";
        // Values are joined in key order with spaces, so rows 1 and 2 give "1 2" and an empty
        // table gives "".
        return s.trim();
    }

    static int code(org.junit.jupiter.api.function.Executable call) {
        return assertThrows(XAException.class, call).errorCode;
    }

    @Test
    void twoBranchesPreparedAndCommitted() throws Exception {
        work(r1, c1, 1, XAResource.TMSUCCESS);
        work(r2, c2, 2, XAResource.TMSUCCESS);
        // Both connections reach the same server, so the resources are the same resource manager,
        // which lets the commits below cross over.
        assertTrue(r1.isSameRM(r2));
        assertEquals(XAResource.XA_OK, r1.prepare(xid(1)));
        assertEquals(XAResource.XA_OK, r2.prepare(xid(2)));
        assertEquals(2, r1.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN).length);
        // Each branch is committed through the other resource: r2 finishes xid(1), which r1
        // started, and r1 finishes xid(2).
        r2.commit(xid(1), false);
        r1.commit(xid(2), false);
        assertEquals("1 2", rows());
        // After both commits no prepared branch remains for recovery to report.
        assertEquals(0, r1.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN).length);
    }

    @Test
    void preparedBranchRollsBackAndOnePhaseCommits() throws Exception {
        work(r1, c1, 3, XAResource.TMSUCCESS);
        r1.prepare(xid(3));
        // xid(3) is rolled back after prepare, so its row 3 never appears; commit(xid(4), true)
        // commits in one phase with no prepare at all.
        r1.rollback(xid(3));
        work(r2, c2, 4, XAResource.TMSUCCESS);
        r2.commit(xid(4), true);
        assertEquals("4", rows());
    }

    @Test
    void branchEndedWithFailureRollsBack() throws Exception {
        work(r1, c1, 5, XAResource.TMFAIL);
        // A branch ended with TMFAIL cannot be prepared; prepare reports XA_RBROLLBACK and the
        // branch is already gone, which the later XAER_NOTA shows.
        assertEquals(XAException.XA_RBROLLBACK, code(() -> r1.prepare(xid(5))));
        assertEquals("", rows());
        assertEquals(XAException.XAER_NOTA, code(() -> r1.rollback(xid(5))));
    }

    @Test
    void refusals() throws Exception {
        assertEquals(XAException.XAER_NOTA, code(() -> r1.commit(xid(9), false)));
        r1.start(xid(6), XAResource.TMNOFLAGS);
        // A branch id active on r1 cannot be started again on r2.
        assertEquals(XAException.XAER_DUPID, code(() -> r2.start(xid(6), XAResource.TMNOFLAGS)));
        assertEquals(XAException.XAER_INVAL, code(() -> r1.end(xid(6), XAResource.TMJOIN)));
        r1.end(xid(6), XAResource.TMSUCCESS);
        // A branch that is ended but not prepared refuses a two-phase commit; rolling it back
        // afterwards leaves nothing pending.
        assertEquals(XAException.XAER_PROTO, code(() -> r1.commit(xid(6), false)));
        r1.rollback(xid(6));
    }

    @Test
    void preparedBranchSurvivesARestart() throws Exception {
        work(r1, c1, 7, XAResource.TMSUCCESS);
        r1.prepare(xid(7));
        work(r2, c2, 8, XAResource.TMSUCCESS);
        r2.prepare(xid(8));
        // Kills the server without a clean shutdown while two branches are prepared; new
        // connections are needed because the old ones belonged to the dead process.
        server.destroyForcibly().waitFor(20, TimeUnit.SECONDS);
        startServer("-r");
        connect();
        // With "-r", both prepared branches must come back through recovery, and each can then be
        // committed or rolled back by id.
        Xid[] l = r1.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
        assertEquals(2, l.length);
        r1.commit(xid(7), false);
        r1.rollback(xid(8));
        assertEquals("7", rows());
        work(r2, c2, 9, XAResource.TMSUCCESS);
        r2.prepare(xid(9));
        server.destroy();
        // This time the server is stopped with destroy and must exit within the wait, so the
        // prepared xid(9) must survive an ordinary shutdown as well.
        assertTrue(server.waitFor(20, TimeUnit.SECONDS));
        startServer("-r");
        connect();
        l = r1.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
        assertEquals(1, l.length);
        // The recovered Xid itself, not a rebuilt one, commits branch 9, giving rows 7 and 9.
        r1.commit(l[0], false);
        assertEquals("7 9", rows());
    }

    @Test
    void dataSourceAndTheOneRebuiltFromItsReferenceConnect() throws Exception {
        DbcpDataSource ds = new DbcpDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(port);
        ds.setUser("adm");
        ds.getConnection().close();
        Reference ref = ds.getReference();
        // NamingManager reads the factory class named in the Reference and uses it to build a new
        // object from the stored addresses.
        DataSource rebuilt = (DataSource) NamingManager.getObjectInstance(ref, null, null, null);
        assertTrue(rebuilt instanceof DbcpDataSource);
        Connection c = rebuilt.getConnection();
        // The catalog name matches the one given to the server in startServer's "firstsql@"
        // argument.
        assertEquals("firstsql", c.getCatalog());
        c.close();
        // a Reference that names only the server and user keeps the defaults for the rest
        Reference bare = new Reference(ref.getClassName(), ref.getFactoryClassName(), null);
        // Copies only three of the Reference's addresses; everything else must fall back to its
        // default for the connection to open.
        for (String type : new String[] { "serverName", "portNumber", "user" }) { bare.add(ref.get(type)); }
        ((DataSource) NamingManager.getObjectInstance(bare, null, null, null)).getConnection().close();
    }

    /** A branch rolled back while active on its connection (the victim of a deadlock) is ended; the connection then
     *  works in a transaction of its own again. */
    @Test
    void branchAbortedWhileActiveGivesTheConnectionBack() throws Exception {
        c1.createStatement().executeUpdate("create table u (id int primary key, n int)");
        c1.createStatement().executeUpdate("insert into u values (1, 0), (2, 0)");
        c1.commit();
        // c2 holds row 2 in its own uncommitted transaction.
        c2.createStatement().executeUpdate("update u set n = 2 where id = 2");
        r1.start(xid(10), XAResource.TMNOFLAGS);
        c1.createStatement().executeUpdate("update u set n = 1 where id = 1");
        Thread t = new Thread(() -> {
            try {
                // c2 asks for row 1, which c1's branch holds, so this thread blocks.
                c2.createStatement().executeUpdate("update u set n = 2 where id = 1");
                c2.commit();
            } catch (Exception e) {
            }
        });
        t.start();
        // Gives the thread time to block on row 1 before c1 asks for row 2, closing the wait cycle
        // between the two connections.
        Thread.sleep(500);
        SQLException e = assertThrows(SQLException.class, () -> c1.createStatement().executeUpdate("update u set n = 1 where id = 2"));
        // c1 fails with error code 146, and its branch is rolled back while still active.
        assertEquals(146, e.getErrorCode());
        // The branch is already gone, so ending it fails; afterwards c1 must no longer be bound to
        // xid(10).
        assertThrows(XAException.class, () -> r1.end(xid(10), XAResource.TMSUCCESS));
        // Releasing c1's lock on row 1 lets c2's update and commit finish.
        t.join(20000);
        c1.createStatement().executeUpdate("insert into t values (10)");
        c1.commit();
        // Row 10 was committed by c1 in a transaction of its own, and the rolled-back branch left
        // nothing else in t.
        assertEquals("10", rows());
    }
}
