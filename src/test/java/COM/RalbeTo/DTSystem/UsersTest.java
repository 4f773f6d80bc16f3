/*
 * Checks users, schemas, views and privileges through the embedded URL, each call on its own
 * connection as some user. Before each test a fresh database is built, and adm creates user u with
 * password pw and table t holding one row (1, 2). run opens a connection, runs its statements in
 * order, collects the rows of each query and commits. code returns the vendor error code of a run
 * that must fail, including a failure to connect. Several checks test refusals by their numeric
 * codes.
 */
package COM.RalbeTo.DTSystem;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Users, schemas, views and privileges over the embedded URL, and the refusals they bring. */
class UsersTest {
    @TempDir
    File tmp;

    /**
     * The user and password go through DriverManager, not the URL.
     */
    Connection open(String user, String pwd) throws Exception {
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        return DriverManager.getConnection("dbcp:local;database.path=" + new File(tmp, "db"), user, pwd);
    }

    /** Runs the statements as the user; the text of the rows of the last one when it is a query. */
    String run(String user, String pwd, String... sql) throws Exception {
        // The connection closes even on failure; a statement that throws skips the commit.
        try (Connection c = open(user, pwd)) {
            Statement st = c.createStatement();
            StringBuilder b = new StringBuilder();
            for (String s : sql) {
                // execute returns false for an update count, so only result sets are read.
                if (!st.execute(s))
                    continue;
                ResultSet rs = st.getResultSet();
                // Rows of every query in the list are appended, each column followed by "," and
                // each row by ";".
                while (rs.next())
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                        b.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "," : ";");
            }
            c.commit();
            return b.toString();
        }
    }

    int code(String user, String pwd, String sql) {
        // Any SQLException from run counts, including one thrown while opening the connection.
        return assertThrows(SQLException.class, () -> run(user, pwd, sql)).getErrorCode();
    }

    @BeforeEach
    void setUp() throws Exception {
        COM.RalbeTo.tools.Build.main(new String[] {new File(tmp, "db").getPath()});
        run("adm", "", "create user u password 'pw'", "create table t (a int, b int)", "insert into t values (1, 2)");
    }

    @Test
    void usersConnectWithTheirPassword() throws Exception {
        assertEquals("", run("u", "pw", "create table mine (x int)"));
        // A wrong password is refused with 135, and after the change the old password is too.
        assertEquals(135, assertThrows(SQLException.class, () -> open("u", "bad")).getErrorCode());
        run("adm", "", "alter user u password 'new'");
        assertEquals(135, assertThrows(SQLException.class, () -> open("u", "pw")).getErrorCode());
        open("u", "new").close();
        // After u created mine, a plain drop user is refused with 16, while the cascade form below
        // succeeds.
        assertEquals(16, code("adm", "", "drop user u"));
        run("adm", "", "drop user u cascade");
        // A dropped user cannot connect and gets 134.
        assertEquals(134, assertThrows(SQLException.class, () -> open("u", "new")).getErrorCode());
    }

    @Test
    void viewsFollowTheirTablesAndSurviveReopen() throws Exception {
        run("adm", "", "create schema s", "create table s.d (id int primary key, name varchar(9))",
            "create table s.e (name varchar(9), d int references s.d)", "insert into s.d values (1, 'x'), (2, 'y')",
            "insert into s.e values ('ann', 1), ('bob', 2)",
            "create view s.v (who, dep) as select e.name, d.name from e, d where e.d = d.id and d.id < 3");
        assertEquals("ann,x;bob,y;", run("adm", "", "select * from s.v order by who"));
        // The view shows cy, inserted after the view was made.
        assertEquals("cy;", run("adm", "", "insert into s.e values ('cy', 2)", "select who from s.v where dep = 'y' and who > 'bob'"));
        // Inserting into the view is refused with -47.
        assertEquals(-47, code("adm", "", "insert into s.v values ('dee', 'x')"));
        // Department z has no employee, so the left join gives null for who.
        assertEquals("x,ann;y,bob;y,cy;z,null;", run("adm", "", "insert into s.d values (3, 'z')",
            "select d.name, v.who from s.d d left join s.v v on v.dep = d.name order by 1, 2"));
        run("adm", "", "drop view s.v");
        // Selecting from the dropped view gives -41.
        assertEquals(-41, code("adm", "", "select * from s.v"));
    }

    @Test
    void grantLetsAUserReadAndRevokeStopsIt() throws Exception {
        assertEquals(106, code("u", "pw", "select * from adm.t"));
        run("adm", "", "grant select, update (a) on t to u");
        // The column grant lets u set a, and the select grant lets u read b where a = 5, giving 2.
        assertEquals("2;", run("u", "pw", "update adm.t set a = 5", "select b from adm.t where a = 5"));
        assertEquals(106, code("u", "pw", "update adm.t set b = 5"));
        // Neither updating b nor deleting was granted.
        assertEquals(106, code("u", "pw", "delete from adm.t"));
        run("adm", "", "revoke select on t from u");
        assertEquals(106, code("u", "pw", "select * from adm.t"));
        run("adm", "", "create view w as select a from t", "grant select on w to public");
        // Select on the view granted to public lets u read a through w, though select on t was
        // revoked.
        assertEquals("5;", run("u", "pw", "select * from adm.w"));
    }

    @Test
    void droppedSchemaTakesItsObjects() throws Exception {
        run("adm", "", "create schema s", "create table s.p (id int primary key)", "create table s.c (p int references s.p)",
            "create view s.v as select id from p", "grant select on s.p to u");
        // The schema still holds objects, so a plain drop is refused with 16.
        assertEquals(16, code("adm", "", "drop schema s"));
        run("adm", "", "drop schema s cascade");
        // The catalog lists no tables of s after the cascade, and the next query shows no
        // privileges on them either.
        assertEquals("", run("adm", "", "select table_name from definition_schema.systables where table_schema = 's'"));
        assertEquals("", run("adm", "", "select grantee from definition_schema.systableprivileges where table_schema = 's'"));
        assertEquals(-41, code("adm", "", "drop schema s"));
    }

    @Test
    void aUserWithoutPrivilegeIsRefused() throws Exception {
        // u lacks the privilege for each of these statements, and every one is refused with 106.
        assertEquals(106, code("u", "pw", "create user v password 'x'"));
        assertEquals(106, code("u", "pw", "create table adm.x (a int)"));
        assertEquals(106, code("u", "pw", "create view v as select a from adm.t"));
        assertEquals(106, code("u", "pw", "grant select on adm.t to u"));
        // u already exists, so creating it again gives -43.
        assertEquals(-43, code("adm", "", "create user u"));
    }
}
