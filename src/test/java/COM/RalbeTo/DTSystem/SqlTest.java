/*
 * Runs SQL through the embedded driver URL and checks both results and error codes. Before each
 * test a new database is built in a fresh temporary directory. The test then opens a connection,
 * creates dept and emp with foreign keys, inserts two departments and three employees, and
 * commits. The tests run statements through st. rows turns a query result into one comparable
 * string, and code runs a statement that must fail and returns its vendor error code. Some tests
 * reopen con, and tearDown closes whichever connection is current at the end.
 */
package COM.RalbeTo.DTSystem;

import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.DBSystem.DBException;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SQL over the embedded URL: each statement kind, and the errors the engine reports. */
class SqlTest {
    @TempDir
    File tmp;
    /**
     * Replaced when a test reopens, so tearDown closes the last one opened.
     */
    Connection con;
    Statement st;

    /**
     * Each call opens a new connection to the same database files under tmp as user adm.
     */
    Connection open() throws Exception {
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        return DriverManager.getConnection("dbcp:local;user=adm;database.path=" + new File(tmp, "db"));
    }

    @BeforeEach
    void setUp() throws Exception {
        // Builds a new database before each test; @TempDir gives every test its own directory, so
        // nothing is shared between tests.
        COM.RalbeTo.tools.Build.main(new String[] {new File(tmp, "db").getPath()});
        con = open();
        st = con.createStatement();
        st.executeUpdate("create table dept (id int primary key, name varchar(20) not null)");
        st.executeUpdate("create table emp (id int primary key, name varchar(20), dept int references dept,"
            + " salary numeric(8,2) default 100, hired date)");
        st.executeUpdate("insert into dept values (1, 'Sales'), (2, 'Dev')");
        // salary is not given, so each row takes the default 100; Bob's hired is null.
        st.executeUpdate("insert into emp (id, name, dept, hired) values (10, 'Ann', 1, '2020-01-02'), (11, 'Bob', 2, null),"
            + " (12, 'Cy', 1, '2021-03-04')");
        // Committing here makes this data the state that a later rollback returns to.
        con.commit();
    }

    @AfterEach
    void tearDown() throws Exception {
        if (con != null)
            con.close();
    }

    /**
     * Columns are joined with commas and every row ends with ";". A null column appends "null"
     * because getString returns null, and an empty result gives "".
     */
    String rows(String sql) throws SQLException {
        StringBuilder b = new StringBuilder();
        ResultSet rs = st.executeQuery(sql);
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            for (int i = 1; i <= n; i++)
                b.append(i > 1 ? "," : "").append(rs.getString(i));
            b.append(";");
        }
        rs.close();
        return b.toString();
    }

    /**
     * assertThrows fails the test if the statement succeeds; the caller compares the returned
     * vendor code.
     */
    int code(String sql) {
        SQLException e = assertThrows(SQLException.class, () -> st.execute(sql));
        return e.getErrorCode();
    }

    @Test
    void selectWithWhereOrderAndExpressions() throws Exception {
        // The default salary 100.00 times 2 gives 200.00 at scale 2; descending order puts Cy
        // before Ann.
        assertEquals("Cy,200.00;Ann,200.00;", rows("select name, salary * 2 from emp where dept = 1 order by name desc"));
        // No one was hired in the 2030 range, so only Cy matches, through LIKE.
        assertEquals("12;", rows("select id from emp where name like 'C%' or hired between '2030-01-01' and '2031-01-01'"));
        // Bob is the only employee in dept 2, and his hired is null.
        assertEquals("11;", rows("select id from emp where hired is null and id in (select id from emp where dept = 2)"));
    }

    @Test
    void joinsOfTables() throws Exception {
        assertEquals("Ann,Sales;Bob,Dev;Cy,Sales;", rows("select e.name, d.name from emp e, dept d where e.dept = d.id order by 1"));
        st.executeUpdate("insert into dept values (3, 'Ops')");
        // Ops has no employees, so the left join gives null for e.name; d.id > 1 leaves out Sales.
        assertEquals("Dev,Bob;Ops,null;", rows("select d.name, e.name from dept d left join emp e on e.dept = d.id where d.id > 1 order by d.name"));
    }

    @Test
    void functions() throws Exception {
        // For Ann: length 3, n at 1-based position 2, the first two letters upper-cased, trim
        // removes both spaces, year 2020, and the session user adm.
        assertEquals("3,ann,AN,2,x,2020,adm;", rows("select character_length(name), lower(name), upper(substring(name from 1 for 2)),"
            + " position('n' in name), trim(' x '), extract(year from hired), user from emp where id = 10"));
        assertEquals("-1;", rows("select coalesce(hired, -1) from emp where id = 11"));
    }

    @Test
    void updateAndDelete() throws Exception {
        // Ann and Cy are in dept 1, so two rows change and salary goes from 100 to 101.00.
        assertEquals(2, st.executeUpdate("update emp set salary = salary + 1, name = upper(name) where dept = 1"));
        assertEquals(1, st.executeUpdate("delete from emp where id = 11"));
        assertEquals("10,ANN,101.00;12,CY,101.00;", rows("select id, name, salary from emp order by id"));
    }

    @Test
    void insertSelectAndIndexes() throws Exception {
        st.executeUpdate("create table arch (id int, name varchar(20))");
        assertEquals(3, st.executeUpdate("insert into arch select id, name from emp"));
        st.executeUpdate("create unique index arch_name on arch (name desc)");
        // Ann was copied into arch, so the unique index refuses a second Ann.
        assertEquals(DBException.DBDUPLICATE, code("insert into arch values (1, 'Ann')"));
        st.executeUpdate("drop index arch_name");
        // With the index dropped, arch has no key and the duplicate name is accepted.
        st.executeUpdate("insert into arch values (1, 'Ann')");
        st.executeUpdate("create table pair (a varchar(5), b int, primary key (a, b))");
        st.executeUpdate("insert into pair values ('x', 1), ('x', 2), ('y', 1)");
        // Both key columns are given, in the reverse of their key order.
        assertEquals("x,2;", rows("select a, b from pair where b = 2 and a = 'x'"));
        st.executeUpdate("drop table arch");
        assertEquals(DTSystem.NOT_FOUND, code("select * from arch"));
    }

    @Test
    void rollbackUndoesAndCommitKeeps() throws Exception {
        st.executeUpdate("insert into emp (id, name, dept) values (13, 'Dee', 2)");
        st.executeUpdate("update emp set name = 'X' where id = 10");
        st.executeUpdate("delete from emp where id = 12");
        // The rollback undoes the insert of 13, the rename of 10 and the delete of 12.
        con.rollback();
        assertEquals("10,Ann;11,Bob;12,Cy;", rows("select id, name from emp order by id"));
        st.executeUpdate("delete from emp where id = 12");
        st.execute("commit");
        st.executeUpdate("insert into emp (id) values (14)");
        // commit and rollback are sent as SQL text here, not through the Connection methods.
        st.execute("rollback");
        con.close();
        con = open();
        st = con.createStatement();
        // After reopening, 12 stays deleted because of the commit, and 14 is gone because of the
        // rollback.
        assertEquals("10;11;", rows("select id from emp order by id"));
    }

    @Test
    void foreignKeyRules() throws Exception {
        st.executeUpdate("create table task (id int, emp int references emp on delete cascade)");
        st.executeUpdate("create table desk (id int, emp int references emp (id) on delete set null)");
        st.executeUpdate("insert into task values (1, 10), (2, 11)");
        st.executeUpdate("insert into desk values (5, 10)");
        // Deleting employee 10 removes task 1 (cascade) and sets desk 5's emp to null (set null).
        st.executeUpdate("delete from emp where id = 10");
        assertEquals("2;", rows("select id from task"));
        assertEquals("5,null;", rows("select id, emp from desk"));
        // task 2 still refers to employee 11, so changing that id is refused.
        assertEquals(DBException.DBRESTRICTED, code("update emp set id = 99 where id = 11"));
    }

    @Test
    void syntaxErrorHasItsPosition() {
        SQLException e = assertThrows(SQLException.class, () -> st.execute("select name from emp where"));
        // "select name from emp where" is 26 characters, so the error is placed just past its end,
        // at column 27.
        assertTrue(e.getMessage().contains("line 1, column 27"), e.getMessage());
    }

    @Test
    void errorsOfTheCatalogAndTheKeys() {
        assertEquals(DTSystem.NOT_FOUND, code("select * from nosuch"));
        assertEquals(DTSystem.NO_COLUMN, code("select nosuch from emp"));
        assertEquals(DTSystem.EXISTS, code("create table emp (a int)"));
        assertEquals(DBException.DBDUPLICATE, code("insert into emp (id) values (10)"));
        // name is declared not null and is left out here.
        assertEquals(DBException.DBNOTNULL, code("insert into dept (id) values (9)"));
        // No dept 7 exists for the foreign key.
        assertEquals(DBException.DBRESTRICTED, code("insert into emp (id, dept) values (20, 7)"));
        // Ann and Cy refer to dept 1.
        assertEquals(DBException.DBRESTRICTED, code("delete from dept where id = 1"));
        // emp still references dept, so the table cannot be dropped.
        assertEquals(DBException.DBRESTRICTED, code("drop table dept"));
    }

    /** The columns of a primary key, its own or the table's, refuse NULL and metadata says so. */
    @Test
    void primaryKeyColumnsRefuseNull() throws Exception {
        st.executeUpdate("create table pk2 (a int, b int, primary key (a, b))");
        // id is left out and is dept's own primary key, so it would be null.
        assertEquals(DBException.DBNOTNULL, code("insert into dept (name) values ('Ops')"));
        // b is never declared not null, but as part of the table's primary key it still refuses
        // null.
        assertEquals(DBException.DBNOTNULL, code("insert into pk2 values (1, null)"));
        // Metadata for column id of adm.dept must report it as not nullable.
        ResultSet rs = con.getMetaData().getColumns(null, "adm", "dept", "id");
        assertTrue(rs.next());
        assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
    }

    /** An update refused by a duplicate key, in the first index or a later one, leaves the row and its keys as they were
     *  (on disk and in memory). */
    @Test
    void updateRefusedByADuplicateKeyLeavesTheRow() throws Exception {
        // A second unique key on name, so a refusal can come from a later index as well as the
        // primary key.
        st.executeUpdate("create unique index emp_name on emp (name)");
        con.commit();
        // The same checks run first in the default mode and then with mode=memory, each on a new
        // connection.
        for (String mode : new String[] {"", ";mode=memory"}) {
            con.close();
            con = DriverManager.getConnection("dbcp:local;user=adm;database.path=" + new File(tmp, "db") + mode);
            st = con.createStatement();
            // Id 11 already exists, so the primary key refuses the update.
            assertEquals(DBException.DBDUPLICATE, code("update emp set id = 11 where id = 10"));
            // Id 20 is free, but Bob is taken in the name index, so the update fails after the new
            // id could already have been keyed.
            assertEquals(DBException.DBDUPLICATE, code("update emp set id = 20, name = 'Bob' where id = 10"));
            assertEquals("10,Ann;11,Bob;12,Cy;", rows("select id, name from emp"));
            assertEquals("10,Ann;", rows("select id, name from emp where id = 10"));
            assertEquals("", rows("select id from emp where id = 20"));
            // Lookups by id and by name still find Ann, so both indexes kept their old entries and
            // no key for 20 remains.
            assertEquals("10;", rows("select id from emp where name = 'Ann'"));
            assertEquals(1, st.executeUpdate("delete from emp where id = 10"));
            // The delete proves the row is still whole; the rollback restores it for the next
            // mode.
            con.rollback();
        }
    }
}
