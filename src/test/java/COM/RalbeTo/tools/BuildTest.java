/*
 * Tests the Build tool and BuildCtlImplementation. Covered are a successful build into an empty
 * temporary directory, two refusals that leave the target as it was, and a failed insert reported
 * through BuildProgress. The first test reopens the built database through BuildSession and
 * DBStnt, reads the users catalog, and scans the tables table through an index descriptor built by
 * hand. options() supplies the auto.commit property every build here is given.
 */
package COM.RalbeTo.tools;

import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.DBSystem.DBMeta;
import COM.RalbeTo.DBSystem.DBMetaKeyed;
import COM.RalbeTo.DBSystem.DBMetaVariable;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.DBTable;
import COM.RalbeTo.DBSystem.DBTableId;
import COM.RalbeTo.DBSystem.DBUserCatalog;
import COM.RalbeTo.DBSystem.KeyDescr;
import COM.RalbeTo.DBSystem.ValueStack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildTest {
    @TempDir
    File tmp;

    static Properties options() {
        Properties options = new Properties();
        options.put("auto.commit", "on");
        return options;
    }

    /** java Build DIR; then the users table holds adm and the tables table, read through its index, lists the system tables. */
    @Test
    void buildsDatabaseThatReadsBack() throws Exception {
        File dir = new File(tmp, "db");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        // Build.main reports to System.out, so output is captured; restoring it in finally keeps
        // later output visible even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            Build.main(new String[] {dir.getPath()});
        } finally {
            System.setOut(saved);
        }
        assertTrue(out.toString().contains("Physical Database Built @ " + dir), out.toString());
        assertTrue(new File(dir, "firstsql.hdr").exists());

        // Reopens the database just written under its own session, so the assertions read what
        // Build stored, not what it kept in memory.
        DBStnt stnt = new DBStnt(new BuildSession(dir, null));
        try {
            DBUserCatalog catalog = new DBUserCatalog(stnt.session);
            ValueStack stack = new ValueStack();
            // A hit pushes the user's values onto the stack; they are popped in the order asserted
            // below, and a miss for "nobody" returns false.
            assertTrue(catalog.udtSearch(stack, "adm"));
            assertEquals("adm", stack.popValue().toString());
            assertEquals("firstsql", stack.popValue().toString());
            assertEquals(4194048L, stack.popValue().toLong().longValue());
            assertEquals("", stack.popValue().toString());
            assertFalse(catalog.udtSearch(stack, "nobody"));
            catalog.remove();

            DBTableId id = new DBTableId("definition_schema", 99, 0L, 4);
            // The descriptor values must match the layout Build gave the tables table and its name
            // index, or the scan below reads the wrong columns.
            DBMetaKeyed byName = new DBMetaKeyed(id, "", "n2048.ndx", 512, 39, 0, 0, null, 1,
                new KeyDescr[] {new KeyDescr((byte) 69, 10, 1, true), new KeyDescr((byte) 69, 10, 11, true),
                                new KeyDescr((byte) 69, 10, 21, true)}, 1);
            DBTable tables = new DBMetaVariable(id, "", "t1.tab", 2048, 97, 7, 97, null, null,
                new DBMeta[] {byName}, 1).makeTable(stnt, 0);
            // Pushes the table onto the statement's linked list of tables, ahead of any already
            // there.
            tables.link = stnt.head;
            stnt.head = tables;
            tables.open(1);
            List<String> names = new ArrayList<String>();
            // first and next return 0 while positioned on a row; any other code ends the scan.
            for (int rc = tables.head.first(tables, false); rc == 0; rc = tables.head.next(tables, false)) {
                names.add(tables.getValue((byte) 69, 21, 10).toString());
            }
            List<String> sorted = new ArrayList<String>(names);
            Collections.sort(sorted);
            assertEquals(13, names.size(), names.toString());
            // 13 names that are already in sorted order show the scan went through the index in
            // key order.
            assertEquals(sorted, names);
            assertTrue(names.contains("sysusers") && names.contains("systables"), names.toString());
        } finally {
            // Runs even when an assertion fails, so the statement and its session are released.
            stnt.remove();
        }
    }

    @Test
    void refusesNonEmptyTargetWithoutOverride() throws Exception {
        File dir = new File(tmp, "full");
        File kept = new File(dir, "keep.txt");
        dir.mkdirs();
        kept.createNewFile();
        // The target holds keep.txt and no override is given, so build returns 26 and writes
        // nothing.
        assertEquals(26, new BuildCtlImplementation().build(dir, null, options()));
        assertTrue(kept.exists());
        assertFalse(new File(dir, "firstsql.hdr").exists());
    }

    @Test
    void rejectsBadCatalogNameBeforeTouchingTarget() throws Exception {
        File dir = new File(tmp, "bad");
        // The catalog name "a@b" is refused with 33 before the directory is ever created.
        assertEquals(33, new BuildCtlImplementation().build(dir, new String[] {"sales", "a@b"}, options()));
        assertFalse(dir.exists());
    }

    /** A failing insert (here a duplicate key, the duplicate check being bypassed) is reported as abort 29 and writes no header. */
    @Test
    void reportsFailedInsertAndWritesNoHeader() throws Exception {
        File dir = new File(tmp, "dup");
        final Throwable[] cause = new Throwable[1];
        final int[] status = new int[1];
        BuildCtlImplementation build = new BuildCtlImplementation() {
            // Returning null skips the duplicate check, so the second "same" reaches the insert
            // and fails there.
            public String checkDuplicateCatalog(String[] catalogs) { return null; }
        };
        build.build(dir, new String[] {"same", "same"}, options(), false, new BuildProgress() {
            // The callback records the status and cause for the assertions, since this build
            // overload reports through BuildProgress.
            public void abort(int error, Throwable e) { status[0] = error; cause[0] = e; }
            public boolean override(int error, boolean replace) { return replace; }
            public boolean progress(int info, String item) { return true; }
        });
        assertEquals(29, status[0]);
        // The message built from status 29 and its cause must name the clashing catalog "same".
        assertTrue(BuildManager.progressMessage(29, cause[0]).contains("same"), String.valueOf(cause[0]));
        assertFalse(new File(dir, "firstsql.hdr").exists());
    }
}
