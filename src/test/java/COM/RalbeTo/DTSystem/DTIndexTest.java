package COM.RalbeTo.DTSystem;

import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.ValueDescr;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DTIndex plans joins and ORDER BY through indexes; the plan is traced on DTSystem.debug. */
class DTIndexTest {
    @TempDir
    File tmp;
    DTSystem sys;

    /** Opens an embedded connection to a new database; sys is its session's DTSystem. */
    Connection open() throws Exception {
        COM.RalbeTo.tools.Build.main(new String[] {new File(tmp, "db").getPath()});
        IdentityHashMap<DBSession, Boolean> old = new IdentityHashMap<>();
        for (DBSession s = DBSession.base; s != null; s = s.chain)
            old.put(s, true);
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        Connection con = DriverManager.getConnection("dbcp:local;user=adm;database.path=" + new File(tmp, "db"));
        for (DBSession s = DBSession.base; s != null; s = s.chain)
            if (!old.containsKey(s) && s.catalog instanceof DTSystem)
                sys = (DTSystem)s.catalog;
        return con;
    }

    @Test
    void joinProbesAnIndexAndOrderByReadsOne() throws Exception {
        try (Connection con = open()) {
            StringWriter plan = new StringWriter();
            sys.debug = new PrintWriter(plan, true);
            Statement st = con.createStatement();
            st.executeUpdate("create table dept (id int primary key, name varchar(20))");
            st.executeUpdate("create table emp (id int primary key, name varchar(20), dept int references dept)");
            st.executeUpdate("create index en on emp (name)");
            st.executeUpdate("insert into dept values (2, 'Dev'), (1, 'Sales'), (3, 'Ops')");
            st.executeUpdate("insert into emp values (12, 'Cy', 1), (10, 'Bob', 2), (11, 'Al', 3), (13, 'Ann', 1)");
            assertEquals("Al,Ops;Ann,Sales;Bob,Dev;Cy,Sales;", rows(st, "select e.name, d.name from dept d, emp e where d.id = e.dept order by e.name"));
            assertTrue(before(plan, "plan firstsql.adm.emp index en(0) ordered", "plan firstsql.adm.dept index dept_pk(1)"), plan.toString());
            // No index gives a descending order: the rows are sorted.
            plan.getBuffer().setLength(0);
            assertEquals("Cy,Sales;Bob,Dev;Ann,Sales;Al,Ops;", rows(st, "select e.name, d.name from emp e join dept d on d.id = e.dept order by e.name desc"));
            assertFalse(plan.toString().contains("ordered"), plan.toString());
            // A self join: the outer side in index order with its own filter, the inner side probed.
            plan.getBuffer().setLength(0);
            assertEquals("Al;Ann;", rows(st, "select a.name from emp a, emp b where a.name = b.name and b.id <> 10 and a.name like 'A%' order by 1"));
            assertTrue(before(plan, "plan firstsql.adm.emp index en(0) filtered ordered", "plan firstsql.adm.emp index en(1)"), plan.toString());
        }
    }

    /** Whether the plan traces table a and then table b. */
    static boolean before(StringWriter plan, String a, String b) {
        int i = plan.toString().indexOf(a);
        return i >= 0 && plan.toString().indexOf(b, i) > i;
    }

    static String rows(Statement st, String sql) throws Exception {
        StringBuilder b = new StringBuilder();
        try (ResultSet rs = st.executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                for (int i = 1; i <= n; i++)
                    b.append(i > 1 ? "," : "").append(rs.getString(i));
                b.append(";");
            }
        }
        return b.toString();
    }

    /** An inclusive bound with the column on the right (5 <= a) is a lower bound: with a <= 9 at the same key position
     *  both bounds are kept, the lower first, and a second upper bound (a <= 8) is not taken. */
    @Test
    void inclusiveBoundWithTheColumnOnTheRightIsReversed() throws Exception {
        try (Connection con = open()) {
            Edge a = new Edge(5, null);
            KeyEdge lower = new KeyEdge(new Node("le", new Edge[] {new Edge(new ValueDescr((byte)19, Long.valueOf(5))), a}), 3, 0, 1, true);
            KeyEdge upper = new KeyEdge(new Node("le", new Edge[] {a, new Edge(new ValueDescr((byte)19, Long.valueOf(9)))}), 3, 0, 0, true);
            KeyEdge upper2 = new KeyEdge(new Node("le", new Edge[] {a, new Edge(new ValueDescr((byte)19, Long.valueOf(8)))}), 3, 0, 0, true);
            Vector<Object> keys = new Vector<>(List.of(new Vector<>(List.of(lower, upper, upper2))));
            KeyNode key = new KeyNode("k", null, 0, keys, 0, 0);
            assertTrue(DTIndex.parseIndex(sys, new DTTable(), new Vector[1], new Vector<>(List.of(key))));
            assertEquals(List.of(lower, upper), key.keys.elementAt(0));
        }
    }
}
