/*
 * Runs the Maint console against real databases in a JUnit temp directory by writing command lines
 * to a batch file and capturing everything Maint prints. Before each test, user.home points at the
 * temp directory and maint.prop is seeded with a log path there, so the database list Maint saves
 * stays inside it; restore puts user.home back afterwards. run swaps Maint.outx for a string
 * writer around Maint.main and restores the old writer in finally. The tests then assert on error
 * lines marked ****, files on disk, catalog headers read back, or SQL behaviour through the
 * embedded driver URL.
 */
import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.DBSystem.CatalogHeader;
import COM.RalbeTo.DBSystem.DBException;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the Maint console through batch files ($ stands for the temp directory).
 */
class MaintTest {
    /**
     * A fresh directory for each test; $ in batch lines expands to its path.
     */
    @TempDir File temp;
    String userHome;

    /** A holder that dies without unlocking. */
    static class Crashed extends CatalogHeader {
        /**
         * Used by locksAndUnlock to leave a lock taken under the name maint behind, for the unlock
         * command to clear.
         */
        void crash() { release(); }
    }

    @BeforeEach
    void home() throws Exception {
        userHome = System.getProperty("user.home");
        // Set before any batch runs so Maint reads and writes maint.prop in the temp directory.
        System.setProperty("user.home", temp.getPath());
        // Only the log setting is seeded; the database list is added by Maint itself.
        Files.write(new File(temp, "maint.prop").toPath(), ("log=" + p("maint.log") + "\n").getBytes());
    }

    @AfterEach
    void restore() {
        System.setProperty("user.home", userHome);
    }

    String p(String name) {
        return new File(temp, name).getPath();
    }

    String run(String... lines) throws Exception {
        File batch = new File(temp, "batch.txt");
        // Lines are joined with newlines and every $ is replaced, even inside quotes; each call
        // overwrites the same batch.txt.
        Files.write(batch.toPath(), String.join("\n", lines).replace("$", temp.getPath()).getBytes());
        StringWriter out = new StringWriter();
        // Maint.outx is static, so it is swapped for the capture and put back in finally even when
        // main throws.
        PrintWriter save = Maint.outx;
        Maint.outx = new PrintWriter(out, true);
        try {
            Maint.main(new String[] {batch.getPath()});
        } finally {
            Maint.outx = save;
        }
        return out.toString();
    }

    @Test
    void buildAddListViewPickDrop() throws Exception {
        // One batch covers successes and failures: db1 is built again into a non-empty directory,
        // db3 repeats a catalog name, db1 is added twice and none does not exist. pick finds the
        // name set by set name, and drop then removes that entry.
        String out = run("build $/db1", "build $/db2 \"a;b\"", "build $/db1", "build $/db3 \"a;a\"",
            "add $/db1", "set name first", "add $/db2", "add $/db1", "add $/none",
            "pick first", "view $/db2", "pick nosuch", "drop first", "bogus", "list");
        assertTrue(out.contains("Physical Database Built @ " + p("db2")), out);
        assertTrue(new File(p("db1"), "firstsql.hdr").exists() && new File(p("db1"), "t1.tab").exists());
        assertTrue(out.contains("****The build directory contains files; it is not empty (and no override)"));
        assertTrue(out.contains("****Duplicate catalog name: a"));
        assertTrue(out.contains("****Physical Database already in list"));
        assertTrue(out.contains("****Can't find database: " + p("none")));
        assertTrue(out.contains("Logical Catalogs=firstsql") && out.contains("Logical Catalogs=a;b"));
        assertTrue(out.contains("****Can't find database: nosuch"));
        assertTrue(out.contains("****Unrecognized command - bogus"));
        // Only the text after the last >>list echo is searched, because first appears earlier in
        // the transcript.
        assertFalse(out.substring(out.lastIndexOf(">>list")).contains("first"));
        // The batch rewrote maint.prop, so db2 found there shows the list was saved.
        assertTrue(new String(Files.readAllBytes(new File(temp, "maint.prop").toPath())).contains("db2"));
        // A second run with a new batch reads that saved list, so pick by path finds db2 with no
        // new add.
        assertTrue(run("pick " + p("db2")).contains("Logical Catalogs=a;b"));
    }

    @Test
    void setAndOptions() throws Exception {
        // jrn must exist for set journal path; missing is never created, so set journal on it
        // gives the invalid directory message.
        new File(temp, "jrn").mkdir();
        // One valid options file and one with a bad boolean value; the second's error is checked
        // while the first's values must remain in the header.
        Files.write(new File(temp, "opt.properties").toPath(), "sandbox=java.io(File)\npool.thread=4\n".getBytes());
        Files.write(new File(temp, "bad.properties").toPath(), "auto.commit=maybe\n".getBytes());
        String out = run("build $/db1", "add $/db1", "set id", "set active", "set journal path $/jrn",
            "set journal $/missing", "set options $/opt.properties", "set options $/bad.properties",
            "options", "copy to backup $/bak", "add $/bak", "set active", "view");
        assertTrue(out.contains("****Database already initialized"));
        assertTrue(out.contains("****Database cannot be set"));
        assertTrue(out.contains("****Backup Journal Path is not a valid directory"));
        assertTrue(out.contains("****Invalid value for auto.commit="));
        assertTrue(out.contains("sandbox=java.io(File)") && out.contains("pool.thread=4"));
        assertTrue(out.contains("State=Active (rw)") && out.contains("Generation=2"), out);
        // The header is read back straight from disk, apart from Maint, to prove the journal path
        // and the pool.thread option were stored in db1.
        CatalogHeader db = new CatalogHeader();
        assertTrue(db.read(new File(p("db1"))));
        // The expected value is the canonical path, so the stored journal path must be the
        // resolved one, not the text as typed.
        assertEquals(new File(p("jrn")).getCanonicalPath(), db.getPath(CatalogHeader.JOURNAL_FORWARD_PATH).getPath());
        assertEquals("4", db.getCatalogOption("pool.thread"));
    }

    @Test
    void copyToAndFromDirZipJar() throws Exception {
        // One source is copied to five kinds of target; replica is refused because the standby sb
        // was made first.
        String out = run("build $/db1", "add $/db1", "copy to image $/img", "copy to standby $/sb",
            "copy to backup $/b.zip", "copy to readonly $/r.jar", "copy to replica $/rp",
            "view $/sb", "view $/b.zip", "view $/r.jar", "copy from $/b.zip", "copy from $/r.jar");
        assertTrue(new File(p("img"), "t1.tab").exists() && new File(p("sb"), "firstsql.hdr").exists());
        // rp is never created when the replica copy is refused.
        assertFalse(new File(p("rp")).exists());
        assertTrue(out.contains("****Source database has a standby and can't have replica"));
        assertTrue(out.contains("State=Standby synched to master (ro)"));
        assertTrue(out.contains("State=Backup (zip)") && out.contains("State=Readonly (jar)"));
        // split gives one piece more than there are markers when text follows the last one, so 6
        // means five copies reported bytes.
        assertEquals(6, out.split("bytes copied").length, out);
        assertTrue(out.contains("****Source database is active"));
        // The readonly copy is a real jar: its table file can be read as a zip entry.
        ZipFile zip = new ZipFile(p("r.jar"));
        assertNotNull(zip.getEntry("t1.tab"));
        zip.close();
    }

    /** A sandbox set by Maint does not open class DDL or class calls to a Build catalog: its mode has no classes. */
    @Test
    void sandboxOptionLeavesClassesToTheCatalogMode() throws Exception {
        Files.write(new File(temp, "opt.properties").toPath(), "sandbox=java.io(File)\n".getBytes());
        run("build $/db1", "add $/db1", "set options $/opt.properties");
        // Loads the driver class so its registration runs before getConnection is called with the
        // embedded URL.
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("dbcp:local;user=adm;database.path=" + p("db1"))) {
            java.sql.Statement st = c.createStatement();
            // Each statement must fail with exactly the given error code; a different code, or no
            // failure, breaks the test.
            assertEquals(-47, assertThrows(java.sql.SQLException.class,
                () -> st.executeUpdate("create class Shape as 'COM.RalbeTo.DTSystem.Shape'")).getErrorCode());
            assertEquals(-41, assertThrows(java.sql.SQLException.class,
                () -> st.executeUpdate("call Shape.file()")).getErrorCode());
        }
    }

    /** A readonly copy answers queries and refuses every statement that writes. */
    @Test
    void readonlyCopyRefusesWrites() throws Exception {
        run("build $/db1");
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("dbcp:local;user=adm;database.path=" + p("db1"))) {
            c.createStatement().executeUpdate("create table k (id int, v varchar(5))");
            c.createStatement().executeUpdate("insert into k values (1, 'a')");
            // The commit makes the row part of db1 before Maint copies it.
            c.commit();
        }
        // Source and target are named in one command, without adding db1 to the list first.
        run("copy $/db1 to readonly $/ro");
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("dbcp:local;user=adm;database.path=" + p("ro"))) {
            java.sql.Statement st = c.createStatement();
            java.sql.ResultSet rs = st.executeQuery("select v from k");
            assertTrue(rs.next());
            assertEquals("a", rs.getString(1));
            // Every kind of write, DML and DDL, must fail with the same illegal-access code while
            // the select above still works.
            for (String sql : new String[] {"insert into k values (2, 'b')", "update k set v = 'c'", "delete from k", "create table w (a int)"})
                assertEquals(DBException.DBILLEGALACCESS, assertThrows(java.sql.SQLException.class, () -> st.executeUpdate(sql)).getErrorCode());
        }
    }

    @Test
    void locksAndUnlock() throws Exception {
        run("build $/db1", "add $/db1");
        CatalogHeader server = new CatalogHeader();
        // Another holder takes the lock under the name local, and lock returns 1 on success; Maint
        // must then report that holder and refuse to unlock, copy or set.
        assertEquals(1, server.lock(new File(p("db1")), "firstsql", "local"));
        String out = run("pick $/db1", "unlock", "copy to $/c1", "set journal");
        assertTrue(out.contains("Locked By=local"));
        assertTrue(out.contains("not locked by Maint"));
        assertTrue(out.contains("****Unable to lock source database for copy"));
        assertTrue(out.contains("****Database cannot be set"));
        // The holder's own unlock still returns 1 after Maint's attempts, which shows Maint left
        // that lock in place.
        assertEquals(1, server.unlock());
        Crashed maint = new Crashed();
        // This time the lock is taken under Maint's own name and abandoned, the case the unlock
        // command clears.
        assertEquals(1, maint.lock(new File(p("db1")), "firstsql", "maint"));
        maint.crash();
        out = run("pick $/db1", "unlock", "copy to $/c1");
        assertTrue(out.contains("Locked By=maint") && out.contains("unlocked"));
        assertTrue(out.contains("bytes copied"));
        // The copy made after unlocking must not carry the lock file into c1.
        assertFalse(new File(p("c1"), CatalogHeader.LOCK_FILE).exists());
    }
}
