/*
 * Checks forwarding of committed transactions from a master server to a standby. Before each test
 * the master database is built and copied to a standby with Maint, driven by a one-line batch
 * file. Each test starts server processes through start, which records them in servers so stop
 * destroys them all. The master's host argument carries journal=host:port naming the standby's
 * port; results are read through JDBC on both sides and from the master's exit code and output.
 */
package COM.RalbeTo.Dbcp.Adm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** A master server forwards its committed transactions to a standby copy made by Maint (journal=host:port). */
@Timeout(value = 150, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class JournalTest {
    @TempDir
    File tmp;
    File master, standby;
    List<Process> servers = new ArrayList<>();

    @BeforeEach
    void copy() throws Exception {
        master = new File(tmp, "m");
        standby = new File(tmp, "s");
        ServerTest.build(master);
        File batch = new File(tmp, "batch.txt");
        Files.write(batch.toPath(), ("copy file:" + master + " to standby file:" + standby + "\n").getBytes());
        Process p = ServerTest.java(tmp, "-Duser.home=" + tmp, "Maint", batch.getPath());
        // All output is read before waitFor, so the child cannot stall on a full pipe. Success
        // needs an exit within 30 s and "Done." in the output.
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(30, TimeUnit.SECONDS) && out.contains("Done."), out);
    }

    @AfterEach
    void stop() throws Exception {
        for (Process p : servers) {
            p.destroy();
            p.waitFor(20, TimeUnit.SECONDS);
        }
    }

    /** Starts a server; returns its output up to "Server Startup complete", or all of it once it exits. */
    Process start(StringBuilder out, String host, int port, File db) throws Exception {
        // The one-element array lets ServerTest.start hand back the process along with its output.
        Process[] p = new Process[1];
        out.append(ServerTest.start(p, "Server Startup complete", host, "" + port, "firstsql@" + db));
        // Recorded before any check, so stop also cleans up a server whose startup assertion
        // fails.
        servers.add(p[0]);
        return p[0];
    }

    static Statement connect(int port) throws Exception {
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        return DriverManager.getConnection("dbcp://localhost:" + port + ";user=adm").createStatement();
    }

    static String rows(Statement st) throws SQLException {
        StringBuilder sb = new StringBuilder();
        ResultSet rs = st.executeQuery("select a, b from t order by a");
        while (rs.next())
            sb.append(rs.getInt(1)).append(rs.getString(2)).append(' ');
        return sb.toString();
    }

    @Test
    void committedRowsReachTheStandby() throws Exception {
        int sp = ServerTest.freePort(), mp = ServerTest.freePort();
        StringBuilder out = new StringBuilder();
        // The standby is started before the master, which in the next test refuses to start while
        // its journal is unreachable.
        start(out, "localhost", sp, standby);
        assertTrue(start(out, "localhost;journal=localhost:" + sp, mp, master).isAlive(), out.toString());
        Statement m = connect(mp);
        m.executeUpdate("create table t (a int primary key, b varchar(10))");
        m.executeUpdate("insert into t values (1, 'one'), (2, 'two')");
        m.getConnection().commit();
        // The second commit updates row 1 and deletes row 2; the insert of row 3 is rolled back,
        // so both sides must show only "1uno ".
        m.executeUpdate("update t set b = 'uno' where a = 1");
        m.executeUpdate("delete from t where a = 2");
        m.getConnection().commit();
        m.executeUpdate("insert into t values (3, 'rolled')");
        m.getConnection().rollback();
        assertEquals("1uno ", rows(connect(sp)));
        assertEquals("1uno ", rows(m));
    }

    /** Standby down: the master refuses to start, or stops at the next commit, unless stay.active=on. */
    @Test
    void standbyDownStopsTheMasterUnlessStayActive() throws Exception {
        int sp = ServerTest.freePort(), mp = ServerTest.freePort();
        StringBuilder out = new StringBuilder();
        Process p = start(out, "localhost;journal=localhost:" + sp, mp, master);
        // With no standby listening, the master must exit with 102 and name the journal in its
        // output.
        assertTrue(p.waitFor(20, TimeUnit.SECONDS) && p.exitValue() == 102, out.toString());
        assertTrue(out.toString().contains("Standby journal localhost:" + sp), out.toString());
        Process s = start(out, "localhost", sp, standby);
        Process q = start(out, "localhost;journal=localhost:" + sp, mp, master);
        Statement m = connect(mp);
        m.executeUpdate("create table t (a int primary key, b varchar(10))");
        m.getConnection().commit();
        // The standby is killed after the first commit, so the next commit has nowhere to go.
        s.destroyForcibly().waitFor();
        m.executeUpdate("insert into t values (1, 'one')");
        // Whether or not commit throws, the master must stop within 20 s.
        try {
            m.getConnection().commit();
        } catch (SQLException e) {
        }
        assertTrue(q.waitFor(20, TimeUnit.SECONDS), "master stops");
        // Cleared so the next assertion message shows only this start's output.
        out.setLength(0);
        // With stay.active=on the master starts, stays up and commits while the standby is still
        // down.
        assertTrue(start(out, "localhost;stay.active=on;journal=localhost:" + sp, mp, master).isAlive(), out.toString());
        Statement a = connect(mp);
        a.executeUpdate("insert into t values (2, 'two')");
        a.getConnection().commit();
        assertTrue(rows(a).contains("2two"));
    }

    /** A server whose database is not a copy of the master refuses its journal. */
    @Test
    void journalToANonCopyIsRefused() throws Exception {
        File other = new File(tmp, "o");
        // Built on its own rather than copied by Maint, so the master must refuse it as its
        // journal target.
        ServerTest.build(other);
        int sp = ServerTest.freePort(), mp = ServerTest.freePort();
        StringBuilder out = new StringBuilder();
        start(out, "localhost", sp, other);
        Process p = start(out, "localhost;journal=localhost:" + sp, mp, master);
        assertTrue(p.waitFor(20, TimeUnit.SECONDS) && p.exitValue() == 102, out.toString());
        assertTrue(out.toString().contains("no standby or replica of database"), out.toString());
    }
}
