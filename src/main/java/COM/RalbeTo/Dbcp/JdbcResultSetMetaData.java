/*
 * Exposes column metadata of a DbcpResultSet through java.sql.ResultSetMetaData, and
 * JdbcResultSet.getMetaData creates one on every call. Each method forwards its column index to
 * the matching ...Ex method of the base class and rethrows any DbcpException as a JdbcException.
 * The only translation is in isNullable, which turns the base class's boolean into a JDBC
 * nullability constant. Column numbering and range checks belong to the base class.
 */
package COM.RalbeTo.Dbcp;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The driver's java.sql.ResultSetMetaData over DbcpResultSetMetaData.
 */
public class JdbcResultSetMetaData extends DbcpResultSetMetaData implements ResultSetMetaData {

    /**
     * The result set is handed to DbcpResultSetMetaData, which answers every column query. This
     * class keeps no state of its own.
     */
    public JdbcResultSetMetaData(DbcpResultSet resultSet) {
        super(resultSet);
    }

    /**
     * Used only by unwrap. It returns error 6 so that the caller can throw it.
     */
    protected static SQLException notSupported() {
        return new JdbcException(DbcpException.exception(6));
    }

    public String getCatalogName(int column) throws SQLException {
        try { return getCatalogNameEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    /**
     * The class name comes straight from the base class, and this class does no mapping of its
     * own.
     */
    public String getColumnClassName(int column) throws SQLException {
        try { return getColumnClassNameEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public int getColumnCount() throws SQLException {
        try { return getColumnCountEx(); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        try { return getColumnDisplaySizeEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public String getColumnLabel(int column) throws SQLException {
        try { return getColumnLabelEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public String getColumnName(int column) throws SQLException {
        try { return getColumnNameEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    /**
     * Returns the base class's type code unchanged. Callers comparing it with java.sql.Types rely
     * on the base class using those codes.
     */
    public int getColumnType(int column) throws SQLException {
        try { return getColumnTypeEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public String getColumnTypeName(int column) throws SQLException {
        try { return getColumnTypeNameEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public int getPrecision(int column) throws SQLException {
        try { return getPrecisionEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public int getScale(int column) throws SQLException {
        try { return getScaleEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public String getSchemaName(int column) throws SQLException {
        try { return getSchemaNameEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public String getTableName(int column) throws SQLException {
        try { return getTableNameEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        try { return isAutoIncrementEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        try { return isCaseSensitiveEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean isCurrency(int column) throws SQLException {
        try { return isCurrencyEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        try { return isDefinitelyWritableEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    /**
     * The boolean becomes columnNullable (1) when true and columnNoNulls (0) when false.
     * columnNullableUnknown (2) is never reported.
     */
    public int isNullable(int column) throws SQLException {
        try { return isNullableEx(column) ? columnNullable : columnNoNulls; } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean isReadOnly(int column) throws SQLException {
        try { return isReadOnlyEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean isSearchable(int column) throws SQLException {
        try { return isSearchableEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    public boolean isSigned(int column) throws SQLException {
        try { return isSignedEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    /**
     * True only for types this object already is, such as ResultSetMetaData or
     * DbcpResultSetMetaData.
     */
    public boolean isWrapperFor(Class iface) throws SQLException { return iface.isInstance(this); }

    public boolean isWritable(int column) throws SQLException {
        try { return isWritableEx(column); } catch (DbcpException e) { throw new JdbcException(e); }
    }

    /**
     * Returns this object for a type it already implements; any other request fails with error 6.
     */
    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this)) { return this; }
        throw notSupported();
    }

}
