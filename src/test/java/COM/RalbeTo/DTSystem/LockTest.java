package COM.RalbeTo.DTSystem;

import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.Dbcp.Adm.ServerTest;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Two connections (through a server) that update the same rows: one waits for the other, or they deadlock. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class LockTest {
    @TempDir
    File tmp;

    Process server;
    String url;

    @BeforeEach
    void start() throws Exception {
        File db = new File(tmp, "db");
        ServerTest.build(db);
        int port = ServerTest.freePort();
        server = ServerTest.serve("localhost", "" + port, "firstsql@" + db);
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        url = "dbcp://localhost:" + port + ";user=adm";
    }

    @AfterEach
    void stop() throws Exception {
        server.destroy();
        server.waitFor(20, TimeUnit.SECONDS);
    }

    @Test
    void secondUpdateOfARowWaitsForTheCommitOfTheFirst() throws Exception {
        Connection a = DriverManager.getConnection(url), b = DriverManager.getConnection(url);
        Statement sa = a.createStatement();
        sa.executeUpdate("create table t (id int primary key, n int)");
        sa.executeUpdate("insert into t values (1, 0), (2, 0)");
        a.commit();
        sa.executeUpdate("update t set n = 1 where id = 1");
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
        assertTrue(t.isAlive());
        a.commit();
        t.join(20000);
        assertEquals(1, count[0]);
        java.sql.ResultSet rs = sa.executeQuery("select n from t where id = 1");
        assertTrue(rs.next());
        assertEquals(11, rs.getInt(1));
        a.close();
        b.close();
    }

    /** The server resolves a deadlock by a forced rollback of the session that closed it. */
    @Test
    void deadlockVictimIsRolledBackAndTheOtherGoesOn() throws Exception {
        Connection a = DriverManager.getConnection(url), b = DriverManager.getConnection(url);
        Statement sa = a.createStatement(), sb = b.createStatement();
        sa.executeUpdate("create table t (id int primary key, n int)");
        sa.executeUpdate("insert into t values (1, 0), (2, 0)");
        a.commit();
        sa.executeUpdate("update t set n = 1 where id = 1");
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
        Thread.sleep(500);
        SQLException e = assertThrows(SQLException.class, () -> sb.executeUpdate("update t set n = 2 where id = 1"));
        assertEquals(146, e.getErrorCode());
        t.join(20000);
        assertEquals(1, count[0]);
        java.sql.ResultSet rs = sa.executeQuery("select n from t order by id");
        assertTrue(rs.next() && rs.getInt(1) == 1 && rs.next() && rs.getInt(1) == 1);
        a.close();
        b.close();
    }
}
