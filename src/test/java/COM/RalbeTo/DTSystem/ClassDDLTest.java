/*
 * Each test gets a new flash-mode embedded connection in a temporary folder, and tearDown drops
 * the shapes table and the Shape class so the next test starts without them. Statements whose
 * outcome is the point run through code, which turns a failure into its error code, so tests can
 * check exact codes and cleanup does not throw when there is nothing to drop.
 */
package COM.RalbeTo.DTSystem;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Java classes in the database over the embedded URL (flash catalogs allow class DDL; Build's
 * default catalog mode does not). The stored classes come from the server's class path.
 */
class ClassDDLTest {
    @TempDir
    File tmp;
    Connection con;
    Statement st;

    @BeforeEach
    void setUp() throws Exception {
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        con = DriverManager.getConnection("dbcp:local;user=adm;mode=flash;database.path=" + tmp);
        st = con.createStatement();
    }

    @AfterEach
    void tearDown() throws Exception {
        // The table is dropped first, because dropping a class that a column still uses fails with
        // -49, as createUseAndDrop shows.
        code("drop table shapes");  // a flash database lives as long as the JVM
        code("drop class Shape");
        con.commit();
        con.close();
    }

    /**
     * 0 on success, otherwise the SQLException's vendor code.
     */
    int code(String sql) {
        try {
            st.executeUpdate(sql);
            return 0;
        } catch (SQLException e) {
            return e.getErrorCode();
        }
    }

    @Test
    void createUseAndDrop() throws Exception {
        assertEquals(0, code("create class Shape as 'COM.RalbeTo.DTSystem.Shape'"));
        // A second create of the same class is refused, with any non-zero code.
        assertNotEquals(0, code("create class Shape as 'COM.RalbeTo.DTSystem.Shape'"));
        assertEquals(0, code("create table shapes (id int, s Shape)"));
        // A column of shapes still uses the class, so the drop gives -49 until the table is gone.
        assertEquals(-49, code("drop class Shape"));
        assertEquals(0, code("drop table shapes"));
        assertEquals(0, code("drop class Shape"));
        // Dropping a class that is already dropped gives 1.
        assertEquals(1, code("drop class Shape"));
    }

    @Test
    void objectsAndMethods() throws Exception {
        st.executeUpdate("create class Shape as 'COM.RalbeTo.DTSystem.Shape'");
        st.executeUpdate("create table shapes (id int, s Shape)");
        PreparedStatement ps = con.prepareStatement("insert into shapes values (?, ?)");
        ps.setInt(1, 1);
        // One object is bound as a parameter; the other is made by a static call inside the SQL.
        ps.setObject(2, new Shape(4));
        ps.executeUpdate();
        st.executeUpdate("insert into shapes values (2, Shape.make(5))");
        ResultSet rs = st.executeQuery("select s, Shape.twice(id) from shapes");
        // The rows are expected in insertion order: id 1 gives twice 2, and id 2 gives 4.
        assertTrue(rs.next() && ((Shape) rs.getObject(1)).sides == 4 && rs.getInt(2) == 2);
        assertTrue(rs.next() && ((Shape) rs.getObject(1)).sides == 5 && rs.getInt(2) == 4);
        CallableStatement cs = con.prepareCall("{? = call Shape.twice(?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, 21);
        cs.execute();
        assertEquals(42, cs.getInt(1));
        cs = con.prepareCall("{? = call Shape.rows}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.execute();
        // Two rows were inserted above, and the call is expected to return 2.
        assertEquals(2, cs.getInt(1));
    }

    @Test
    void stringConcatenation() throws Exception {
        st.executeUpdate("create class Shape as 'COM.RalbeTo.DTSystem.Shape'");
        CallableStatement cs = con.prepareCall("{? = call Shape.name}");
        cs.registerOutParameter(1, Types.VARCHAR);
        cs.execute();
        assertEquals("shape of 3 sides", cs.getString(1));
    }

    @Test
    void serverSideConnectionOfTheCaller() throws Exception {
        st.executeUpdate("create class Shape as 'COM.RalbeTo.DTSystem.Shape'");
        st.executeUpdate("create table shapes (id int, s Shape)");
        // Committed so that the second connection sees the class and the table.
        con.commit();
        try (Connection two = DriverManager.getConnection("dbcp:local;user=adm;mode=flash;database.path=" + tmp)) {
            two.createStatement().executeUpdate("call Shape.add(1)");
            // The row added through the second connection is rolled back with it, so the first
            // connection finds none; this holds only if the stored method wrote through its
            // caller's connection.
            two.rollback();
        }
        assertFalse(st.executeQuery("select id from shapes").next());
    }

    @Test
    void proceduresOfAStoredClass() throws Exception {
        st.executeUpdate("create class Shape as 'COM.RalbeTo.DTSystem.Shape'");
        java.util.Set<String> names = new java.util.TreeSet<>();
        ResultSet rs = con.getMetaData().getProcedures(null, "%", "%");
        while (rs.next())
            names.add(rs.getString("PROCEDURE_NAME"));
        // Procedure names come back lower-cased and prefixed with the class name.
        assertEquals("[shape.add, shape.name, shape.rows, shape.twice]", names.toString());
        rs = con.getMetaData().getProcedureColumns(null, "%", "shape.twice", "p1");
        // A COLUMN_TYPE of 1 is DatabaseMetaData.procedureColumnIn: p1 is a single in parameter,
        // as the next check shows.
        assertTrue(rs.next() && rs.getString("PROCEDURE_NAME").equals("shape.twice") && rs.getInt("COLUMN_TYPE") == 1);
        assertFalse(rs.next());
    }

    @Test
    void refusals() {
        assertEquals(-41, code("create class Outside as 'COM.RalbeTo.DTSystem.Outside'"));
        assertEquals(-41, code("create class Missing as 'COM.RalbeTo.DTSystem.Missing'"));
        // Storing Shape under another name is refused with its own code.
        assertEquals(-42, code("create class Other as 'COM.RalbeTo.DTSystem.Shape'"));
        assertEquals(-71, code("create class Con as 'x.con'"));
        assertEquals(0, code("create class Shape as 'COM.RalbeTo.DTSystem.Shape'"));
        // An unknown method is reported with the same -41 as an unknown class.
        assertEquals(-41, code("call Shape.nope()"));
        assertNotEquals(0, code("call Shape.file()"));
    }
}

/** Its superclass is outside the default sandbox. */
class Outside extends java.io.ByteArrayOutputStream {
}
