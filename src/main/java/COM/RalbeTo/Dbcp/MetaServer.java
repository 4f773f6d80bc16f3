/*
 * Builds the statement that answers each JDBC DatabaseMetaData call, chosen by a kind number.
 * prepare binds the client's patterns into the kind's catalog query or, for kinds without a query,
 * takes fixed rows from rows. It then wraps the statement in MetaRows with the kind's layout, plus
 * kind-specific wrappers, so every result comes out in JDBC's columns. jdbcType and size turn
 * engine type names and precisions into JDBC codes and column sizes, for rows here and for
 * MetaRows. SQL and LAYOUT are both indexed by the kind numbers.
 */
package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.DBDescr;
import COM.RalbeTo.DBSystem.Value;
import COM.RalbeTo.DTSystem.TypeDescr;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds the statements that answer DatabaseMetaData (SqlServer op 26): queries over the system
 * catalog (schema definition_schema) with the patterns as parameters, the filters over them and
 * the fixed-row statements. Every statement it gives describes its columns as JDBC names them.
 */
public class MetaServer {

    /**
     * Each kind number indexes LAYOUT and SQL, so the constants' order must match the order of
     * both arrays.
     */
    public static final int TABLES = 0, COLUMNS = 1, PRIMARY_KEYS = 2, IMPORTED_KEYS = 3,
        EXPORTED_KEYS = 4, CROSS_REFERENCE = 5, INDEX_INFO = 6, TABLE_PRIVILEGES = 7,
        COLUMN_PRIVILEGES = 8, SCHEMAS = 9, CATALOGS = 10, TABLE_TYPES = 11, TYPE_INFO = 12,
        PROCEDURES = 13, PROCEDURE_COLUMNS = 14, BEST_ROW = 15, UDTS = 16, VERSION_COLUMNS = 17,
        SUPER_TYPES = 18, SUPER_TABLES = 19, ATTRIBUTES = 20, CLIENT_INFO = 21, FUNCTIONS = 22,
        FUNCTION_COLUMNS = 23, PSEUDO_COLUMNS = 24;

    /**
     * The columns of each kind, "NAME:t" with t v varchar, s smallint, i int, b boolean.
     */
    protected static final String[] LAYOUT = {
        "TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION",
        "TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:i TYPE_NAME COLUMN_SIZE:i BUFFER_LENGTH:i DECIMAL_DIGITS:i NUM_PREC_RADIX:i NULLABLE:i REMARKS COLUMN_DEF SQL_DATA_TYPE:i SQL_DATETIME_SUB:i CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:s IS_AUTOINCREMENT IS_GENERATEDCOLUMN",
        "TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ:s PK_NAME",
        null, null,
        "PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM FKTABLE_NAME FKCOLUMN_NAME KEY_SEQ:s UPDATE_RULE:s DELETE_RULE:s FK_NAME PK_NAME DEFERRABILITY:s",
        "TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE:b INDEX_QUALIFIER INDEX_NAME TYPE:s ORDINAL_POSITION:s COLUMN_NAME ASC_OR_DESC CARDINALITY:i PAGES:i FILTER_CONDITION",
        "TABLE_CAT TABLE_SCHEM TABLE_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE",
        "TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE",
        "TABLE_SCHEM TABLE_CATALOG",
        "TABLE_CAT",
        "TABLE_TYPE",
        "TYPE_NAME DATA_TYPE:i PRECISION:i LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE:s CASE_SENSITIVE:b SEARCHABLE:s UNSIGNED_ATTRIBUTE:b FIXED_PREC_SCALE:b AUTO_INCREMENT:b LOCAL_TYPE_NAME MINIMUM_SCALE:s MAXIMUM_SCALE:s SQL_DATA_TYPE:i SQL_DATETIME_SUB:i NUM_PREC_RADIX:i",
        "PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME RESERVED1 RESERVED2 RESERVED3 REMARKS PROCEDURE_TYPE:s SPECIFIC_NAME",
        "PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE:s DATA_TYPE:i TYPE_NAME PRECISION:i LENGTH:i SCALE:s RADIX:s NULLABLE:s REMARKS",
        "SCOPE:s COLUMN_NAME DATA_TYPE:i TYPE_NAME COLUMN_SIZE:i BUFFER_LENGTH:i DECIMAL_DIGITS:s PSEUDO_COLUMN:s",
        "TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE:i REMARKS BASE_TYPE:s",
        "SCOPE:s COLUMN_NAME DATA_TYPE:i TYPE_NAME COLUMN_SIZE:i BUFFER_LENGTH:i DECIMAL_DIGITS:s PSEUDO_COLUMN:s",
        "TYPE_CAT TYPE_SCHEM TYPE_NAME SUPERTYPE_CAT SUPERTYPE_SCHEM SUPERTYPE_NAME",
        "TABLE_CAT TABLE_SCHEM TABLE_NAME SUPERTABLE_NAME",
        "TYPE_CAT TYPE_SCHEM TYPE_NAME ATTR_NAME DATA_TYPE:i ATTR_TYPE_NAME ATTR_SIZE:i DECIMAL_DIGITS:i NUM_PREC_RADIX:i NULLABLE:i REMARKS ATTR_DEF SQL_DATA_TYPE:i SQL_DATETIME_SUB:i CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:s",
        "NAME MAX_LEN:i DEFAULT_VALUE DESCRIPTION",
        "FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME REMARKS FUNCTION_TYPE:s SPECIFIC_NAME",
        "FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME COLUMN_NAME COLUMN_TYPE:s DATA_TYPE:i TYPE_NAME PRECISION:i LENGTH:i SCALE:s RADIX:s NULLABLE:s REMARKS CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE SPECIFIC_NAME",
        "TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:i COLUMN_SIZE:i DECIMAL_DIGITS:i NUM_PREC_RADIX:i COLUMN_USAGE REMARKS CHAR_OCTET_LENGTH:i IS_NULLABLE"
    };

    /**
     * DS starts with a space and ends with a dot, so it goes right after "from" or a comma and
     * before a table name.
     */
    protected static final String DS = " definition_schema.";
    /**
     * Pairs each foreign key index (index_type 4) with the index it names through its parent_*
     * columns and matches their key columns by ordinal_position. The twelve columns are the parent
     * table and key column, the child table and key column, the ordinal, the child's index_mode
     * and both index names. Queries append further "and" conditions.
     */
    protected static final String KEYS = "select p.table_catalog, p.table_schema, p.table_name, pk.key_name,"
        + " f.table_catalog, f.table_schema, f.table_name, fk.key_name, fk.ordinal_position, f.index_mode,"
        + " f.index_name, p.index_name from" + DS + "sysindexes f," + DS + "sysindkeys fk," + DS
        + "sysindexes p," + DS + "sysindkeys pk where f.index_type = 4 and f.parent_catalog = p.index_catalog"
        + " and f.parent_schema = p.index_schema and f.parent_name = p.index_name and fk.index_catalog ="
        + " f.index_catalog and fk.index_schema = f.index_schema and fk.index_name = f.index_name and"
        + " pk.index_catalog = p.index_catalog and pk.index_schema = p.index_schema and pk.index_name ="
        + " p.index_name and pk.ordinal_position = fk.ordinal_position";
    /**
     * From/where tail joining each index with its key columns, filtered by catalog, schema and
     * table patterns; queries prefix a select list and may append conditions.
     */
    protected static final String PK = " from" + DS + "sysindexes i," + DS + "sysindkeys k where"
        + " i.table_catalog like ? and i.table_schema like ? and i.table_name like ? and k.index_catalog ="
        + " i.index_catalog and k.index_schema = i.index_schema and k.index_name = i.index_name";

    /**
     * The queries of the kinds that read the catalog; each ? is a pattern (or a name) in the order
     * the client sends them.
     */
    protected static final String[] SQL = {
        "select table_catalog, table_schema, table_name, table_type from" + DS + "systables where"
            + " table_catalog like ? and table_schema like ? and table_name like ? order by table_type,"
            + " table_schema, table_name",
        "select c.table_catalog, c.table_schema, c.table_name, c.column_name, d.data_type, d.data_precision,"
            + " d.data_scale, c.is_nullable, c.column_default, c.ordinal_position from" + DS + "syscolumns c,"
            + DS + "sysdatatypes d where c.table_catalog like ? and c.table_schema like ? and c.table_name"
            + " like ? and c.column_name like ? and d.table_or_domain_catalog = c.table_catalog and"
            + " d.table_or_domain_schema = c.table_schema and d.table_or_domain_name = c.table_name and"
            + " d.column_name = c.column_name order by c.table_schema, c.table_name, c.ordinal_position",
        "select i.table_catalog, i.table_schema, i.table_name, k.key_name, k.ordinal_position, i.index_name"
            + PK + " and i.index_type = 1 order by k.key_name",
        KEYS + " and f.table_catalog like ? and f.table_schema like ? and f.table_name like ? order by"
            + " p.table_catalog, p.table_schema, p.table_name, fk.ordinal_position",
        KEYS + " and p.table_catalog like ? and p.table_schema like ? and p.table_name like ? order by"
            + " f.table_catalog, f.table_schema, f.table_name, fk.ordinal_position",
        KEYS + " and p.table_catalog like ? and p.table_schema like ? and p.table_name like ? and"
            + " f.table_catalog like ? and f.table_schema like ? and f.table_name like ? order by"
            + " f.table_catalog, f.table_schema, f.table_name, fk.ordinal_position",
        "select i.table_catalog, i.table_schema, i.table_name, i.index_mode, i.index_schema, i.index_name,"
            + " k.ordinal_position, k.key_name, k.key_flag" + PK + " order by i.index_name, k.ordinal_position",
        "select table_catalog, table_schema, table_name, grantor, grantee, privilege_type, is_grantable from"
            + DS + "systableprivileges where table_catalog like ? and table_schema like ? and table_name like ?"
            + " order by table_schema, table_name, privilege_type",
        "select table_catalog, table_schema, table_name, column_name, grantor, grantee, privilege_type,"
            + " is_grantable from" + DS + "syscolumnprivileges where table_catalog like ? and table_schema like ?"
            + " and table_name like ? and column_name like ? order by column_name, privilege_type",
        "select user_schema, user_catalog from" + DS + "sysusers where user_catalog like ? order by user_schema",
        null, null, null,
        "select domain_catalog, domain_schema, domain_name, null, null, null, class_name, 0, domain_name from"
            + DS + "sysdomains where class_name is not null and domain_catalog like ? and domain_schema like ?"
            + " and domain_name like ? order by domain_schema, domain_name",
        "select domain_catalog, domain_schema, domain_name, class_name, null, null, null, null, null, null,"
            + " null, null, null from" + DS + "sysdomains where class_name is not null and domain_catalog like ?"
            + " and domain_schema like ? and domain_name like ? order by domain_schema, domain_name",
        "select k.key_name, d.data_type, d.data_precision, d.data_scale" + PK.replace("k where", "k," + DS
            + "sysdatatypes d where") + " and i.index_type = 1 and"
            + " d.table_or_domain_catalog = i.table_catalog and d.table_or_domain_schema = i.table_schema"
            + " and d.table_or_domain_name = i.table_name and d.column_name = k.key_name",
        "select domain_catalog, domain_schema, domain_name, class_name from" + DS + "sysdomains where"
            + " class_name is not null and domain_catalog like ? and domain_schema like ? and domain_name"
            + " like ? order by domain_schema, domain_name"
    };

    protected ServerConnect connect;
    /**
     * Handed on to every statement prepare wraps around the result.
     */
    protected MetaTypes metaTypes;

    public MetaServer(ServerConnect connect, MetaTypes metaTypes) {
        this.connect = connect;
        this.metaTypes = metaTypes;
    }

    /**
     * The statement answering a DatabaseMetaData call of the kind, args as the client sent them
     * (null patterns match all).
     */
    public ServerStatement prepare(int kind, String[] args, int id) throws ServerException {
        ServerStatement st;
        // Parameters the kind's query binds: 6 for cross reference (parent patterns, then foreign
        // table patterns), 4 when a column-name pattern follows, 1 for the catalog of schemas,
        // else 3.
        int n = kind == CROSS_REFERENCE ? 6 : kind == COLUMNS || kind == COLUMN_PRIVILEGES ? 4
            : kind == SCHEMAS ? 1 : 3;
        String[] parms = new String[n];
        for (int i = 0; i < n; ++i) {
            // A missing or null argument becomes "%", which matches anything; arguments past n are
            // not bound but still reach MetaRows.
            parms[i] = (i < args.length && args[i] != null ? args[i] : "%");
        }
        String method = null;
        if (kind == PROCEDURES || kind == PROCEDURE_COLUMNS) {
            // a procedure is named domain.method
            int dot = parms[2].lastIndexOf('.');
            method = (dot < 0 ? parms[2] : parms[2].substring(dot + 1));
            parms[2] = (dot < 0 ? "%" : parms[2].substring(0, dot));
        }
        // Kinds with a query bind each parameter as type 32, the varchar code, in the order the
        // client sent them.
        if (kind < SQL.length && SQL[kind] != null) {
            st = connect.prepare(SQL[kind], id, 0, 0L);
            for (int i = 0; i < n; ++i) {
                st.setParam(i, (byte) 32, (byte) 0, (byte) 0, parms[i]);
            }
        } else {
            // Every other kind reads fixed rows, which are empty for kinds rows builds nothing
            // for.
            st = new ArrayStatement(rows(kind), id);
        }
        // Kind-specific wrappers sit inside MetaRows; PrivilegeStatement goes outermost, with the
        // privilege column and whether the rows are column privileges.
        if (kind == SCHEMAS) { st = new SchemaStatement(st, metaTypes); }
        else if (kind == PROCEDURES) { st = new ProcedureStatement(st, method, metaTypes); }
        else if (kind == PROCEDURE_COLUMNS) { st = new ProcedureColumnStatement(st, method, metaTypes); }
        // IMPORTED_KEYS and EXPORTED_KEYS have null layouts and share CROSS_REFERENCE's, since all
        // three read KEYS. MetaRows gets the raw args, not parms, so its filters skip absent
        // arguments.
        st = new MetaRows(st, metaTypes, kind, LAYOUT[kind != IMPORTED_KEYS && kind != EXPORTED_KEYS
            ? kind : CROSS_REFERENCE], args);
        if (kind == TABLE_PRIVILEGES || kind == COLUMN_PRIVILEGES) {
            st = new PrivilegeStatement(st, kind == TABLE_PRIVILEGES ? 5 : 6, kind == COLUMN_PRIVILEGES, metaTypes);
        }
        return st;
    }

    /**
     * The fixed rows of a kind that reads no catalog table; none for the kinds the database has
     * nothing of.
     */
    protected ServerValue[][] rows(int kind) {
        Vector v = new Vector();
        if (kind == CATALOGS) {
            // Without a catalog name list, the connection's own catalog is the only entry;
            // separators are comma, space and semicolon, so "a, b;c" gives rows a, b and c.
            String list = connect.getDatabaseName(ServerConnect.CATALOG_NAME_LIST);
            for (StringTokenizer t = new StringTokenizer(list != null ? list
                : connect.getDatabaseName(ServerConnect.DATABASE_CATALOG_NAME), ", ;"); t.hasMoreTokens(); ) {
                v.addElement(new ServerValue[] { new LocalValue((byte) 32, t.nextToken()) });
            }
        } else if (kind == TABLE_TYPES) {
            // The three names MetaRows gives TABLES rows, one varchar row each.
            String[] types = { "SYSTEM TABLE", "TABLE", "VIEW" };
            for (int i = 0; i < types.length; ++i) {
                v.addElement(new ServerValue[] { new LocalValue((byte) 32, types[i]) });
            }
        } else if (kind == TYPE_INFO) {
            // the engine's types, in the order of their JDBC type
            for (int t = -128; t < 128; ++t) {
                // Every byte code is tried; codes without a name are skipped.
                String name = Value.typeName((byte) t);
                if (name == null) { continue; }
                int jt = jdbcType(name);
                // dates covers the JDBC codes DATE through TIMESTAMP, which include TIME.
                boolean chars = (jt == Types.CHAR || jt == Types.VARCHAR), dates = (jt >= Types.DATE && jt <= Types.TIMESTAMP);
                String quote = (chars || dates ? "'" : null);
                // Eighteen values in TYPE_INFO layout order, each with the wire code of its
                // column's letter (32, 112, 96 or 0). PRECISION is null when the type has no
                // default size, and UNSIGNED_ATTRIBUTE is false for any code from TINYINT through
                // DOUBLE except CHAR. MAXIMUM_SCALE is 6 only for NUMERIC.
                ServerValue[] row = {
                    new LocalValue((byte) 32, name), new LocalValue((byte) 112, new Integer(jt)),
                    new LocalValue((byte) 112, size(jt, 0) > 0 ? new Integer(size(jt, 0)) : null),
                    new LocalValue((byte) 32, quote), new LocalValue((byte) 32, quote),
                    new LocalValue((byte) 32, chars ? "length" : jt == Types.NUMERIC ? "precision,scale" : null),
                    new LocalValue((byte) 96, new Integer(DatabaseMetaData.typeNullable)), new LocalValue((byte) 0, Boolean.valueOf(chars)),
                    new LocalValue((byte) 96, new Integer(jt == Types.OTHER ? DatabaseMetaData.typePredNone
                        : chars ? DatabaseMetaData.typeSearchable : DatabaseMetaData.typePredBasic)),
                    new LocalValue((byte) 0, Boolean.valueOf(!(jt >= Types.TINYINT && jt <= Types.DOUBLE && jt != Types.CHAR))),
                    new LocalValue((byte) 0, Boolean.FALSE), new LocalValue((byte) 0, Boolean.FALSE),
                    new LocalValue((byte) 32, name), new LocalValue((byte) 96, new Integer(0)),
                    new LocalValue((byte) 96, new Integer(jt == Types.NUMERIC ? size(jt, 0) : 0)),
                    new LocalValue((byte) 112, null), new LocalValue((byte) 112, null),
                    new LocalValue((byte) 112, new Integer(10)) };
                int i = v.size();
                // Walks back past rows with a larger DATA_TYPE, so rows stay sorted by JDBC code
                // and equal codes keep their byte order; with codes 4 and 12 present, a new 5 goes
                // between them.
                while (i > 0 && ((Integer) ((ServerValue[]) v.elementAt(i - 1))[1].getData()).intValue() > jt) { --i; }
                v.insertElementAt(row, i);
            }
        }
        ServerValue[][] rows = new ServerValue[v.size()][];
        v.copyInto(rows);
        return rows;
    }

    /**
     * The JDBC type of an engine type name (OTHER for a name the engine has no type of).
     */
    static int jdbcType(String name) {
        for (int t = -128; t < 128; ++t) {
            // Exact, case-sensitive match against each byte code's name; a descriptor of that type
            // with zero sizes reports its JDBC type.
            if (name.equals(Value.typeName((byte) t))) {
                return new DBDescr(new TypeDescr((byte) t, 0, 0, 0, 0, 0L), name).getType();
            }
        }
        // Reached only when no byte code has the name.
        return Types.OTHER;
    }

    /**
     * The column size of a JDBC type of the given precision (0: the type's own).
     */
    static int size(int type, int precision) {
        // A positive precision wins: size(VARCHAR, 40) is 40.
        if (precision > 0) { return precision; }
        // With precision 0 or less each listed type gets a fixed size, e.g. INTEGER gives 10;
        // unlisted types such as VARCHAR or DECIMAL give 0, which TYPE_INFO turns into a null
        // PRECISION.
        switch (type) {
        case Types.TINYINT: return 3;
        case Types.SMALLINT: return 5;
        case Types.INTEGER: return 10;
        case Types.BIGINT: return 19;
        case Types.FLOAT:
        case Types.REAL: return 7;
        case Types.DOUBLE: return 15;
        case Types.NUMERIC: return 6;
        case Types.DATE: return 10;
        case Types.TIME: return 8;
        case Types.TIMESTAMP: return 29;
        default: return 0;
        }
    }
}
