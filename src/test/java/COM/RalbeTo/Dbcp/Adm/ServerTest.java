/*
 * Checks server startup, its exit codes and JDBC over the network, and holds the static helpers
 * the other tests share: build, freePort, java, start and serve. Servers run as child JVMs
 * executing ServerStartup on the test class path. start reads their merged output line by line up
 * to a marker line, which is how callers know the server is up or, with a null marker, has exited.
 * Some tests instead run the server in this JVM through AdmImmediate and probe the database lock
 * with CatalogHeader. One fakes a server socket to see how the client handles a refused link.
 */
package COM.RalbeTo.Dbcp.Adm;

import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.DBSystem.CatalogHeader;
import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.LinkEnvironment;
import COM.RalbeTo.Dbcp.Server.SocketDriver;
import COM.RalbeTo.tools.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class ServerTest {
    @TempDir
    File tmp;
    File db;
    Process server;

    @BeforeEach
    void build() {
        // Each test gets its own database at tmp/db, kept in db for the tests.
        build(db = new File(tmp, "db"));
    }

    /** Builds a database in db without Build's sign-on. */
    public static void build(File db) {
        PrintStream saved = System.out;
        // Build's output goes to a discarded buffer; finally restores System.out even if Build
        // throws.
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
        try {
            Build.main(new String[] {db.getPath()});
        } finally {
            System.setOut(saved);
        }
    }

    @AfterEach
    void stop() throws Exception {
        if (server != null && server.isAlive()) {
            server.destroy();
            server.waitFor(20, TimeUnit.SECONDS);
        }
    }

    public static int freePort() throws Exception {
        // Port 0 asks the system for a free loopback port; the socket closes on return, so the
        // port is only known free at that moment.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** Starts java ARGS on the test class path in dir (null: this one's), its errors in its output. */
    public static Process java(File dir, String... args) throws Exception {
        // Same java binary and class path as this JVM, so the child sees every main and test
        // class.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path")));
        cmd.addAll(List.of(args));
        // A null directory means this JVM's working directory; merging stderr into stdout puts
        // error text in the output callers read.
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    }

    /** Starts java ServerStartup ARGS; returns its output up to "text", or all of it once it exits. */
    public static String start(Process[] p, String text, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("ServerStartup"));
        cmd.addAll(List.of(args));
        p[0] = java(null, cmd.toArray(new String[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(p[0].getInputStream()));
        StringBuilder out = new StringBuilder();
        // Stops at the first line equal to text, leaving it out. With text null no line matches,
        // so reading runs until the child closes its output, usually by exiting.
        for (String line; (line = in.readLine()) != null && !line.equals(text); )
            out.append(line).append('\n');
        // The exit itself is then awaited, bounded at 20 s.
        if (text == null)
            assertTrue(p[0].waitFor(20, TimeUnit.SECONDS));
        return out.toString();
    }

    /** Starts java ServerStartup ARGS and returns it once it is up. */
    public static Process serve(String... args) throws Exception {
        Process[] p = new Process[1];
        String out = start(p, "Server Startup complete", args);
        // If the marker never came, the process is dead and its whole output becomes the failure
        // message.
        assertTrue(p[0].isAlive(), out);
        return p[0];
    }

    String startServer(int port) throws Exception {
        Process[] p = new Process[1];
        String out = start(p, "Server Startup complete", "localhost", "" + port, "firstsql@" + db);
        server = p[0];
        assertTrue(server.isAlive(), out);
        return out;
    }

    /** Port check passes; SQL runs over dbcp://localhost:PORT through the server's SqlServer. */
    @Test
    void serverAnswersJdbcOverTheNetwork() throws Exception {
        int port = freePort();
        assertTrue(startServer(port).contains("<" + port + "> Started"));
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        // No user gives error code 2 and an unknown user 134.
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("dbcp://localhost:" + port));
        assertEquals(2, e.getErrorCode());
        e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("dbcp://localhost:" + port + ";user=nobody"));
        assertEquals(134, e.getErrorCode());
        Connection c = DriverManager.getConnection("dbcp://localhost:" + port + ";user=adm");
        Statement st = c.createStatement();
        e = assertThrows(SQLException.class, () -> st.executeQuery("selec * from t"));
        assertEquals("HY000", e.getSQLState());
        assertTrue(e.getMessage().startsWith("Syntax error at line 1, column 1"), e.getMessage());
        st.executeUpdate("create table t (a int primary key, b varchar(10))");
        // The two-row insert reports 2 rows.
        assertEquals(2, st.executeUpdate("insert into t values (1, 'one'), (2, 'two')"));
        c.commit();
        st.executeUpdate("delete from t where a = 1");
        // The delete is rolled back, so both rows remain: 'one' first by order of a, then one more
        // row, then the end.
        c.rollback();
        ResultSet rs = st.executeQuery("select b from t order by a");
        assertTrue(rs.next());
        assertEquals("one", rs.getString(1));
        assertTrue(rs.next());
        assertFalse(rs.next());
        c.close();
    }

    /** A stored method's server-side connection runs in the caller's transaction (flash server). */
    @Test
    void storedCodeQueriesInTheCallersSession() throws Exception {
        int port = freePort();
        Process[] p = new Process[1];
        String out = start(p, "Server Startup complete", "localhost;mode=flash", "" + port, "firstsql@" + db);
        server = p[0];
        assertTrue(server.isAlive(), out);
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        Connection c = DriverManager.getConnection("dbcp://localhost:" + port + ";user=adm");
        Statement st = c.createStatement();
        st.executeUpdate("create class Shape as 'COM.RalbeTo.DTSystem.Shape'");
        st.executeUpdate("create table shapes (id int, s Shape)");
        // The insert is never committed, so Shape.rows returning 1 shows its server-side query
        // runs in this connection's transaction.
        st.executeUpdate("insert into shapes values (1, Shape.make(3))");
        CallableStatement cs = c.prepareCall("{? = call Shape.rows}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.execute();
        assertEquals(1, cs.getInt(1));
        c.close();
    }

    @Test
    void secondServerOnLockedDatabaseExits102() throws Exception {
        startServer(freePort());
        Process[] p = new Process[1];
        // The first server holds the database; the second, read until it exits, must fail with 102
        // and report the lock failure.
        String out = start(p, null, "localhost", "" + freePort(), "firstsql@" + db);
        assertEquals(102, p[0].exitValue());
        assertTrue(out.contains("Database lock failure"), out);
    }

    @Test
    void catalogTheDatabaseLacksExits102() throws Exception {
        Process[] p = new Process[1];
        // The marker never appears: readLine hits end of output when the process exits, which must
        // then be with 102.
        String out = start(p, "Server Startup complete", "localhost", "" + freePort(), "wrongcat@" + db);
        server = p[0];
        assertTrue(out.contains("Catalog wrongcat not in database " + db), out);
        assertTrue(server.waitFor(20, TimeUnit.SECONDS));
        assertEquals(102, server.exitValue());
    }

    @Test
    void badPortExits101() throws Exception {
        Process[] p = new Process[1];
        // A non-numeric port ends the process with 101.
        String out = start(p, null, "localhost", "12x", "firstsql@" + db);
        assertEquals(101, p[0].exitValue());
        assertTrue(out.contains("Invalid port : 12x"), out);
    }

    /** Without -r a killed server's database exits 103; with -r it is recovered and served. */
    @Test
    void killedServerNeedsRecoveryExits103() throws Exception {
        int port = freePort();
        startServer(port);
        // A forced kill leaves the database needing recovery: a restart without -r exits 103,
        // while with -r the server comes up.
        server.destroyForcibly().waitFor(20, TimeUnit.SECONDS);
        Process[] p = new Process[1];
        String out = start(p, null, "localhost", "" + port, "firstsql@" + db);
        assertEquals(103, p[0].exitValue());
        assertTrue(out.contains("Database requires recovery"), out);
        out = start(p, "Server Startup complete", "-r", "localhost", "" + port, "firstsql@" + db);
        server = p[0];
        assertTrue(server.isAlive(), out);
    }

    /** A port in use fails with code 8; shutdown closes the database down and unlocks it. */
    @Test
    void busyPortFailsAndShutdownUnlocks() throws Exception {
        // busy holds the port open for the whole block, so the in-process server cannot bind it.
        try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String port = "<" + busy.getLocalPort() + ">";
            AdmImmediate adm = AdmManager.getAdmImmediate();
            assertTrue(adm.startupServer("localhost", new AdmDescr[] {new AdmDescr(port, "firstsql", 1)},
                new AdmDescr[] {new AdmDescr("firstsql", db.getPath(), 0)}, new Properties()));
            // startPort returns 8 and sets the "Port not available" text.
            assertEquals(8, adm.startPort(port));
            assertTrue(adm.getErrorText().startsWith("Port not available"), adm.getErrorText());
            // shutdownServer must return 0, and joinServer waits for the server to finish.
            assertEquals(0, adm.shutdownServer(), adm.getErrorText());
            adm.joinServer();
        }
        CatalogHeader header = new CatalogHeader();
        // A lock result of 1 here shows shutdown let the database go; unlock frees it again.
        assertEquals(1, header.lock(db, "firstsql", "test"));
        header.unlock();
    }

    /** A database that needs recovery, served without it, fails with status 9 and is let go: it still asks for
     *  recovery. */
    @Test
    void recoveryRefusedLetsTheDatabaseGo() throws Exception {
        // Locks and lets go with release rather than unlock; the later lock returning -1 shows
        // this leaves the database asking for recovery.
        CatalogHeader header = new CatalogHeader();
        assertEquals(1, header.lock(db, "firstsql", "test"));
        header.release();
        int port = freePort();
        AdmImmediate adm = AdmManager.getAdmImmediate();
        assertTrue(adm.startupServer("localhost", new AdmDescr[] {new AdmDescr("<" + port + ">", "firstsql", 1)},
            new AdmDescr[] {new AdmDescr("firstsql", db.getPath(), 0)}, new Properties()));
        // Serving it without recovery, startPort returns 9.
        assertEquals(9, adm.startPort("<" + port + ">"));
        adm.shutdownServer();
        adm.joinServer();
        // Still -1 after the server has shut down, so the database was let go yet still asks for
        // recovery.
        assertEquals(-1, header.lock(db, "firstsql", "test"));
        header.release();
    }

    /** A server that takes logon and protocol but refuses link init: the client closes the socket and keeps no link. */
    @Test
    void refusedLinkInitIsClosedAndNotKept() throws Exception {
        try (ServerSocket listen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String location = "//localhost:" + listen.getLocalPort();
            // Answers every message with op plus one and no content; only a message with op 24
            // gets id 5, all others id 0. The loop ends when a read fails after the client closes
            // its socket.
            Thread fake = new Thread(() -> {
                try (Socket s = listen.accept()) {
                    SocketDriver d = new SocketDriver(s);
                    for (LinkMessage m; ; d.write(m)) {
                        m = d.read();
                        m.clear();
                        m.id = m.op == 24 ? 5 : 0;
                        m.op++;
                    }
                } catch (IOException e) {
                }
            });
            // Daemon, so a fake server that never ends cannot keep the JVM alive.
            fake.setDaemon(true);
            fake.start();
            Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
            assertThrows(SQLException.class, () -> DriverManager.getConnection("dbcp:" + location + ";user=adm"));
            fake.join(10000);
            // The fake server ends only when a read fails, so its end within 10 s shows the client
            // closed the socket.
            assertFalse(fake.isAlive());
            assertNull(new LinkEnvironment().getLink(location));
        }
    }
}
