/*
 * Wraps another statement and reshapes each row it fetches into the column layout that a JDBC
 * metadata call of its kind returns. The constructor turns a layout string into column names and
 * wire type codes. fetch pulls source rows and copies them into arrays as wide as the layout. map
 * then rewrites the values for the kind or rejects the row, and each kept value is wrapped as a
 * LocalValue of its column's type. describe reports the same names and types.
 */
package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.KeyedAccess;

import java.sql.DatabaseMetaData;
import java.sql.Types;

/**
 * The rows of a metadata statement as JDBC lays them out: catalog values turned into JDBC codes
 * and names, rows the call leaves out skipped, and the columns described by their JDBC names.
 */
class MetaRows extends SubStatement {

    protected int kind;
    /**
     * Raw client arguments; an entry that is null or past the end counts as absent, and its filter
     * passes every row.
     */
    protected String[] args;
    protected String[] names;
    protected int[] types;
    /**
     * Previous schema name returned; only the SCHEMAS case uses it, across fetch calls.
     */
    protected Object last = null;

    public MetaRows(ServerStatement stmt, MetaTypes metaTypes, int kind, String layout, String[] args) {
        super(stmt, metaTypes);
        this.kind = kind;
        this.args = args;
        java.util.StringTokenizer t = new java.util.StringTokenizer(layout);
        names = new String[t.countTokens()];
        types = new int[names.length];
        for (int i = 0; i < names.length; ++i) {
            String s = t.nextToken();
            int c = s.indexOf(':');
            names[i] = (c < 0 ? s : s.substring(0, c));
            // A token without ':' counts as varchar; "DATA_TYPE:i" gives name DATA_TYPE and code
            // 112, and any letter other than v, s or i (b in the layouts) gives 0.
            char k = (c < 0 ? 'v' : s.charAt(c + 1));
            types[i] = (k == 'v' ? 32 : k == 's' ? 96 : k == 'i' ? 112 : 0);
        }
    }

    public Object[] describe() {
        int n = names.length;
        int[] flags = new int[n];
        // Every column gets flag 1; the other per-column arrays stay zero or null.
        java.util.Arrays.fill(flags, 1);
        return new Object[] { types.clone(), new int[n], flags, new int[n], new int[n], new String[n], names };
    }

    public ServerValue[] fetch() throws ServerException {
        // Keeps reading until map accepts a row, so rejected rows never reach the caller; null
        // once the wrapped statement runs out.
        for (ServerValue[] r; (r = statement.fetch()) != null; ) {
            Object[] x = new Object[names.length];
            // A shorter source row leaves trailing slots null for map to fill, and values past the
            // layout width are dropped.
            for (int i = 0; i < r.length && i < x.length; ++i) {
                x[i] = (r[i] != null ? r[i].getData() : null);
            }
            if (map(x, r.length)) {
                ServerValue[] row = new ServerValue[x.length];
                for (int i = 0; i < x.length; ++i) {
                    row[i] = new LocalValue((byte) types[i], x[i]);
                }
                return row;
            }
        }
        return null;
    }

    /**
     * Null counts as 0; a non-Number value throws ClassCastException.
     */
    protected static int num(Object o) {
        return o != null ? ((Number) o).intValue() : 0;
    }

    protected boolean arg(int i) {
        return i < args.length && args[i] != null;
    }

    protected boolean like(Object s, int i) {
        return !arg(i) || DBSystem.like((String) s, 0, args[i], 0, '\\');
    }

    /**
     * A foreign key's rule for update (mode) or delete (mode >> 3) as DatabaseMetaData codes it.
     */
    protected static Integer rule(int mode) {
        // Only the bits under UMASK count; callers shift by 3 to reach the delete rule, and any
        // other masked value gives importedKeyNoAction.
        switch (mode & KeyedAccess.UMASK) {
        case KeyedAccess.UCASCADE: return new Integer(DatabaseMetaData.importedKeyCascade);
        case KeyedAccess.URESTRICT: return new Integer(DatabaseMetaData.importedKeyRestrict);
        case KeyedAccess.UMARK: return new Integer(DatabaseMetaData.importedKeySetNull);
        case KeyedAccess.UDEFAULT: return new Integer(DatabaseMetaData.importedKeySetDefault);
        default: return new Integer(DatabaseMetaData.importedKeyNoAction);
        }
    }

    /**
     * Fills x, the row read (len values), as the kind's JDBC row.
     * @return false for a row the call leaves out
     */
    protected boolean map(Object[] x, int len) {
        int jt;
        switch (kind) {
        case MetaServer.TABLES:
            // Catalog table_type 1 is a base table, SYSTEM TABLE in schema definition_schema; any
            // other value is VIEW.
            x[3] = (num(x[3]) != 1 ? "VIEW" : "definition_schema".equals(x[1]) ? "SYSTEM TABLE" : "TABLE");
            // args[3] is a comma list matched whole after uppercasing: "table,view" gives
            // ",TABLE,VIEW,", which holds ",TABLE," but not ",SYSTEM TABLE,".
            return !arg(3) || ("," + args[3] + ",").toUpperCase().indexOf("," + x[3] + ",") >= 0;
        case MetaServer.COLUMNS:
            jt = MetaServer.jdbcType((String) x[4]);
            // Default and ordinal are saved first because slots 8 and 9 are overwritten while the
            // ten query values spread over the JDBC columns.
            Object def = x[8], ord = x[9];
            int size = MetaServer.size(jt, num(x[5])), scale = num(x[6]);
            boolean nullable = num(x[7]) != 0;
            x[5] = x[4];
            x[4] = new Integer(jt);
            x[6] = new Integer(size);
            x[7] = null;
            x[8] = new Integer(scale);
            x[9] = new Integer(10);
            x[10] = new Integer(nullable ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls);
            x[12] = def;
            x[15] = (jt == Types.CHAR || jt == Types.VARCHAR ? new Integer(size) : null);
            x[16] = ord;
            x[17] = (nullable ? "YES" : "NO");
            x[22] = x[23] = "NO";
            return true;
        case MetaServer.IMPORTED_KEYS:
        case MetaServer.EXPORTED_KEYS:
        case MetaServer.CROSS_REFERENCE:
            int mode = num(x[9]);
            // Index names shift right from the highest slot down, so x[11] is copied before it is
            // overwritten.
            x[12] = x[11];
            x[11] = x[10];
            x[9] = rule(mode);
            x[10] = rule(mode >> 3);
            // Not deferrable unless ADEFERRABLE is set; then initially deferred if ADEFERRED is
            // set, else initially immediate.
            x[13] = new Integer((mode & KeyedAccess.ADEFERRABLE) == 0 ? DatabaseMetaData.importedKeyNotDeferrable
                : (mode & KeyedAccess.ADEFERRED) != 0 ? DatabaseMetaData.importedKeyInitiallyDeferred
                : DatabaseMetaData.importedKeyInitiallyImmediate);
            return true;
        case MetaServer.INDEX_INFO:
            // Ordinal and key name move one slot right so TYPE can take slot 6.
            Object pos = x[6], key = x[7];
            boolean asc = num(x[8]) != 0;
            x[3] = Boolean.valueOf((num(x[3]) & KeyedAccess.UNIQUE) == 0);
            x[6] = new Integer(DatabaseMetaData.tableIndexOther);
            x[7] = pos;
            x[8] = key;
            x[9] = (asc ? "A" : "D");
            // Any non-null fourth argument, whatever its text, keeps only rows of unique indexes.
            return !arg(3) || !((Boolean) x[3]).booleanValue();
        case MetaServer.TABLE_PRIVILEGES:
        case MetaServer.COLUMN_PRIVILEGES:
            // Slot of PRIVILEGE, with IS_GRANTABLE after it; column rows have COLUMN_NAME first,
            // so one slot later.
            int p = (kind == MetaServer.TABLE_PRIVILEGES ? 5 : 6);
            x[p] = ((String) x[p]).toUpperCase();
            x[p + 1] = (num(x[p + 1]) != 0 ? "YES" : "NO");
            return true;
        case MetaServer.SCHEMAS:
            // A one-value source row lacks a catalog, so the connection's own catalog name fills
            // it.
            if (len < 2) { x[1] = connect.getDatabaseName(ServerConnect.DATABASE_CATALOG_NAME); }
            // Rows arrive ordered by schema, so comparing with the previous one drops repeats;
            // args[1] filters schema names here.
            if (x[0] == null || x[0].equals(last) || !like(x[0], 1)) { return false; }
            last = x[0];
            return true;
        case MetaServer.PROCEDURES:
            x[8] = x[6];
            return true;
        case MetaServer.PROCEDURE_COLUMNS:
            return like(x[3], 3);
        case MetaServer.BEST_ROW:
            // Values move from the highest slot down, so each is read before being overwritten;
            // the size uses the precision in x[2] before it becomes the type code.
            jt = MetaServer.jdbcType((String) x[1]);
            x[4] = new Integer(MetaServer.size(jt, num(x[2])));
            x[6] = x[3];
            x[3] = x[1];
            x[2] = new Integer(jt);
            x[1] = x[0];
            x[0] = new Integer(java.sql.DatabaseMetaData.bestRowSession);
            x[7] = new Integer(java.sql.DatabaseMetaData.bestRowNotPseudo);
            return true;
        case MetaServer.UDTS:
            x[4] = new Integer(java.sql.Types.JAVA_OBJECT);
            // args[3] is a comma list of type codes; it must hold the JAVA_OBJECT code for the row
            // to stay.
            return !arg(3) || ("," + args[3] + ",").indexOf("," + x[4] + ",") >= 0;
        default:
            return true;
        }
    }
}
