/*
 * Runs an admin client against a real server process that each test starts fresh: a new database
 * in a temp directory, a free loopback port and the admin driver loaded, with the server destroyed
 * afterwards. The admin objects come in a chain. AdmManager gives an environment, the environment
 * a dialog or a push, the dialog a session, and the session a connect that logs in with
 * properties. Requests go through the connect as text commands: answers come back as strings, or
 * null with the reason in getErrorText. Plain JDBC connections through the dbcp driver create the
 * activity the admin side observes: statistics counters, pushed log entries, shutdown and a held
 * deadlock.
 */
package COM.RalbeTo.Dbcp.Adm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin protocol against a server on loopback: login, list statistics, the log push and the
 * shutdown command.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class AdmTest {
    @TempDir
    File tmp;
    Process server;
    int port;
    String url;

    @BeforeEach
    void start() throws Exception {
        // The database must exist before serve starts the server, which opens it as catalog
        // firstsql in this directory.
        ServerTest.build(new File(tmp, "db"));
        port = ServerTest.freePort();
        url = "dbcp://localhost:" + port;
        server = ServerTest.serve("localhost", "" + port, "firstsql@" + new File(tmp, "db"));
        Class.forName("COM.RalbeTo.Dbcp.Adm.DbcpAdmDriver");
    }

    @AfterEach
    void stop() throws Exception {
        // Destroy first, then wait up to 20 s, so the process has ended before the temp directory
        // is removed.
        server.destroy();
        server.waitFor(20, TimeUnit.SECONDS);
    }

    /**
     * Every login names catalog firstsql, the catalog the server was started with.
     */
    static Properties login(String user, String password) {
        Properties p = new Properties();
        p.put("catalog", "firstsql");
        p.put("user", user);
        p.put("password", password);
        return p;
    }

    @Test
    void statisticsAfterLoginAndWrongPasswordRefused() throws Exception {
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        // Creates user mon through the SQL side as adm, giving the admin login a second account
        // with a known password.
        DriverManager.getConnection(url + ";user=adm").createStatement().execute("create user mon password 'secret'");
        AdmEnvironment env = AdmManager.getEnvironment(url, null);
        AdmDialog dialog = env.getDialog(url, null, 300);
        AdmSession session = dialog.getSession("test");
        // A refused login must fail with error code 135; the same session is then used for the
        // correct password.
        SQLException e = assertThrows(SQLException.class, () -> session.getConnect(login("mon", "wrong")));
        assertEquals(135, e.getErrorCode());
        AdmConnect c = session.getConnect(login("mon", "secret"));
        // The answer is semicolon-separated key=value pairs; the pattern needs connects of at
        // least 1, which the JDBC connection above supplies.
        String s = c.request(1, "list statistics");
        assertTrue(s.matches("page\\.reads=\\d+;.*;connects=[1-9]\\d*;.*;memory\\.total=\\d+"), s);
        // An unknown command yields null and leaves its text for getErrorText.
        assertNull(c.request(1, "list nothing"));
        assertEquals("Unknown command list nothing", c.getErrorText());
        // A kill naming ids the test never created also yields null.
        assertNull(c.request(1, "kill <" + port + "> 99 99"));
        // Closed in the reverse of the order they were opened.
        c.close();
        session.close();
        env.close();
    }

    /** Each statement counts under its kind, each commit and rollback once. */
    @Test
    void statisticsCountStatementsAndTransactions() throws Exception {
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        Connection j = DriverManager.getConnection(url + ";user=adm");
        AdmConnect c = AdmManager.getEnvironment(url, null).getDialog(url, null, 300).getSession("count").getConnect(login("adm", ""));
        Properties before = new Properties(), after = new Properties();
        // Replacing each ';' with a newline lets Properties.load read every key=value pair as its
        // own property.
        before.load(new StringReader(c.request(1, "list statistics").replace(';', '\n')));
        Statement s = j.createStatement();
        s.executeUpdate("create table n (a int primary key, b int)");
        s.executeUpdate("insert into n values (1, 0)");
        s.executeUpdate("insert into n values (2, 0)");
        j.commit();
        s.executeQuery("select a from n").close();
        s.executeUpdate("update n set b = 1 where a = 1");
        s.executeUpdate("insert into n values (3, 0)");
        s.execute("commit");
        s.executeUpdate("delete from n where a = 2");
        s.executeQuery("select b from n").close();
        j.rollback();
        after.load(new StringReader(c.request(1, "list statistics").replace(';', '\n')));
        String[] names = {"sql.inserts", "sql.selects", "sql.updates", "sql.deletes", "sql.ddls", "sql.commands", "sql.calls",
            "transaction.commits", "transaction.rollbacks"};
        // Traced from the statements above: inserts at three lines (two before the first commit,
        // one after the update), selects two, update, delete and create one each, and the "commit"
        // statement counts once as a command. Commits are two (j.commit and "commit") and the
        // rollback is one.
        long[] counts = {3, 2, 1, 1, 1, 1, 0, 2, 1};
        // Deltas, not absolute values, because the counters are server-wide and the first snapshot
        // already includes earlier activity such as the logins.
        for (int i = 0; i < names.length; i++)
            assertEquals(counts[i], Long.parseLong(after.getProperty(names[i])) - Long.parseLong(before.getProperty(names[i])), names[i]);
        j.close();
    }

    @Test
    void logPushThenShutdown() throws Exception {
        AdmPush push = AdmManager.getEnvironment(url, null).getPush(url, login("adm", ""), 300);
        Vector log = new Vector();
        // Drains the push until getLog returns null, formatting each entry as "subop
        // port:link:sess text"; Vector is synchronized, so the main thread can poll it while this
        // thread appends.
        Thread reader = new Thread(() -> {
            for (AdmLog l; (l = push.getLog()) != null; )
                log.addElement(l.getSubOp() + " " + l.getPort() + ":" + l.getLink() + ":" + l.getSess() + " " + l.getText());
        });
        reader.start();
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        // Connects again and again until the reader has recorded at least one entry, so the push
        // is known to be delivering before the connection the pattern checks.
        do {
            DriverManager.getConnection(url + ";user=adm").close();
        } while (log.isEmpty());
        DriverManager.getConnection(url + ";user=adm").close();
        AdmEnvironment env = AdmManager.getEnvironment(url, null);
        AdmConnect c = env.getDialog(url, null, 300).getSession("stop").getConnect(login("adm", ""));
        // The server must answer "Shutdown", then exit with status 0 within 30 s.
        assertEquals("Shutdown", c.request(1, "shutdown"));
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
        // After shutdown the push ends, getLog returns null and the reader stops; the join is
        // bounded.
        reader.join(30000);
        String all = log.toString();
        String p = "<" + port + ">:\\d+";
        // Vector.toString joins entries with ", ". The pattern expects, in order: 201 with the
        // location, 203 with catalog and user, 204, 202 Session End and, last, 402 Shutdown
        // reported as localhost:0:0.
        assertTrue(all.matches(".*201 " + p + ":\\d+ //localhost:" + port + ", 203 " + p
            + ":\\d+ Catalog=firstsql;User=adm, 204 .*, 202 .* Session End, .*402 localhost:0:0 Shutdown.*"), all);
        assertFalse(reader.isAlive());
    }

    /** An acquired deadlock waits for its hold, lists the waiting session and is resolved on unhold. */
    @Test
    void acquiredDeadlockHeldListedAndResolved() throws Exception {
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        Connection c1 = DriverManager.getConnection(url + ";user=adm"), c2 = DriverManager.getConnection(url + ";user=adm");
        c1.createStatement().execute("create table d (a int primary key, b int)");
        c1.createStatement().execute("insert into d values (1, 0), (2, 0)");
        c1.commit();
        AdmEnvironment env = AdmManager.getEnvironment(url, null);
        AdmConnect c = env.getDialog(url, null, 300).getSession("deadlock").getConnect(login("adm", ""));
        // Each deadlock command answers with its own command word on success.
        assertEquals("acquire", c.request(1, "acquire deadlock"));
        c1.setAutoCommit(false);
        c2.setAutoCommit(false);
        // c1 locks row 1 and c2 row 2, so the crosswise updates in the threads close a cycle.
        c1.createStatement().executeUpdate("update d set b = 1 where a = 1");
        c2.createStatement().executeUpdate("update d set b = 2 where a = 2");
        Vector done = new Vector();
        Thread t1 = new Thread(() -> {
            try { c1.createStatement().executeUpdate("update d set b = 1 where a = 2"); c1.commit(); done.addElement("c1"); } catch (SQLException e) { done.addElement(e); }
        });
        Thread t2 = new Thread(() -> {
            try { c2.createStatement().executeUpdate("update d set b = 2 where a = 1"); } catch (SQLException e) { done.addElement("c2 " + e.getErrorCode()); }
            try { c2.rollback(); } catch (SQLException e) { }
        });
        t1.start();
        // The pause lets t1 block on row 2 before t2 asks for row 1, so t2 closes the cycle and is
        // the one that fails.
        Thread.sleep(500);
        t2.start();
        String list;
        while ((list = c.request(1, "list deadlock 1")).length() == 0) Thread.sleep(100);
        assertTrue(list.matches("<" + port + ">:\\d+:\\d+"), list);
        assertEquals("hold", c.request(1, "hold deadlock 1 60000"));
        // Six seconds with the hold in place and neither thread done shows the resolution is being
        // held back.
        Thread.sleep(6000);
        assertTrue(done.isEmpty(), done.toString());
        // After unhold, t2 gets error 146 and rolls back, which frees row 1 so t1 finishes and
        // commits.
        assertEquals("unhold", c.request(1, "unhold deadlock 1"));
        t1.join(20000);
        t2.join(20000);
        assertTrue(done.size() == 2 && done.contains("c2 146") && done.contains("c1"), done.toString());
        // Once the deadlock is resolved, a new hold on it returns null.
        assertNull(c.request(1, "hold deadlock 1 1000"));
        // Gives back what "acquire deadlock" took.
        assertEquals("release", c.request(1, "release deadlock"));
        env.close();
    }
}
