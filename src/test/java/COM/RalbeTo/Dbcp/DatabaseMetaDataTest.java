/*
 * Checks the driver's DatabaseMetaData on a fresh embedded database for each test. The database
 * has dept and emp, with a primary key, a unique column, a foreign key, a default and a two-column
 * index with a descending first column. Most checks join a column's values with rows(), so they
 * also fix the order in which each result set returns its rows. The connection opened in open is
 * closed after each test.
 */
package COM.RalbeTo.Dbcp;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseMetaDataTest {

    @TempDir
    Path dir;

    Connection c;
    DatabaseMetaData md;

    @BeforeEach
    void open() throws Exception {
        String db = dir.resolve("db").toString();
        COM.RalbeTo.tools.Build.main(new String[] { db });
        Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
        // Logging is off, and the adm user is the schema the queries below look in.
        c = DriverManager.getConnection("dbcp:local;log=off;user=adm;database.path=" + db);
        Statement s = c.createStatement();
        s.execute("create table dept (id integer not null primary key, name varchar(20) unique)");
        s.execute("create table emp (eno integer not null, dno integer references dept,"
            + " sal decimal(8,2) default 0, primary key (eno))");
        // The index has two columns, so getIndexInfo gives one empsal row for each.
        s.execute("create index empsal on emp (sal desc, eno)");
        // Commits the definitions before the metadata is read.
        c.commit();
        md = c.getMetaData();
    }

    @AfterEach
    void close() throws Exception {
        c.close();
    }

    /** Column col of every row, joined by ','. */
    static String rows(ResultSet r, String col) throws Exception {
        StringBuilder b = new StringBuilder();
        // The separator is added only between values, so an empty result set gives "".
        while (r.next())
            b.append(b.length() > 0 ? "," : "").append(r.getString(col));
        // The result set is closed here, so callers pass it in fresh.
        r.close();
        return b.toString();
    }

    @Test
    void serverInformation() throws Exception {
        assertEquals("2.60", md.getDatabaseProductVersion());
        assertEquals(60, md.getDatabaseMinorVersion());
        assertEquals("adm", md.getUserName());
        // The keyword list is wrapped in commas so that only a whole keyword matches.
        assertTrue(("," + md.getSQLKeywords() + ",").contains(",references,"));
        assertTrue(md.getStringFunctions().contains("substring"));
        assertTrue(md.getTimeDateFunctions().contains("current_date"));
        assertSame(c, md.getConnection());
    }

    @Test
    void tablesAndColumns() throws Exception {
        assertEquals("dept,emp", rows(md.getTables(null, "adm", "%", null), "TABLE_NAME"));
        // The SYSTEM TABLE type filter and the sysc% pattern leave exactly two tables, across all
        // schemas.
        assertEquals("syscolumnprivileges,syscolumns",
            rows(md.getTables(null, "%", "sysc%", new String[] { "SYSTEM TABLE" }), "TABLE_NAME"));
        assertEquals("", rows(md.getTables(null, "%", "%", new String[] { "VIEW" }), "TABLE_NAME"));
        ResultSet r = md.getColumns(null, "adm", "emp", "%");
        assertTrue(r.next());
        assertEquals("eno", r.getString("COLUMN_NAME"));
        assertEquals(Types.INTEGER, r.getInt("DATA_TYPE"));
        assertEquals(DatabaseMetaData.columnNoNulls, r.getInt("NULLABLE"));
        // Steps over dno, the second column.
        assertTrue(r.next() && r.next());
        assertEquals("sal", r.getString("COLUMN_NAME"));
        // decimal(8,2) is reported as NUMERIC, with size 8 and 2 decimal digits. It is nullable
        // because it has no not null.
        assertEquals(Types.NUMERIC, r.getInt("DATA_TYPE"));
        assertEquals(8, r.getInt("COLUMN_SIZE"));
        assertEquals(2, r.getInt("DECIMAL_DIGITS"));
        assertEquals("YES", r.getString("IS_NULLABLE"));
        assertFalse(r.next());
    }

    @Test
    void keysAndIndexes() throws Exception {
        assertEquals("id", rows(md.getPrimaryKeys(null, "adm", "dept"), "COLUMN_NAME"));
        ResultSet r = md.getImportedKeys(null, "adm", "emp");
        assertTrue(r.next());
        assertEquals("dept", r.getString("PKTABLE_NAME"));
        assertEquals("id", r.getString("PKCOLUMN_NAME"));
        assertEquals("dno", r.getString("FKCOLUMN_NAME"));
        assertEquals(DatabaseMetaData.importedKeyNotDeferrable, r.getInt("DEFERRABILITY"));
        assertFalse(r.next());
        assertEquals("emp", rows(md.getExportedKeys(null, "adm", "dept"), "FKTABLE_NAME"));
        // With unique false, every index is listed. emp gives four rows: the foreign key, the
        // primary key and empsal once per column.
        assertEquals("emp_fk1,emp_pk,empsal,empsal", rows(md.getIndexInfo(null, "adm", "emp", false, false), "INDEX_NAME"));
        r = md.getIndexInfo(null, "adm", "emp", false, false);
        // Stops on the first empsal row, which is for sal, the first index column; it reports D
        // from desc.
        while (r.next() && !r.getString("INDEX_NAME").equals("empsal"))
            ;
        assertTrue(r.getBoolean("NON_UNIQUE"));
        assertEquals("sal D", r.getString("COLUMN_NAME") + " " + r.getString("ASC_OR_DESC"));
        r.close();
        // With unique true, only the indexes from the primary key and the unique name are left.
        assertEquals("dept_pk,dept_uk1", rows(md.getIndexInfo(null, "adm", "dept", true, false), "INDEX_NAME"));
    }

    @Test
    void schemasAndPrivileges() throws Exception {
        assertEquals("adm,definition_schema", rows(md.getSchemas(), "TABLE_SCHEM"));
        assertEquals("definition_schema", rows(md.getSchemas(null, "def%"), "TABLE_SCHEM"));
        ResultSet r = md.getTablePrivileges(null, "definition_schema", "sysusers");
        assertTrue(r.next());
        // The single privilege on sysusers is fixed and cannot be granted on.
        assertEquals("_system public SELECT NO", r.getString("GRANTOR") + " " + r.getString("GRANTEE")
            + " " + r.getString("PRIVILEGE") + " " + r.getString("IS_GRANTABLE"));
        assertFalse(r.next());
        // A single catalog is listed, the connection's own.
        assertEquals(c.getCatalog(), rows(md.getCatalogs(), "TABLE_CAT"));
    }

    @Test
    void fixedRows() throws Exception {
        assertEquals("SYSTEM TABLE,TABLE,VIEW", rows(md.getTableTypes(), "TABLE_TYPE"));
        ResultSet r = md.getTypeInfo();
        int last = Integer.MIN_VALUE;
        String names = "";
        while (r.next()) {
            // Rows must come in ascending DATA_TYPE order. names collects name=code pairs, where 4
            // and 12 are the java.sql.Types codes for INTEGER and VARCHAR.
            assertTrue(r.getInt("DATA_TYPE") >= last);
            last = r.getInt("DATA_TYPE");
            names += r.getString("TYPE_NAME") + "=" + last + ",";
        }
        assertTrue(names.contains("int=4,") && names.contains("character varying=12,"), names);
        assertEquals("", rows(md.getProcedures(null, "%", "%"), "PROCEDURE_NAME"));
    }
}
