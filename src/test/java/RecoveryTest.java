import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.DBSystem.CatalogHeader;
import COM.RalbeTo.Dbcp.Adm.ServerTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The transaction log over the embedded URL: a killed process, its recovery and the backup journal. */
class RecoveryTest {
    @TempDir
    File tmp;

    static Connection open(File dir, String options) throws Exception {
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        Connection con = DriverManager.getConnection("dbcp:local;user=adm;database.path=" + dir + options);
        con.setAutoCommit(false);
        return con;
    }

    static void insert(Connection con, int from, int to) throws SQLException {
        PreparedStatement ps = con.prepareStatement("insert into t values (?)");
        for (int i = from; i < to; i++) {
            ps.setInt(1, i);
            ps.executeUpdate();
        }
        ps.close();
    }

    static String rows(Connection con, String sql) throws SQLException {
        StringBuilder b = new StringBuilder();
        ResultSet rs = con.createStatement().executeQuery(sql);
        while (rs.next())
            b.append(rs.getString(1)).append(';');
        return b.toString();
    }

    /** The child process: commits a table and rows, leaves more work (rows, a new table, the drop of t) open and waits to be killed. */
    public static void main(String[] args) throws Exception {
        Connection con = open(new File(args[0]), "");
        con.createStatement().executeUpdate("create table t (n int)");
        insert(con, 0, 3);
        con.commit();
        insert(con, 3, 5);
        con.createStatement().executeUpdate("create table u (n int)");
        con.createStatement().executeUpdate("drop table t");
        System.out.println("READY");
        Thread.sleep(60000);
    }

    /** Builds tmp/db and kills a process (this class's main) that has committed rows 0-2 of t and holds more work open. */
    File killed() throws Exception {
        File db = new File(tmp, "db");
        COM.RalbeTo.tools.Build.main(new String[] {db.getPath()});
        Process child = ServerTest.java(tmp, RecoveryTest.class.getName(), db.getPath());
        BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream()));
        String line;
        while ((line = in.readLine()) != null && !line.equals("READY"))
            ;
        child.destroyForcibly().waitFor();
        assertEquals("READY", line);
        return db;
    }

    @Test
    void killedProcessKeepsCommittedWorkOnly() throws Exception {
        File db = killed();
        SQLException e = assertThrows(SQLException.class, () -> open(db, ""));
        assertTrue(e.getMessage().contains("needs recovery"), e.getMessage());
        Connection con = open(db, ";recover=yes");
        assertEquals("0;1;2;", rows(con, "select n from t order by n"));
        assertThrows(SQLException.class, () -> rows(con, "select n from u"));
        con.close();
    }

    /** Runs a Maint batch with tmp as user.home ($ stands for tmp); returns what it printed. */
    static String maint(File tmp, String... lines) throws Exception {
        File prop = new File(tmp, "maint.prop");
        if (!prop.exists())
            Files.write(prop.toPath(), ("log=" + new File(tmp, "maint.log") + "\n").getBytes());
        File batch = new File(tmp, "batch.txt");
        Files.write(batch.toPath(), String.join("\n", lines).replace("$", tmp.getPath()).getBytes());
        StringWriter out = new StringWriter();
        PrintWriter save = Maint.outx;
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getPath());
        Maint.outx = new PrintWriter(out, true);
        try {
            Maint.main(new String[] {batch.getPath()});
        } finally {
            Maint.outx = save;
            System.setProperty("user.home", home);
        }
        return out.toString();
    }

    /** Another process: one connection a commit of row 100, 101... until the file args[1] exists, then three more; prints each row. */
    static class Committer {
        public static void main(String[] args) throws Exception {
            for (int n = 100, after = 0; after < 3; ) {
                boolean stopping = new File(args[1]).exists();
                Connection con;
                try {
                    con = open(new File(args[0]), "");
                } catch (SQLException e) {
                    Thread.sleep(5); // Maint holds the database
                    continue;
                }
                insert(con, n, n + 1);
                con.commit();
                con.close();
                System.out.println(n++);
                if (stopping)
                    after++;
            }
        }
    }

    @Test
    void onlineBackupWhileAnotherProcessCommits() throws Exception {
        new File(tmp, "jrn").mkdir();
        File db = new File(tmp, "db"), stop = new File(tmp, "stop");
        COM.RalbeTo.tools.Build.main(new String[] {db.getPath()});
        Connection con = open(db, "");
        con.createStatement().executeUpdate("create table t (n int)");
        con.commit();
        con.close();
        maint(tmp, "add $/db", "set journal path $/jrn");
        Process child = ServerTest.java(tmp, Committer.class.getName(), db.getPath(), stop.getPath());
        BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream()));
        String last = in.readLine(), out;
        do
            out = maint(tmp, "copy $/db to online backup $/bk");
        while (out.contains("Unable to lock"));
        assertTrue(out.contains("Done."), out);
        Files.write(stop.toPath(), new byte[0]);
        for (String line; (line = in.readLine()) != null; )
            last = line;
        assertEquals(0, child.waitFor());
        out = maint(tmp, "pick $/db", "log");
        assertTrue(out.split("Roll Forward").length > 3, out); // a log set for each open after the backup
        maint(tmp, "copy $/db from backup $/bk");
        con = open(db, "");
        StringBuilder all = new StringBuilder();
        for (int n = 100; n <= Integer.parseInt(last); n++)
            all.append(n).append(';');
        assertEquals(all.toString(), rows(con, "select n from t order by n"));
        con.close();
    }

    /** Maint's lock while another rewrites the header (its lock and unlock) holds or fails, but never throws; a failed one can be tried again. */
    @Test
    void maintLocksWhileTheHeaderIsRewritten() throws Exception {
        File db = new File(tmp, "db");
        COM.RalbeTo.tools.Build.main(new String[] {db.getPath()});
        Thread other = new Thread(() -> {
            while (!Thread.interrupted()) {
                CatalogHeader h = new CatalogHeader();
                if (h.lock(db, "firstsql", "local") != 0)
                    h.unlock();
            }
        });
        other.start();
        try {
            for (int i = 0; i < 10000; i++) {
                MaintDatabaseDir d = new MaintDatabaseDir(null, db.getPath(), 0, null);
                if (d.lockDatabase())
                    d.unlockDatabase();
            }
        } finally {
            other.interrupt();
            other.join();
        }
        // a lock whose header check failed is tried again: the same object locks once the header reads
        MaintDatabaseDir d = new MaintDatabaseDir(null, db.getPath(), 0, null);
        assertTrue(d.read());
        File hdr = new File(db, "firstsql.hdr"), away = new File(tmp, "firstsql.hdr");
        assertTrue(hdr.renameTo(away));
        assertFalse(d.lockDatabase());
        assertTrue(away.renameTo(hdr));
        assertTrue(d.lockDatabase());
        d.unlockDatabase();
    }

    /** Builds tmp/db with rows 0 and 1 in t, its journal in tmp/jrn, and takes its online backup tmp/bk. */
    File backedUp() throws Exception {
        new File(tmp, "jrn").mkdir();
        File db = new File(tmp, "db");
        COM.RalbeTo.tools.Build.main(new String[] {db.getPath()});
        Connection con = open(db, "");
        con.createStatement().executeUpdate("create table t (n int)");
        insert(con, 0, 2);
        con.commit();
        con.close();
        maint(tmp, "add $/db", "set journal path $/jrn", "copy $/db to online backup $/bk");
        return db;
    }

    /** A server started after an online backup writes its commits to the backup journal too. */
    @Test
    void serverCommitsAfterAnOnlineBackupRollForward() throws Exception {
        File db = backedUp();
        int port = ServerTest.freePort();
        Process server = ServerTest.serve("localhost", "" + port, "firstsql@" + db);
        Connection con = DriverManager.getConnection("dbcp://localhost:" + port + ";user=adm");
        con.createStatement().executeUpdate("insert into t values (7)");
        con.close();
        server.destroy();
        server.waitFor();
        maint(tmp, "copy $/db from backup $/bk");
        con = open(db, "");
        assertEquals("0;1;7;", rows(con, "select n from t order by n"));
        con.close();
    }

    /** A roll forward with no generation limit (a maximum of 0) replays every journal set after the backup. */
    @Test
    void rollForwardWithNoGenerationLimit() throws Exception {
        File db = backedUp();
        Connection con = open(db, "");
        insert(con, 7, 8);
        con.commit();
        con.close();
        MaintCtlImplementation ctl = new MaintCtlImplementation() {
            protected long restore(MaintDatabase database, long id, long maxGen, long minGen, boolean override, MaintProgress progress) {
                return super.restore(database, id, 0, minGen, override, progress);
            }
        };
        MaintDatabase bk = ctl.make(new File(tmp, "bk").getPath()), to = ctl.make(db.getPath());
        assertTrue(bk.read() && to.read());
        StringBuilder failed = new StringBuilder();
        ctl.copy(bk, to, 2, false, false, new MaintProgress() {
            public void abort(int code, Throwable cause) { failed.append(code).append(cause); }
            public boolean override(int code, Throwable cause, boolean interact) { failed.append(code); return false; }
            public boolean progress(int code, String part, int total, long cur, long blk, boolean done) { return true; }
        });
        assertEquals("", failed.toString());
        con = open(db, "");
        assertEquals("0;1;7;", rows(con, "select n from t order by n"));
        con.close();
    }

    /** A recovery that fails (here its log can't be opened) leaves the database asking for recovery, its log kept for the next try. */
    @Test
    void failedRecoveryStillAsksForRecovery() throws Exception {
        File db = killed(), log = new File(db, "log00001.log"), away = new File(tmp, "log00001.log");
        assertTrue(log.renameTo(away) && log.mkdir());
        SQLException e = assertThrows(SQLException.class, () -> open(db, ";recover=yes"));
        assertTrue(e.getMessage().contains("Recovery Failure"), e.getMessage());
        e = assertThrows(SQLException.class, () -> open(db, ""));
        assertTrue(e.getMessage().contains("needs recovery"), e.getMessage());
        assertTrue(log.delete() && away.renameTo(log));
        Connection con = open(db, ";recover=yes");
        assertEquals("0;1;2;", rows(con, "select n from t order by n"));
        con.close();
    }
}
