/*
 * Checks journal roll-forward of DDL. The test builds a database, creates table t, and takes an
 * online backup with journaling set up. It then runs main in a child JVM that commits three
 * transactions of DDL and rows and is killed. Opening with recover=yes and restoring from the
 * backup must then reproduce the child's committed state. The child prints READY after its last
 * commit, and the test waits for that line before killing it.
 */
import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.Dbcp.Adm.ServerTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DDL committed after an online backup, in a process then killed, is rolled forward from the journal (LogDDL, RecoverDDL). */
class DdlRecoveryTest {
    @TempDir
    File tmp;

    /** The child process: commits DDL and rows, then waits to be killed. */
    public static void main(String[] args) throws Exception {
        Connection con = RecoveryTest.open(new File(args[0]), "");
        Statement s = con.createStatement();
        s.executeUpdate("create table u (n int)");
        s.executeUpdate("insert into u values (1)");
        s.executeUpdate("insert into u values (2)");
        // Three separate commits: table u with rows 1 and 2; then index ux and dropping t; then
        // table w, index wx and row 3.
        con.commit();
        s.executeUpdate("create unique index ux on u (n)");
        s.executeUpdate("drop table t");
        con.commit();
        s.executeUpdate("create table w (n int)");
        s.executeUpdate("create index wx on w (n)");
        s.executeUpdate("insert into u values (3)");
        con.commit();
        // Printed only after the last commit, so a kill after this line cannot lose committed
        // work.
        System.out.println("READY");
        // Keeps the child alive until the test kills it, so it never closes the connection itself.
        Thread.sleep(60000);
    }

    @Test
    void ddlOfAKilledProcessIsRolledForward() throws Exception {
        // The journal directory must exist before maint is told to journal into it.
        new File(tmp, "jrn").mkdir();
        File db = new File(tmp, "db");
        COM.RalbeTo.tools.Build.main(new String[] {db.getPath()});
        Connection con = RecoveryTest.open(db, "");
        // t is created before the backup, so the backup holds it and the child's drop has a table
        // to undo.
        con.createStatement().executeUpdate("create table t (n int)");
        con.commit();
        con.close();
        String out = RecoveryTest.maint(tmp, "add $/db", "set journal path $/jrn", "copy $/db to online backup $/bk");
        assertTrue(out.contains("Done."), out);
        Process child = ServerTest.java(tmp, DdlRecoveryTest.class.getName(), db.getPath());
        BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream()));
        String line;
        // Echoes the child's output until READY; line is null if the child ended without printing
        // it.
        while ((line = in.readLine()) != null && !line.equals("READY"))
            System.out.println(line);
        // Forcible kill, so the child gets no chance to shut the database down cleanly.
        child.destroyForcibly().waitFor();
        assertEquals("READY", line);
        RecoveryTest.open(db, ";recover=yes").close();
        out = RecoveryTest.maint(tmp, "copy $/db from backup $/bk");
        assertTrue(out.contains("Done."), out);
        Connection c = RecoveryTest.open(db, "");
        // Row 2 is read both alone and in order with rows 1 and 3, all committed by the child
        // after the backup.
        assertEquals("2;", RecoveryTest.rows(c, "select n from u where n = 2"));
        assertEquals("1;2;3;", RecoveryTest.rows(c, "select n from u order by n"));
        // Inserting 1 again must fail, showing the unique index ux came back with the data.
        assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("insert into u values (1)"));
        assertEquals("", RecoveryTest.rows(c, "select n from w"));
        // t was dropped by the child, so selecting from it must now fail.
        assertThrows(SQLException.class, () -> RecoveryTest.rows(c, "select n from t"));
        c.close();
    }
}
