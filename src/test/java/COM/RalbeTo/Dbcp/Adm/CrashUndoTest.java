package COM.RalbeTo.Dbcp.Adm;

import static org.junit.jupiter.api.Assertions.*;


import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Recovery after kill -9 undoes only the uncommitted transaction's rows, not a committed one's in the same block. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CrashUndoTest {
    @TempDir
    File db;
    Process server;

    @AfterEach
    void stop() throws Exception {
        if (server != null && server.isAlive()) {
            server.destroy();
            server.waitFor(20, TimeUnit.SECONDS);
        }
    }

    void startServer(String... args) throws Exception {
        server = ServerTest.serve(args);
    }

    static String rows(Connection c) throws Exception {
        ResultSet rs = c.createStatement().executeQuery("select a, b from t order by a");
        StringBuilder s = new StringBuilder();
        while (rs.next())
            s.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(' ');
        return s.toString().trim();
    }

    @Test
    void killedServerKeepsCommittedRowsOfSharedBlock() throws Exception {
        ServerTest.build(new File(db, "db"));
        int port = ServerTest.freePort();
        String where = "firstsql@" + db + "/db";
        startServer("localhost", "" + port, where);
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        String url = "dbcp://localhost:" + port + ";user=adm";
        Connection c1 = DriverManager.getConnection(url), c2 = DriverManager.getConnection(url);
        Statement s1 = c1.createStatement(), s2 = c2.createStatement();
        s1.executeUpdate("create table t (a int primary key, b varchar(10))");
        s1.executeUpdate("insert into t values (1, 'one'), (2, 'two')");
        c1.commit();
        s1.executeUpdate("update t set b = 'T1' where a = 1");
        s1.executeUpdate("insert into t values (3, 'T1')");
        s1.executeUpdate("delete from t where a = 1");
        s2.executeUpdate("update t set b = 'T2' where a = 2");
        s2.executeUpdate("insert into t values (4, 'T2')");
        c2.commit();
        server.destroyForcibly().waitFor(20, TimeUnit.SECONDS);
        startServer("-r", "localhost", "" + port, where);
        Connection c = DriverManager.getConnection(url);
        assertEquals("1=one 2=T2 4=T2", rows(c));
        assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("insert into t values (1, 'dup')"));
        c.createStatement().executeUpdate("insert into t values (3, 'new')");
        assertEquals("1=one 2=T2 3=new 4=T2", rows(c));
        c.close();
    }
}
