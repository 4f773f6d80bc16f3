import static org.junit.jupiter.api.Assertions.*;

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

    @Test
    void killedProcessKeepsCommittedWorkOnly() throws Exception {
        File db = new File(tmp, "db");
        COM.RalbeTo.tools.Build.main(new String[] {db.getPath()});
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), RecoveryTest.class.getName(), db.getPath())
            .redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream()));
        String line;
        while ((line = in.readLine()) != null && !line.equals("READY"))
            ;
        child.destroyForcibly().waitFor();
        assertEquals("READY", line);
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

    @Test
    void backupRestoreRollsForwardThroughTheJournal() throws Exception {
        new File(tmp, "jrn").mkdir();
        File db = new File(tmp, "db");
        COM.RalbeTo.tools.Build.main(new String[] {db.getPath()});
        Connection con = open(db, "");
        con.createStatement().executeUpdate("create table t (n int)");
        insert(con, 0, 2);
        con.commit();
        con.close();
        String out = maint(tmp, "add $/db", "set journal path $/jrn", "copy $/db to online backup $/bk");
        assertTrue(out.contains("Done."), out);
        for (int run = 1; run <= 2; run++) {
            con = open(db, "");
            insert(con, 10 * run, 10 * run + 2);
            con.commit();
            con.close();
        }
        out = maint(tmp, "pick $/db", "log");
        assertEquals(2, out.split("Roll Forward").length - 1, out);
        out = maint(tmp, "copy $/db from backup $/bk");
        assertTrue(out.contains("Restoring generation 3"), out);
        con = open(db, "");
        assertEquals("0;1;10;11;20;21;", rows(con, "select n from t order by n"));
        con.close();
    }
}
