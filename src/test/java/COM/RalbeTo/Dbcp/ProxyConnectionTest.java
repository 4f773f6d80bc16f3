/*
 * Tests ProxyConnection over a physical Connection built with java.lang.reflect.Proxy. The proxy's
 * handler records each invoked method as "Type.method" in calls and hands out further proxies for
 * statements and result sets. The test itself is the ProxyCtl, so close and error notifications
 * land in told, and each test checks exactly what was forwarded and what reached the controller.
 * JUnit makes a fresh instance per test, so calls, told, failClose and connection start empty,
 * false or open in every test.
 */
package COM.RalbeTo.Dbcp;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** A ProxyConnection over a physical connection made by java.lang.reflect.Proxy, with this test as its ProxyCtl. */
class ProxyConnectionTest implements ProxyCtl {
    /**
     * Vector keeps the record synchronized; List.equals compares it with List.of by content and
     * order, so one assertion checks both which physical methods ran and in what order.
     */
    final List<String> calls = new Vector<>();
    /**
     * One list for both callbacks, so a test sees which kind arrived, how often and in what order,
     * and can use assertEquals(List.of(...)) on it.
     */
    final List<Object> told = new Vector<>();
    /**
     * Once set, every physical close throws, for statements and the connection alike, since the
     * handler does not tell them apart.
     */
    boolean failClose;
    /**
     * Field initializers run in declaration order, so calls and told already exist when the
     * wrapper is built with this as its controller.
     */
    final ProxyConnection connection = new ProxyConnection(this, (Connection) physical(Connection.class));

    public void close(ProxyConnection c) { told.add(c); }

    public void connectionErrorOccurred(ProxyConnection c, SQLException e) { told.add(e); }

    // executeUpdate(sql) fails with sql as its SQLState, as a lost server gives HY000 "Server not responding";
    // close fails once failClose is set.
    Object physical(Class<?> type) {
        // The handler dispatches on the method name only, and a holds the call's arguments, so for
        // executeUpdate a[0] is the SQL text.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            calls.add(type.getSimpleName() + "." + m.getName());
            switch (m.getName()) {
                case "createStatement": return physical(Statement.class);
                case "prepareStatement": return physical(PreparedStatement.class);
                case "prepareCall": return physical(CallableStatement.class);
                case "executeQuery": return physical(ResultSet.class);
                // The SQL text becomes the SQLState, so executeUpdate("HY000") fails like a lost
                // server and executeUpdate("42000") like an ordinary statement error.
                case "executeUpdate": throw new SQLException("Server not responding", (String) a[0]);
                case "close": if (failClose) throw new SQLException("close failed", "HY000"); return null;
                // Methods returning boolean answer true, which makes next() and isValid() succeed;
                // everything else not listed above returns null.
                default: return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
            }
        });
    }

    static void refused(org.junit.jupiter.api.function.Executable call) {
        // 08003 is the standard SQLState for a connection that does not exist; each refused call
        // must fail with exactly that state.
        assertEquals("08003", assertThrows(SQLException.class, call).getSQLState());
    }

    @Test
    void statementsAndResultsGoThroughTheWrappers() throws SQLException {
        Statement s = connection.createStatement();
        ResultSet r = s.executeQuery("select");
        assertTrue(s instanceof ProxyStatement && r instanceof ProxyResultSet);
        assertTrue(r.next());
        // The physical result set would answer getStatement with null from the handler's default,
        // so assertSame shows the wrapper answers with its own ProxyStatement.
        assertSame(s, r.getStatement());
        assertSame(connection, s.getConnection());
        assertTrue(connection.prepareStatement("select").executeQuery() instanceof ProxyResultSet);
        assertTrue(connection.prepareCall("call") instanceof ProxyCallableStatement);
        // next reaches the physical result set, but getStatement and getConnection are missing
        // from the list, so the wrappers answer those themselves.
        assertEquals(List.of("Connection.createStatement", "Statement.executeQuery", "ResultSet.next",
            "Connection.prepareStatement", "PreparedStatement.executeQuery", "Connection.prepareCall"), calls);
    }

    @Test
    void closeTellsTheCtlOnceAndClosesStatementsOfOpenResults() throws SQLException {
        connection.createStatement().executeQuery("select");
        connection.close();
        // The second close must be a no-op: told must still hold the connection only once.
        connection.close();
        assertEquals(List.of(connection), told);
        assertTrue(connection.isClosed());
        // The statement was never closed by the test; closing the connection closes it because its
        // result set was still open.
        assertTrue(calls.contains("Statement.close"));
    }

    @Test
    void useAfterCloseIsRefused() throws SQLException {
        Statement s = connection.createStatement();
        ResultSet r = s.executeQuery("select");
        connection.close();
        // Counted after close, so any refused call that still reached a physical object would grow
        // calls.
        int before = calls.size();
        refused(connection::commit);
        refused(connection::createStatement);
        refused(() -> s.execute("select"));
        refused(r::next);
        assertEquals(before, calls.size());
    }

    @Test
    void onlyALostServerReachesTheCtl() throws SQLException {
        Statement s = connection.createStatement();
        // The handler turns the argument "HY000" into the SQLState; told must hold this very
        // exception object, and the 42000 failure must not appear there.
        SQLException lost = assertThrows(SQLException.class, () -> s.executeUpdate("HY000"));
        assertThrows(SQLException.class, () -> s.executeUpdate("42000"));
        assertEquals(List.of(lost), told);
    }

    @Test
    void closeTellsTheCtlWhenAStatementFailsToClose() throws SQLException {
        connection.createStatement().executeQuery("select");
        failClose = true;
        // The statement's close fails first, and that SQLException is what close throws; the
        // controller is still told even though close did not finish.
        assertEquals("close failed", assertThrows(SQLException.class, connection::close).getMessage());
        assertEquals(List.of(connection), told);
    }

    @Test
    void isValidAsksTheConnectionWhileOpen() throws SQLException {
        // While open, the call goes to the physical connection, whose handler answers true; after
        // close the answer is false rather than an exception.
        assertTrue(connection.isValid(5));
        connection.close();
        assertFalse(connection.isValid(5));
    }

    @Test
    void unsupportedCallsThrowIM001() {
        // Savepoints with and without a name, createBlob and unwrap each must fail with SQLState
        // IM001 instead of being forwarded.
        org.junit.jupiter.api.function.Executable[] calls = {connection::setSavepoint,
            () -> connection.setSavepoint("s"), connection::createBlob, () -> connection.unwrap(Connection.class)};
        for (org.junit.jupiter.api.function.Executable call : calls)
            assertEquals("IM001", assertThrows(SQLException.class, call).getSQLState());
    }
}
