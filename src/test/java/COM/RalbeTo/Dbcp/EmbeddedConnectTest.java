/*
 * Opens embedded connections to databases built fresh under the temp directory. It checks that a
 * committed row outlives a rollback, a close and a reconnect, and that a closed connection refuses
 * commit with SQLState 08003. It also checks the error codes for an unknown user, an unknown
 * catalog and a missing directory. sessions() walks the engine's session chain to show that a
 * refused login leaves no session behind.
 */
package COM.RalbeTo.Dbcp;

import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.DBSystem.DBSession;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmbeddedConnectTest {

    @TempDir
    Path dir;

    String url;

    String build(String name) {
        File db = dir.resolve(name).toFile();
        COM.RalbeTo.tools.Build.main(new String[] { db.getPath() });
        // The URL carries no user, so each caller appends the one it needs.
        return "dbcp:local;log=off;database.path=" + db;
    }

    @BeforeEach
    void build() throws Exception {
        url = build("db");
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
    }

    @Test
    void connectCommitRollbackClose() throws Exception {
        // A second database is built so that a connection to it can be opened and closed while c
        // is still open. c's commit after that must still work.
        String url2 = build("db2");
        Connection c = DriverManager.getConnection(url + ";user=adm");
        Statement st = c.createStatement();
        st.executeUpdate("create table t (a int)");
        st.executeUpdate("insert into t values (1)");
        c.commit();
        st.executeUpdate("insert into t values (2)");
        c.rollback();
        Connection second = DriverManager.getConnection(url2 + ";user=adm");
        second.close();
        c.commit();
        c.close();
        assertTrue(c.isClosed());
        SQLException e = assertThrows(SQLException.class, c::commit);
        assertEquals("08003", e.getSQLState());
        Connection again = DriverManager.getConnection(url + ";user=adm");
        // Only the committed 1 comes back; the rolled-back 2 is gone.
        ResultSet rs = again.createStatement().executeQuery("select a from t");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertFalse(rs.next());
        again.close();
    }

    static int sessions() {
        int n = 0;
        // Counts the sessions by following chain from DBSession.base until null.
        for (DBSession s = DBSession.base; s != null; s = s.chain) { n++; }
        return n;
    }

    @Test
    void unknownUserIsRefusedAndLeavesNoSession() {
        int before = sessions();
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(url + ";user=nobody"));
        assertEquals(134, e.getErrorCode());
        // The refused connect must not add to the chain.
        assertEquals(before, sessions());
    }

    @Test
    void unknownCatalogIsRefused() {
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(url + ";user=adm;catalog=nocat"));
        assertEquals(12, e.getErrorCode());
    }

    @Test
    void missingDirectoryIsRefused() {
        // The path points at a directory that was never built.
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
            "dbcp:local;user=adm;log=off;database.path=" + dir.resolve("none")));
        assertEquals(1, e.getErrorCode());
    }
}
