/*
 * Round-trips values through prepared statements on an embedded database built for each test. It
 * covers numbers, text, date-time values, large objects, a Java object sent over the network, and
 * setObject with no type. It also checks the error codes and SQLStates the driver gives for a bad
 * parameter index, a refused conversion and an out parameter. The connection opened in open is
 * closed afterwards, unless a test has already closed it.
 */
package COM.RalbeTo.Dbcp;

import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.Dbcp.Adm.ServerTest;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.*;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreparedStatementTest {

    @TempDir
    Path dir;

    File db;
    Connection c;

    @BeforeEach
    void open() throws Exception {
        db = dir.resolve("db").toFile();
        ServerTest.build(db);
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        c = DriverManager.getConnection("dbcp:local;user=adm;log=off;database.path=" + db);
    }

    @AfterEach
    void close() throws Exception {
        // The network test closes c and may end with it closed, so the check guards against a
        // second close.
        if (c != null && !c.isClosed()) { c.close(); }
    }

    @Test
    void numbersGoInAsParametersAndComeBackOnEveryRun() throws Exception {
        c.createStatement().executeUpdate("create table n (i int, b bigint, s smallint, t tinyint, "
            + "r real, d double, m numeric(12,3))");
        PreparedStatement p = c.prepareStatement("insert into n values (?,?,?,?,?,?,?)");
        for (int k = 0; k < 3; k++) {
            p.setInt(1, k);
            // For k = 0, 1, 2 the values are 1234567890123, 2469135780246 and 3703703670369, all
            // beyond the int range.
            p.setLong(2, 1234567890123L * (k + 1));
            p.setShort(3, (short) -300);
            // The values -100, -99 and -98 fit in a tinyint byte.
            p.setByte(4, (byte) (k - 100));
            // 0, 1.5 and 3.0 are exact in float, so they are compared exactly when read back.
            p.setFloat(5, 1.5f * k);
            // A repeating double is compared exactly, so every bit must survive the round trip.
            p.setDouble(6, 1e-3 / 3);
            // Nine integer digits plus three scale digits fill numeric(12,3) exactly.
            p.setBigDecimal(7, new BigDecimal("123456789.125"));
            assertEquals(1, p.executeUpdate());
        }
        // A fourth row of all nulls, found below by "i is null" and absent from the i = k queries.
        for (int k = 1; k <= 7; k++) { p.setNull(k, Types.NULL); }
        assertEquals(1, p.executeUpdate());
        PreparedStatement q = c.prepareStatement("select * from n where i = ?");
        for (int k = 0; k < 3; k++) {
            q.setInt(1, k);
            ResultSet rs = q.executeQuery();
            assertTrue(rs.next());
            assertEquals(k, rs.getInt(1));
            assertEquals(1234567890123L * (k + 1), rs.getLong(2));
            assertEquals(-300, rs.getShort(3));
            assertEquals(k - 100, rs.getByte(4));
            assertEquals(1.5f * k, rs.getFloat(5));
            assertEquals(1e-3 / 3, rs.getDouble(6));
            assertEquals(new BigDecimal("123456789.125"), rs.getBigDecimal(7));
            // wasNull refers to the last column read, the numeric.
            assertFalse(rs.wasNull());
            assertFalse(rs.next());
        }
        ResultSet rs = c.createStatement().executeQuery("select * from n where i is null");
        assertTrue(rs.next());
        for (int k = 1; k <= 7; k++) {
            assertNull(rs.getObject(k));
            assertTrue(rs.wasNull());
        }
        // getInt on a null column gives 0, as JDBC requires.
        assertEquals(0, rs.getInt(1));
    }

    @Test
    void textAndDateTimesRoundTripAndAreDescribed() throws Exception {
        c.createStatement().executeUpdate("create table s (c char(8), v varchar(40), d date, t time, "
            + "ts timestamp)");
        PreparedStatement p = c.prepareStatement("insert into s values (?,?,?,?,?)");
        // The nanoseconds must come back unchanged in the timestamp comparison below.
        Timestamp ts = Timestamp.valueOf("2024-02-29 23:59:58.123456789");
        p.setString(1, "abc");
        p.setString(2, "it's a text");
        p.setDate(3, Date.valueOf("2024-02-29"));
        p.setTime(4, Time.valueOf("13:14:15"));
        p.setTimestamp(5, ts);
        p.executeUpdate();
        PreparedStatement q = c.prepareStatement("select c, v, d, t, ts from s where d = ? and v = ?");
        q.setDate(1, Date.valueOf("2024-02-29"));
        // A String given through setObject must match the varchar like setString does.
        q.setObject(2, "it's a text");
        ResultSet rs = q.executeQuery();
        assertTrue(rs.next());
        // char(8) pads the value, so it is trimmed before comparing.
        assertEquals("abc", rs.getString(1).trim());
        assertEquals("it's a text", rs.getString("v"));
        assertEquals(Date.valueOf("2024-02-29"), rs.getDate(3));
        assertEquals(Time.valueOf("13:14:15"), rs.getTime(4));
        assertEquals(ts, rs.getTimestamp(5));
        ResultSetMetaData md = rs.getMetaData();
        int[] types = { Types.CHAR, Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP };
        for (int i = 0; i < types.length; i++) { assertEquals(types[i], md.getColumnType(i + 1)); }
        assertEquals("ts", md.getColumnName(5));
        // The type name is reported in lower case.
        assertEquals("date", md.getColumnTypeName(3));
    }

    @Test
    void largeObjectsRoundTrip() throws Exception {
        c.createStatement().executeUpdate(
            "create table l (k int, b \"java.sql.Blob\", c \"java.sql.Clob\")");
        byte[] bytes = new byte[300000];
        // The seed fixes the bytes, so every run stores the same data.
        new Random(7).nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        // Appends "line <n>" lines until the text has at least 200000 characters.
        while (text.length() < 200000) { text.append("line ").append(text.length()).append('\n'); }
        PreparedStatement p = c.prepareStatement("insert into l values (?,?,?)");
        p.setInt(1, 1);
        p.setBytes(2, bytes);
        p.setString(3, text.toString());
        p.executeUpdate();
        p.setInt(1, 2);
        p.setNull(2, Types.BLOB);
        p.setNull(3, Types.CLOB);
        p.executeUpdate();
        c.commit();
        ResultSet rs = c.createStatement().executeQuery("select b, c from l order by k");
        assertEquals(Types.BLOB, rs.getMetaData().getColumnType(1));
        assertEquals(Types.CLOB, rs.getMetaData().getColumnType(2));
        assertTrue(rs.next());
        Blob b = rs.getBlob(1);
        // Blob positions start at 1, so this reads the whole value.
        assertArrayEquals(bytes, b.getBytes(1, (int) b.length()));
        assertArrayEquals(bytes, rs.getBytes(1));
        assertEquals(text.toString(), rs.getString(2));
        assertEquals(text.length(), rs.getClob(2).length());
        assertTrue(rs.next());
        // The null row gives a null Blob, and wasNull is set.
        assertNull(rs.getBlob(1));
        assertTrue(rs.wasNull());
    }

    @Test
    void javaObjectStoredAsOtherComesBackOverTheNetwork() throws Exception {
        // The embedded connection is closed before the server process opens the same database.
        c.close();
        int port = ServerTest.freePort();
        Process server = ServerTest.serve("localhost", "" + port, "firstsql@" + db);
        try {
            c = DriverManager.getConnection("dbcp://localhost:" + port + ";user=adm");
            c.createStatement().executeUpdate("create table o (k int, o \"java.lang.Object\")");
            Hashtable h = new Hashtable();
            // Hashtable equality compares contents, so the map that comes back over the network
            // must hold an equal list.
            h.put("list", Arrays.asList(new Object[] { "x", new Integer(5) }));
            PreparedStatement p = c.prepareStatement("insert into o values (?, ?)");
            p.setInt(1, 1);
            p.setObject(2, h);
            p.executeUpdate();
            ResultSet rs = c.createStatement().executeQuery("select o from o");
            assertEquals(Types.OTHER, rs.getMetaData().getColumnType(1));
            assertEquals("java.lang.Object", rs.getMetaData().getColumnTypeName(1));
            assertTrue(rs.next());
            assertEquals(h, rs.getObject(1));
            c.close();
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** setObject without a type takes each class the driver sends as OTHER, stored by the column's type. */
    @Test
    void setObjectWithoutTypeStoresByTheColumnsType() throws Exception {
        c.createStatement().executeUpdate("create table o (m numeric(8,2), d date, t time, ts timestamp, "
            + "b bigint, v varchar(5))");
        Object[] x = { new BigDecimal("12.50"), Date.valueOf("2024-02-03"), Time.valueOf("10:11:12"),
            Timestamp.valueOf("2024-02-03 10:11:12.5"), new java.math.BigInteger("42"), new StringBuilder("abc") };
        PreparedStatement p = c.prepareStatement("insert into o values (?,?,?,?,?,?)");
        for (int i = 0; i < x.length; i++) { p.setObject(i + 1, x[i]); }
        assertEquals(1, p.executeUpdate());
        ResultSet rs = c.createStatement().executeQuery("select * from o");
        assertTrue(rs.next());
        for (int i = 0; i < x.length; i++) { assertEquals(x[i].toString(), rs.getString(i + 1)); }
    }

    @Test
    void refusalsGiveTheDriversOwnErrors() throws Exception {
        c.createStatement().executeUpdate("create table r (i int, v varchar(10))");
        c.createStatement().executeUpdate("insert into r values (1, 'abc')");
        PreparedStatement p = c.prepareStatement("select v from r where i = ?");
        // The statement has a single marker, so index 2 is refused with code 8 and SQLState 07009.
        SQLException e = assertThrows(SQLException.class, () -> p.setInt(2, 1));
        assertEquals(8, e.getErrorCode());
        assertEquals("07009", e.getSQLState());
        // A boolean for the int parameter is refused with code 7 and SQLState 07006. The bytes
        // below are refused with the same code.
        e = assertThrows(SQLException.class, () -> p.setBoolean(1, true));
        assertEquals(7, e.getErrorCode());
        assertEquals("07006", e.getSQLState());
        e = assertThrows(SQLException.class, () -> p.setBytes(1, new byte[] { 1 }));
        assertEquals(7, e.getErrorCode());
        p.setInt(1, 1);
        ResultSet rs = p.executeQuery();
        assertTrue(rs.next());
        // Reading the varchar v as an int is refused with code 7.
        e = assertThrows(SQLException.class, () -> rs.getInt(1));
        assertEquals(7, e.getErrorCode());
        CallableStatement cs = c.prepareCall("select v from r where i = ?");
        // The call has no out parameter to register, so it is refused with code 8.
        e = assertThrows(SQLException.class, () -> cs.registerOutParameter(1, Types.VARCHAR));
        assertEquals(8, e.getErrorCode());
    }
}
