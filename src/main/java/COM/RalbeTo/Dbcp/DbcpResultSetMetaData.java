/*
 * Answers per-column metadata questions for a DbcpResultSet by reading its parallel column arrays
 * (intoLen, intoType, intoScale, intoName, intoTypeName, intoFlags) at index column - 1, so
 * callers pass 1-based column numbers. The column count is fixed from the length of the result
 * set's into array. Every column-taking method except the three writability queries rejects
 * columns outside 1..count with DbcpException.exception(8). Several queries return a fixed null or
 * false for any valid column.
 */
package COM.RalbeTo.Dbcp;

public class DbcpResultSetMetaData {
	protected DbcpResultSet resultSet;
	protected int count;

	public DbcpResultSetMetaData(DbcpResultSet resultSet_) {
		resultSet = resultSet_;
		// The count is read once here, so every later bound check uses the length of into at
		// construction time.
		count = resultSet.into.length;
	}

	public String getCatalogNameEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return null;
	}

	public String getColumnClassNameEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return null;
	}

	public int getColumnCountEx() throws DbcpException {
		return count;
	}

	public int getColumnDisplaySizeEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		// Starts from the stored length, which is returned unchanged for any type not listed
		// below.
		int size = resultSet.intoLen[column - 1];
		switch (resultSet.intoType[column - 1]) {
			case java.sql.Types.DATE :
				size = 10;
				break;
			case java.sql.Types.OTHER :
				size = 0;
				break;
			case java.sql.Types.FLOAT :
			case java.sql.Types.REAL :
				size = 10;
				break;
			case java.sql.Types.DOUBLE :
				size = 17;
				break;
			// Scale adds a separator plus digits, for example scale 3 gives 8 + 1 + 3 = 12.
			case java.sql.Types.TIME :
				size = 8;
				int scale = resultSet.intoScale[column - 1];
				if (scale > 0)
					size += 1 + scale;
				break;
			// Same rule as TIME on a base of 19, for example scale 6 gives 19 + 1 + 6 = 26.
			case java.sql.Types.TIMESTAMP :
				size = 19;
				scale = resultSet.intoScale[column - 1];
				if (scale > 0)
					size += 1 + scale;
				break;
			case java.sql.Types.TINYINT :
			case java.sql.Types.BIGINT :
			case java.sql.Types.INTEGER :
			case java.sql.Types.SMALLINT :
				// room for the sign
				size++;
				break;
			// For example length 5 and scale 2 gives 5 + 1 + 1 = 7.
			case java.sql.Types.DECIMAL :
			case java.sql.Types.NUMERIC :
				// room for the sign and, if scaled, the decimal point
				size++;
				if (resultSet.intoScale[column - 1] > 0)
					size++;
				break;
		}
		return size;
	}

	public String getColumnLabelEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return null;
	}

	public String getColumnNameEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return resultSet.intoName[column - 1];
	}

	public int getColumnTypeEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return resultSet.intoType[column - 1];
	}

	public String getColumnTypeNameEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return resultSet.intoTypeName[column - 1];
	}

	public int getPrecisionEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return resultSet.intoLen[column - 1];
	}

	public int getScaleEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return resultSet.intoScale[column - 1];
	}

	public String getSchemaNameEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return null;
	}

	public String getTableNameEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return null;
	}

	public boolean isAutoIncrementEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return false;
	}

	public boolean isCaseSensitiveEx(int column) throws DbcpException {
		return isCharEx(column);
	}

	/**
	 * Shared by isCaseSensitiveEx and isSignedEx, which rely on it for their column range check.
	 */
	protected boolean isCharEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);

		switch (resultSet.intoType[column - 1]) {
			case java.sql.Types.CHAR :
			case java.sql.Types.VARCHAR :
			case java.sql.Types.LONGVARCHAR :
				return true;
			default :
				return false;
		}
	}

	public boolean isCurrencyEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		return false;
	}

	/**
	 * Throws exception(6) for any column, without a range check; isReadOnlyEx and isWritableEx do
	 * the same.
	 */
	public boolean isDefinitelyWritableEx(int column) throws DbcpException {
		throw DbcpException.exception(6);
	}

	public boolean isNullableEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		// Only bit 0 of the flags decides nullability; other bits are ignored here.
		return (resultSet.intoFlags[column - 1] & 1) != 0;
	}

	public boolean isReadOnlyEx(int column) throws DbcpException {
		throw DbcpException.exception(6);
	}

	public boolean isSearchableEx(int column) throws DbcpException {
		if (column < 1 || column > count)
			throw DbcpException.exception(8);
		// Columns typed OTHER are the only ones reported as not searchable.
		return resultSet.intoType[column - 1] != java.sql.Types.OTHER;
	}

	public boolean isSignedEx(int column) throws DbcpException {
		// isCharEx runs first so a bad column throws DbcpException before the array is indexed,
		// and the second test is reached only for non-character columns.
		return !isCharEx(column) && resultSet.intoType[column - 1] != java.sql.Types.OTHER;
	}

	public boolean isWritableEx(int column) throws DbcpException {
		throw DbcpException.exception(6);
	}
}
