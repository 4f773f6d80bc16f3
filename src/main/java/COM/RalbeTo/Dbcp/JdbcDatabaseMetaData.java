/*
 * Implements JDBC database metadata for one JdbcConnection from three sources: server answers
 * cached once by the constructor, catalog rows fetched per call, and answers fixed in the driver.
 * The constructor reads the server's reply fields in a fixed order into fields that the getters
 * only read back. Each catalog method turns its arguments into strings and hands them to query()
 * under a MetaServer kind. query() sends them, checks the reply, and wraps the reply's statement
 * id and rows into a driver statement and result set. Every call first checks that the connection
 * is still open.
 */
package COM.RalbeTo.Dbcp;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The driver's java.sql.DatabaseMetaData. What the server tells of itself (op 24) is asked once;
 * each result set is a statement MetaServer builds for the call (op 26), fetched and closed like
 * the result of a query.
 */
public class JdbcDatabaseMetaData implements DatabaseMetaData {

    /**
     * The connection that every request goes through; getURL, getUserName and the transaction and
     * read-only answers also read from it.
     */
    protected JdbcConnection connection;
    protected String product, keywords;
    /**
     * Server version packed as major times 100 plus minor; getters 170 to 172 split it back apart.
     */
    protected short version;
    /**
     * Capability bits sent by the server; only the subquery bit is tested in this class.
     */
    protected long info;
    /**
     * functions holds, in order, the numeric, string, system and time/date function lists. names
     * is filled from index 1 to 5 only, so index 0 stays null.
     */
    protected String[] functions = new String[4], names = new String[6];

    public JdbcDatabaseMetaData(JdbcConnection connection) throws SQLException {
        this.connection = connection;
        try {
            // Fails before any message is built if the connection is already closed.
            connection.chkClosed();
            // Sends operation 24 with argument 0 and expects a reply of type 25.
            LinkMessage m = connection.request(connection.newMessage((short) 24, 0), (short) 25);
            // A nonzero id marks an error reply; the DbcpException built from it is caught below
            // and rethrown as a JdbcException, the only exception type callers see from here.
            if (m.id != 0) { throw DbcpException.exception(m); }
            // getData yields the reply's values one by one, so these reads must stay in the
            // server's order. A value of another type throws ClassCastException, which is not
            // wrapped.
            product = (String) m.getData();
            // Any Number is accepted and narrowed to short; values above 32767 wrap around.
            version = ((Number) m.getData()).shortValue();
            info = ((Number) m.getData()).longValue();
            keywords = (String) m.getData();
            // Four strings, read in the order the function-list getters expect.
            for (int i = 0; i < 4; ++i) { functions[i] = (String) m.getData(); }
            // Five strings, stored at indexes 1 to 5.
            for (int i = 1; i <= 5; ++i) { names[i] = (String) m.getData(); }
        } catch (DbcpException e) { throw new JdbcException(e); }
    }

    /**
     * The rows MetaServer gives for a kind and its arguments.
     */
    protected ResultSet query(int kind, String[] args) throws SQLException {
        // query runs once per catalog call; nothing from an earlier call is reused.
        try {
            connection.chkClosed();
            // Operation 26 carries the MetaServer kind; the arguments follow as strings in the
            // order each caller lists them.
            LinkMessage m = connection.newMessage((short) 26, kind);
            // Null entries are passed on as they are; how putString encodes them is up to
            // LinkMessage.
            for (int i = 0; i < args.length; ++i) { m.putString(args[i]); }
            // The reply for a metadata query is expected as type 27.
            m = connection.request(m, (short) 27);
            // Same error handling as in the constructor.
            if (m.id != 0) { throw DbcpException.exception(m); }
            // A fresh statement owns the result; it is not tied to any statement the application
            // created.
            DbcpStatement st = connection.makeStatement();
            // The reply starts with the server-side statement id, then a count, both as Integer;
            // later fetches use that id.
            st.id = ((Integer) m.getData()).intValue();
            st.count = ((Integer) m.getData()).intValue();
            // The rest of the reply message is the first batch of rows for the result set.
            st.resultSet = connection.makeResultSet(st, m);
            return (ResultSet) st.resultSet;
        } catch (DbcpException e) { throw new JdbcException(e); }
    }

    /**
     * Joins array elements with commas, e.g. {"TABLE","VIEW"} gives "TABLE,VIEW". A null array
     * gives null, an empty one gives the empty string, and a null element is written as the text
     * "null".
     */
    protected static String list(Object[] a) {
        if (a == null) { return null; }
        StringBuffer b = new StringBuffer();
        // A comma goes before every element except the first, so there is none at either end.
        for (int i = 0; i < a.length; ++i) { b.append(i > 0 ? "," : "").append(a[i]); }
        return b.toString();
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // The table-type filter travels as one comma-joined string, or null when types is null.
        return query(MetaServer.TABLES, new String[] { catalog, schemaPattern, tableNamePattern, list(types) });
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return query(MetaServer.COLUMNS, new String[] { catalog, schemaPattern, tableNamePattern, columnNamePattern });
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return query(MetaServer.PRIMARY_KEYS, new String[] { catalog, schema, table });
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return query(MetaServer.IMPORTED_KEYS, new String[] { catalog, schema, table });
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return query(MetaServer.EXPORTED_KEYS, new String[] { catalog, schema, table });
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
        String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        // Six arguments: three for the parent table, then three for the foreign table, in that
        // order.
        return query(MetaServer.CROSS_REFERENCE, new String[] { parentCatalog, parentSchema, parentTable,
            foreignCatalog, foreignSchema, foreignTable });
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        // The unique flag travels as the text "unique" or as null; approximate is not sent.
        return query(MetaServer.INDEX_INFO, new String[] { catalog, schema, table, unique ? "unique" : null });
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return query(MetaServer.TABLE_PRIVILEGES, new String[] { catalog, schemaPattern, tableNamePattern });
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return query(MetaServer.COLUMN_PRIVILEGES, new String[] { catalog, schema, table, columnNamePattern });
    }

    /**
     * Both filters are null, which asks for every schema.
     */
    public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return query(MetaServer.SCHEMAS, new String[] { catalog, schemaPattern });
    }

    /**
     * An empty argument array sends a message that carries only the kind.
     */
    public ResultSet getCatalogs() throws SQLException { return query(MetaServer.CATALOGS, new String[0]); }

    public ResultSet getTableTypes() throws SQLException { return query(MetaServer.TABLE_TYPES, new String[0]); }

    public ResultSet getTypeInfo() throws SQLException { return query(MetaServer.TYPE_INFO, new String[0]); }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        return query(MetaServer.PROCEDURES, new String[] { catalog, schemaPattern, procedureNamePattern });
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
        String columnNamePattern) throws SQLException {
        return query(MetaServer.PROCEDURE_COLUMNS, new String[] { catalog, schemaPattern, procedureNamePattern,
            columnNamePattern });
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        // Only catalog, schema and table are sent; scope and nullable do not reach the server.
        return query(MetaServer.BEST_ROW, new String[] { catalog, schema, table });
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        // Integers are boxed so list() can join them, e.g. {2002, 2003} becomes "2002,2003"; a
        // null types array stays null.
        Integer[] t = null;
        if (types != null) {
            t = new Integer[types.length];
            for (int i = 0; i < t.length; ++i) { t[i] = new Integer(types[i]); }
        }
        return query(MetaServer.UDTS, new String[] { catalog, schemaPattern, typeNamePattern, list(t) });
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        // Sends the kind alone, so these rows do not depend on the call's arguments; the same
        // holds for the methods down to getPseudoColumns.
        return query(MetaServer.VERSION_COLUMNS, new String[0]);
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return query(MetaServer.SUPER_TYPES, new String[0]);
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return query(MetaServer.SUPER_TABLES, new String[0]);
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
        String attributeNamePattern) throws SQLException {
        return query(MetaServer.ATTRIBUTES, new String[0]);
    }

    public ResultSet getClientInfoProperties() throws SQLException { return query(MetaServer.CLIENT_INFO, new String[0]); }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return query(MetaServer.FUNCTIONS, new String[0]);
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
        String columnNamePattern) throws SQLException {
        return query(MetaServer.FUNCTION_COLUMNS, new String[0]);
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
        String columnNamePattern) throws SQLException {
        return query(MetaServer.PSEUDO_COLUMNS, new String[0]);
    }

    public String getDatabaseProductName() { return product; }
    /**
     * Splits the packed version, e.g. 1203 gives "12.3" and 1230 gives "12.30", because the minor
     * part is printed without padding.
     */
    public String getDatabaseProductVersion() { return version / 100 + "." + version % 100; }
    public int getDatabaseMajorVersion() { return version / 100; }
    public int getDatabaseMinorVersion() { return version % 100; }
    /**
     * Reports the driver class's fully qualified name, not the product name from the server.
     */
    public String getDriverName() { return DbcpDriver.class.getName(); }
    /**
     * Driver version comes from DriverVersion constants, not from the server.
     */
    public String getDriverVersion() { return DriverVersion.majorVersion + "." + DriverVersion.minorVersion; }
    public int getDriverMajorVersion() { return DriverVersion.majorVersion; }
    public int getDriverMinorVersion() { return DriverVersion.minorVersion; }
    public int getJDBCMajorVersion() { return 4; }
    public int getJDBCMinorVersion() { return 0; }
    /**
     * Built from the fixed prefix and the connection's second option; the user name comes from the
     * third option.
     */
    public String getURL() { return DbcLoginUrl.PREFIX + connection.options[1]; }
    public String getUserName() { return connection.options[2]; }
    public Connection getConnection() { return connection; }
    public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
    public String getSQLKeywords() { return keywords; }
    public String getNumericFunctions() { return functions[0]; }
    public String getStringFunctions() { return functions[1]; }
    public String getSystemFunctions() { return functions[2]; }
    public String getTimeDateFunctions() { return functions[3]; }
    public String getSearchStringEscape() { return "\\"; }
    public String getExtraNameCharacters() { return ""; }
    public String getIdentifierQuoteString() { return "\""; }
    public String getSchemaTerm() { return "schema"; }
    public String getProcedureTerm() { return "procedure"; }
    public String getCatalogTerm() { return "catalog"; }
    public String getCatalogSeparator() { return "."; }
    public boolean isCatalogAtStart() { return true; }
    /**
     * Both isolation answers follow whatever level the connection holds at the time of the call.
     */
    public int getDefaultTransactionIsolation() throws SQLException { return connection.getTransactionIsolation(); }
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        // Only the connection's current level reports as supported; every other level returns
        // false.
        return level == connection.getTransactionIsolation();
    }
    public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    /**
     * Only close-at-commit holdability is accepted, to match getResultSetHoldability.
     */
    public boolean supportsResultSetHoldability(int holdability) { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    public boolean supportsResultSetType(int type) { return type == ResultSet.TYPE_FORWARD_ONLY; }
    public boolean supportsResultSetConcurrency(int type, int concurrency) {
        // Only forward-only, read-only result sets are accepted; any other pair gives false.
        return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
    }
    /**
     * SQLSTATE values are reported in the SQL standard style rather than the X/Open one.
     */
    public int getSQLStateType() { return sqlStateSQL; }
    public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }

    /**
     * Subqueries: the capability bit 37 of the server's information.
     */
    protected boolean subqueries() { return (info & 0x2000000000L) != 0; }
    /**
     * All five subquery questions read the same bit, so the server cannot report one kind of
     * subquery without the others.
     */
    public boolean supportsSubqueriesInComparisons() { return subqueries(); }
    public boolean supportsSubqueriesInExists() { return subqueries(); }
    public boolean supportsSubqueriesInIns() { return subqueries(); }
    public boolean supportsSubqueriesInQuantifieds() { return subqueries(); }
    public boolean supportsCorrelatedSubqueries() { return subqueries(); }

    /**
     * From here on, the true answers are fixed in the driver and do not come from the server's
     * reply.
     */
    public boolean usesLocalFiles() { return true; }
    public boolean usesLocalFilePerTable() { return true; }
    public boolean storesLowerCaseIdentifiers() { return true; }
    public boolean supportsMinimumSQLGrammar() { return true; }
    public boolean supportsANSI92EntryLevelSQL() { return true; }
    public boolean supportsTableCorrelationNames() { return true; }
    public boolean supportsMultipleTransactions() { return true; }
    public boolean supportsNonNullableColumns() { return true; }
    public boolean supportsIntegrityEnhancementFacility() { return true; }
    public boolean supportsOuterJoins() { return true; }
    public boolean supportsLimitedOuterJoins() { return true; }
    public boolean supportsLikeEscapeClause() { return true; }
    public boolean supportsSchemasInDataManipulation() { return true; }
    public boolean supportsSchemasInTableDefinitions() { return true; }
    public boolean supportsSchemasInIndexDefinitions() { return true; }
    public boolean supportsSchemasInPrivilegeDefinitions() { return true; }
    public boolean supportsStoredProcedures() { return true; }
    public boolean supportsOpenStatementsAcrossCommit() { return true; }
    public boolean supportsOpenStatementsAcrossRollback() { return true; }
    public boolean supportsTransactions() { return true; }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() { return true; }
    public boolean nullPlusNonNullIsNull() { return true; }
    public boolean supportsMixedCaseQuotedIdentifiers() { return true; }
    public boolean storesMixedCaseQuotedIdentifiers() { return true; }
    public boolean supportsColumnAliasing() { return true; }
    public boolean supportsExpressionsInOrderBy() { return true; }

    /**
     * The false answers below are fixed in the driver as well; changing one changes what every
     * client is told.
     */
    public boolean allProceduresAreCallable() { return false; }
    public boolean allTablesAreSelectable() { return false; }
    public boolean nullsAreSortedHigh() { return false; }
    /**
     * Of the four null-ordering questions, only this one returns true.
     */
    public boolean nullsAreSortedLow() { return true; }
    public boolean nullsAreSortedAtStart() { return false; }
    public boolean nullsAreSortedAtEnd() { return false; }
    public boolean supportsMixedCaseIdentifiers() { return false; }
    public boolean storesUpperCaseIdentifiers() { return false; }
    public boolean storesMixedCaseIdentifiers() { return false; }
    public boolean storesUpperCaseQuotedIdentifiers() { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() { return false; }
    public boolean supportsAlterTableWithAddColumn() { return false; }
    public boolean supportsAlterTableWithDropColumn() { return false; }
    public boolean supportsConvert() { return false; }
    /**
     * Conversion is reported as unsupported for every pair of types.
     */
    public boolean supportsConvert(int fromType, int toType) { return false; }
    public boolean supportsDifferentTableCorrelationNames() { return false; }
    public boolean supportsOrderByUnrelated() { return false; }
    public boolean supportsGroupBy() { return false; }
    public boolean supportsGroupByUnrelated() { return false; }
    public boolean supportsGroupByBeyondSelect() { return false; }
    public boolean supportsMultipleResultSets() { return false; }
    public boolean supportsCoreSQLGrammar() { return false; }
    public boolean supportsExtendedSQLGrammar() { return false; }
    public boolean supportsANSI92IntermediateSQL() { return false; }
    public boolean supportsANSI92FullSQL() { return false; }
    public boolean supportsFullOuterJoins() { return false; }
    public boolean supportsSchemasInProcedureCalls() { return false; }
    public boolean supportsCatalogsInDataManipulation() { return false; }
    public boolean supportsCatalogsInProcedureCalls() { return false; }
    public boolean supportsCatalogsInTableDefinitions() { return false; }
    public boolean supportsCatalogsInIndexDefinitions() { return false; }
    public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
    public boolean supportsPositionedDelete() { return false; }
    public boolean supportsPositionedUpdate() { return false; }
    public boolean supportsSelectForUpdate() { return false; }
    public boolean supportsUnion() { return false; }
    public boolean supportsUnionAll() { return false; }
    public boolean supportsOpenCursorsAcrossCommit() { return false; }
    public boolean supportsOpenCursorsAcrossRollback() { return false; }
    public boolean supportsDataManipulationTransactionsOnly() { return false; }
    public boolean dataDefinitionCausesTransactionCommit() { return false; }
    public boolean dataDefinitionIgnoredInTransactions() { return false; }
    public boolean doesMaxRowSizeIncludeBlobs() { return false; }
    public boolean ownUpdatesAreVisible(int type) { return false; }
    public boolean ownDeletesAreVisible(int type) { return false; }
    public boolean ownInsertsAreVisible(int type) { return false; }
    public boolean othersUpdatesAreVisible(int type) { return false; }
    public boolean othersDeletesAreVisible(int type) { return false; }
    public boolean othersInsertsAreVisible(int type) { return false; }
    public boolean updatesAreDetected(int type) { return false; }
    public boolean deletesAreDetected(int type) { return false; }
    public boolean insertsAreDetected(int type) { return false; }
    public boolean supportsBatchUpdates() { return false; }
    public boolean supportsSavepoints() { return false; }
    public boolean supportsNamedParameters() { return false; }
    public boolean supportsMultipleOpenResults() { return false; }
    public boolean supportsGetGeneratedKeys() { return false; }
    public boolean locatorsUpdateCopy() { return false; }
    public boolean supportsStatementPooling() { return false; }
    public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
    public boolean autoCommitFailureClosesAllResultSets() { return false; }
    /**
     * This is the last of the fixed false answers; the limits follow.
     */
    public boolean generatedKeyAlwaysReturned() { return false; }

    /**
     * No limits are kept: 0.
     */
    public int getMaxBinaryLiteralLength() { return 0; }
    public int getMaxCharLiteralLength() { return 0; }
    public int getMaxColumnNameLength() { return 0; }
    public int getMaxColumnsInGroupBy() { return 0; }
    public int getMaxColumnsInIndex() { return 0; }
    public int getMaxColumnsInOrderBy() { return 0; }
    public int getMaxColumnsInSelect() { return 0; }
    public int getMaxColumnsInTable() { return 0; }
    /**
     * As with the other limits, 0 is the value the interface uses for "no limit or not known."
     */
    public int getMaxConnections() { return 0; }
    public int getMaxCursorNameLength() { return 0; }
    public int getMaxIndexLength() { return 0; }
    public int getMaxSchemaNameLength() { return 0; }
    public int getMaxProcedureNameLength() { return 0; }
    public int getMaxCatalogNameLength() { return 0; }
    public int getMaxRowSize() { return 0; }
    public int getMaxStatementLength() { return 0; }
    public int getMaxStatements() { return 0; }
    public int getMaxTableNameLength() { return 0; }
    public int getMaxTablesInSelect() { return 0; }
    public int getMaxUserNameLength() { return 0; }

    /**
     * Returns this object when it is an instance of iface; otherwise it throws an error built from
     * driver code 6 and wrapped as a JdbcException.
     */
    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this)) { return this; }
        throw new JdbcException(DbcpException.exception(6));
    }

    /**
     * Uses the same test as unwrap, so unwrap succeeds exactly when this returns true.
     */
    public boolean isWrapperFor(Class iface) { return iface.isInstance(this); }
}
