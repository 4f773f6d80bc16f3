/*
 * Checks row locking between sessions by running a server in a separate process over a fresh
 * database and opening two JDBC connections to it. Each test makes one connection hold a lock,
 * then runs the other's conflicting statement on another thread or through later. Whether that
 * statement waits is read from timing: a bounded join, a sleep and then isDone, and the future's
 * result once the holder commits or rolls back. serve records the process so stop can end it after
 * each test. The last test calls DBLock directly, with no server.
 */
package COM.RalbeTo.DTSystem;

import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.DBSystem.DBLock;
import COM.RalbeTo.Dbcp.Adm.CrashUndoTest;
import COM.RalbeTo.Dbcp.Adm.ServerTest;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Two connections (through a server) that update or read the same rows: one waits for the other, or they deadlock. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class LockTest {
    @TempDir
    File tmp;

    /**
     * Null until serve runs, so stop does nothing for a test that never started a server.
     */
    Process server;

    /** Serves a new database, host carrying the startup options; returns its URL. */
    String serve(String host) throws Exception {
        // The database must be built before the server is started on it.
        File db = new File(tmp, "db");
        ServerTest.build(db);
        int port = ServerTest.freePort();
        // host may carry options after a semicolon, as connect does with the isolation level.
        server = ServerTest.serve(host, "" + port, "firstsql@" + db);
        // Loads the driver so that DriverManager can resolve dbcp: URLs.
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        return "dbcp://localhost:" + port + ";user=adm";
    }

    @AfterEach
    void stop() throws Exception {
        if (server == null)
            return;
        server.destroy();
        // Gives the process up to 20 seconds to exit before the test's temporary directory is
        // removed.
        server.waitFor(20, TimeUnit.SECONDS);
    }

    @Test
    void secondUpdateOfARowWaitsForTheCommitOfTheFirst() throws Exception {
        String url = serve("localhost");
        Connection a = DriverManager.getConnection(url), b = DriverManager.getConnection(url);
        Statement sa = a.createStatement();
        sa.executeUpdate("create table t (id int primary key, n int)");
        sa.executeUpdate("insert into t values (1, 0), (2, 0)");
        // The rows are committed first, so the only lock on row 1 afterwards is the one a's
        // uncommitted update takes.
        a.commit();
        sa.executeUpdate("update t set n = 1 where id = 1");
        // -1 means the thread has not finished; -2 means its statement threw.
        int[] count = {-1};
        Thread t = new Thread(() -> {
            try {
                count[0] = b.createStatement().executeUpdate("update t set n = n + 10 where id = 1");
                b.commit();
            } catch (Exception e) {
                count[0] = -2;
            }
        });
        t.start();
        t.join(1500);
        // Still alive after 1.5 seconds means b's update is blocked on a's lock on row 1.
        assertTrue(t.isAlive());
        a.commit();
        t.join(20000);
        assertEquals(1, count[0]);
        java.sql.ResultSet rs = sa.executeQuery("select n from t where id = 1");
        assertTrue(rs.next());
        // 11 is a's committed 1 plus b's 10, so b's update read the row only after a committed.
        assertEquals(11, rs.getInt(1));
        a.close();
        b.close();
    }

    /** The server resolves a deadlock by a forced rollback of the session that closed it. */
    @Test
    void deadlockVictimIsRolledBackAndTheOtherGoesOn() throws Exception {
        String url = serve("localhost");
        Connection a = DriverManager.getConnection(url), b = DriverManager.getConnection(url);
        Statement sa = a.createStatement(), sb = b.createStatement();
        sa.executeUpdate("create table t (id int primary key, n int)");
        sa.executeUpdate("insert into t values (1, 0), (2, 0)");
        a.commit();
        sa.executeUpdate("update t set n = 1 where id = 1");
        // Each session now holds one of the two rows.
        sb.executeUpdate("update t set n = 2 where id = 2");
        int[] count = {-1};
        Thread t = new Thread(() -> {
            try {
                count[0] = sa.executeUpdate("update t set n = 1 where id = 2");
                a.commit();
            } catch (Exception e) {
                count[0] = -2;
            }
        });
        t.start();
        // Gives a's update time to start waiting for row 2 before b asks for row 1 and closes the
        // cycle.
        Thread.sleep(500);
        SQLException e = assertThrows(SQLException.class, () -> sb.executeUpdate("update t set n = 2 where id = 1"));
        // The refused statement carries error code 146, and a's waiting update then goes on.
        assertEquals(146, e.getErrorCode());
        t.join(20000);
        assertEquals(1, count[0]);
        java.sql.ResultSet rs = sa.executeQuery("select n from t order by id");
        // Both rows show 1: b's change to row 2 was undone, and a's update of row 2 went through.
        assertTrue(rs.next() && rs.getInt(1) == 1 && rs.next() && rs.getInt(1) == 1);
        a.close();
        b.close();
    }

    /** Runs job in another thread. */
    static <T> CompletableFuture<T> later(Callable<T> job) {
        // Runs on the common pool; checked exceptions are wrapped, so get rethrows them as the
        // cause of an ExecutionException.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return job.call();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        });
    }

    /** Two connections on a server started with transaction.isolation=level, t holding the committed rows 1=one 2=two. */
    Connection[] connect(String level) throws Exception {
        String url = serve("localhost;transaction.isolation=" + level);
        Connection a = DriverManager.getConnection(url), b = DriverManager.getConnection(url);
        a.createStatement().executeUpdate("create table t (a int primary key, b varchar(10))");
        a.createStatement().executeUpdate("insert into t values (1, 'one'), (2, 'two')");
        a.commit();
        return new Connection[] {a, b};
    }

    /** Read committed waits for another's open update or delete and reads what its end left; it keeps no read lock. */
    @Test
    void readCommittedWaitsForTheWriterAndReadsWhatItLeft() throws Exception {
        Connection[] c = connect("read.committed");
        Statement sa = c[0].createStatement();
        sa.executeUpdate("update t set b = 'A' where a = 1");
        // Row 3 is new and not yet committed.
        sa.executeUpdate("insert into t values (3, 'A')");
        CompletableFuture<String> read = later(() -> CrashUndoTest.rows(c[1], "select a, b from t"));
        Thread.sleep(1000);
        // The reader is still blocked on a's uncommitted changes after a second.
        assertFalse(read.isDone());
        sa.executeUpdate("delete from t where a = 1");
        c[0].commit();
        // Row 1 was deleted while the reader waited, so after the commit it sees only row 2
        // unchanged and row 3 as 'A'.
        assertEquals("2=two 3=A", read.get(20, TimeUnit.SECONDS));
        // The update of row 2, which the reader just read, returns within the timeout, so the
        // reader kept no lock on it.
        assertEquals(1, later(() -> sa.executeUpdate("update t set b = 'A' where a = 2")).get(20, TimeUnit.SECONDS));
        sa.executeUpdate("delete from t where a = 2");
        read = later(() -> CrashUndoTest.rows(c[1], "select a, b from t"));
        Thread.sleep(1000);
        assertFalse(read.isDone());
        c[0].rollback();
        // The rollback undoes both the update and the delete of row 2 in this transaction, so the
        // reader again sees 2=two.
        assertEquals("2=two 3=A", read.get(20, TimeUnit.SECONDS));
    }

    /** Repeatable read keeps its read locks until its transaction ends: another's update of a row it read waits. */
    @Test
    void repeatableReadHoldsItsReadLocksToItsEnd() throws Exception {
        Connection[] c = connect("repeatable.read");
        // c[1] reads both rows and does not commit, so its read locks stay in place.
        assertEquals("1=one 2=two", CrashUndoTest.rows(c[1]));
        CompletableFuture<Integer> update = later(() -> c[0].createStatement().executeUpdate("update t set b = 'A' where a = 1"));
        Thread.sleep(1000);
        assertFalse(update.isDone());
        // Ending c[1]'s transaction releases its read locks and lets the update finish.
        c[1].commit();
        assertEquals(1, update.get(20, TimeUnit.SECONDS));
    }

    /** Under serializable two readers that then update each other's row deadlock; the watcher rolls one back. */
    @Test
    void serializableReadLocksDeadlockAndTheVictimIsRolledBack() throws Exception {
        Connection[] c = connect("serializable");
        Statement sa = c[0].createStatement(), sb = c[1].createStatement();
        assertTrue(sa.executeQuery("select b from t where a = 1").next());
        // Each session now holds a read lock on one row, which lasts until its transaction ends.
        assertTrue(sb.executeQuery("select b from t where a = 2").next());
        CompletableFuture<Integer> update = later(() -> sa.executeUpdate("update t set b = 'A' where a = 2"));
        Thread.sleep(500);
        // b wants row 1, read-locked by a, while a waits for row 2, read-locked by b; b's
        // statement is refused with 146.
        SQLException e = assertThrows(SQLException.class, () -> sb.executeUpdate("update t set b = 'B' where a = 1"));
        assertEquals(146, e.getErrorCode());
        assertEquals(1, update.get(20, TimeUnit.SECONDS));
        c[0].commit();
        // b's reads no longer block a, so after a commits b sees row 2 as 'A'.
        assertEquals("1=one 2=A", CrashUndoTest.rows(c[1]));
    }

    /** A wake-up of a lock waiter with no response posted (a spurious one) leaves it waiting until the holder lets go. */
    @Test
    void lockWaiterWokenWithoutAResponseWaitsOn() throws Exception {
        // Two lock sessions are made directly on DBLock, so no server or SQL is involved.
        Object a = DBLock.lockSession(null, 1, 0, 0), b = DBLock.lockSession(null, 2, 0, 0);
        // Both sessions ask for an update lock on the same pair of long arguments, so b must wait
        // for a.
        assertEquals(0, DBLock.lockRow(a, DBLock.LOCK_UPDATE, 932L, 1L));
        int[] rc = {-1};
        Thread t = new Thread(() -> rc[0] = DBLock.lockRow(b, DBLock.LOCK_UPDATE, 932L, 1L));
        t.start();
        // Polls until the thread is parked, so the notifyAll below reaches a waiter and does not
        // come too early.
        while (t.getState() != Thread.State.WAITING)
            Thread.sleep(10);
        // notifyAll needs b's monitor held; it wakes threads waiting on b without any lock being
        // granted.
        synchronized (b) {
            b.notifyAll();
        }
        t.join(1000);
        // After the spurious wake-up the thread is still waiting.
        assertTrue(t.isAlive());
        // Releasing a's update locks lets b's request succeed with 0.
        DBLock.clear(a, DBLock.FLAG_UPDATE);
        t.join(20000);
        assertEquals(0, rc[0]);
        // Releases b's lock as well, so the lock table holds nothing from this test.
        DBLock.clear(b, DBLock.FLAG_UPDATE);
    }
}
