/*
 * Holds the column description of one query result and its current row. The constructor reads the
 * per-column types, subtypes, flags, lengths, scales, type names and names from the reply message,
 * and nextEx pulls one row message at a time from the statement into reusable items. Column reads
 * go through into(), which needs an active, positioned result set and remembers the column for
 * wasNullEx. Only forward reading works; the scrolling, cursor and fetch-setting methods throw
 * error 6.
 */
package COM.RalbeTo.Dbcp;

public class DbcpResultSet {

    DbcpStatement statement;
    /**
     * When false, getStatementEx returns null instead of the statement.
     */
    boolean getStatement = true;
    RowHook rowHook = null;
    /**
     * True only after nextEx has fetched a row, so into() refuses column access before the first
     * row and after the last one.
     */
    protected boolean positioned = false;
    public int intoType[];
    public int intoSubType[];
    public int intoFlags[];
    public int intoLen[];
    public int intoScale[];
    public String intoName[];
    public String intoTypeName[];
    public DbcpItem into[] = null;
    /**
     * The column last reached through into(), or null. wasNullEx reads its mark, and into(),
     * nextEx and closeEx reset it.
     */
    protected DbcpItem intoColumn = null;

    public DbcpResultSet(DbcpStatement statement, LinkMessage m) {
        this.statement = statement;
        // The arrays are read one after another from the message, so this order must match the
        // order the reply carries them in; type names come before names.
        intoType = (int[]) m.getArr();
        intoSubType = (int[]) m.getArr();
        intoFlags = (int[]) m.getArr();
        intoLen = (int[]) m.getArr();
        intoScale = (int[]) m.getArr();
        intoTypeName = (String[]) m.getArr();
        intoName = (String[]) m.getArr();
        this.statement.infer(intoType, intoTypeName);
        into = new DbcpItem[intoType.length];
        // One reusable item per column, which nextEx overwrites for each row.
        for (int i = 0; i < into.length; ++i) { into[i] = new DbcpItem(); }
    }

    public boolean absoluteEx(int row) throws DbcpException {
        throw DbcpException.exception(6);
    }

    public void afterLastEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public void beforeFirstEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public void cancelEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    protected void checkActiveEx() throws DbcpException {
        // The statement decides activity, so once it stops counting this result set as active,
        // every checked call fails with error 3.
        if (!statement.isActive(this)) {
            throw DbcpException.exception(3,
                "ResultSet is closed");
        }
    }

    public void clearWarningsEx() throws DbcpException { }

    public void closeEx() throws DbcpException {
        intoColumn = null;
        statement.close(this);
    }

    protected Object convertEx(int columnIndex, int type, int scale)
    throws DbcpException {
        DbcpItem item = into(columnIndex);
        // A positive caller scale overrides the column's scale, and the column's declared type is
        // the source type. For an SQL null, into() gives null, which is passed on to convert.
        return statement.convert(item, type, intoType[columnIndex - 1],
            (scale > 0 ? scale : intoScale[columnIndex - 1]));
    }

    public int findColumnEx(String columnName) throws DbcpException {
        checkActiveEx();
        for (int i = 0; i < intoName.length; ++i) {
            // Matches ignoring case, and the first match wins with a 1-based index: "ID" in
            // columns (id, name) gives 1.
            if (intoName[i].equalsIgnoreCase(columnName)) {
                return i + 1;
            }
        }
        throw DbcpException.exception(29,
            "Column name not found : " + columnName);
    }

    public boolean firstEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public int getColumnCountEx() throws DbcpException {
        checkActiveEx();
        return into.length;
    }

    public int getConcurrencyEx() throws DbcpException {
        return 0;
    }

    public String getCursorNameEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public int getFetchDirectionEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public int getFetchSizeEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public int getRowEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public synchronized DbcpStatement getStatementEx()
    throws DbcpException {
        checkActiveEx();
        return (getStatement ? statement : null);
    }

    public int getTypeEx() throws DbcpException {
        return 0;
    }

    public DbcpWarning getWarningsEx() throws DbcpException { return null; }

    protected DbcpItem into(int columnIndex) throws DbcpException {
        intoColumn = null;
        checkActiveEx();
        if (positioned) {
            if (columnIndex < 1 || columnIndex > into.length) {
                throw DbcpException.exception(29);
            }
            intoColumn = into[columnIndex - 1];
            // Returns null for an SQL null (mark not 0) or a missing object, but the column is
            // still recorded so that wasNullEx can answer.
            return (intoColumn.mark != 0 ||
                intoColumn.obj == null ? null : intoColumn);
        } else {
            throw DbcpException.exception(5);
        }
    }

    public boolean isAfterLastEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public boolean isBeforeFirstEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public boolean isFirstEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public boolean isLastEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public boolean lastEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public boolean nextEx() throws DbcpException {
        intoColumn = null;
        checkActiveEx();
        // A null message means no more rows: positioned becomes false, and later column reads
        // throw error 5.
        LinkMessage m = statement.fetch();
        if (positioned = (m != null)) {
            for (int n = 0; n < into.length; ++n) {
                // Columns beyond the values sent are cleared to null, which into() and wasNullEx
                // report.
                if (m.more()) {
                    into[n].obj = m.getData();
                    into[n].mark = m.mark;
                    into[n].type = m.type;
                    into[n].subType = m.subType;
                } else {
                    into[n].clear();
                }
            }
            // The hook, when set, sees each row only after every column has been filled.
            if (rowHook != null) { rowHook.hookRow(this); }
        }
        return positioned;
    }

    public boolean previousEx() throws DbcpException {
        throw DbcpException.exception(6);
    }

    public boolean relativeEx(int row) throws DbcpException {
        throw DbcpException.exception(6);
    }

    public void setFetchDirectionEx(int fetchDir) throws DbcpException {
        throw DbcpException.exception(6);
    }

    public void setFetchSizeEx(int fetchSize) throws DbcpException {
        throw DbcpException.exception(6);
    }

    public boolean wasNullEx() throws DbcpException {
        if (intoColumn == null) {
            throw DbcpException.exception(29);
        }
        // Any non-zero mark counts as null. Error 29 is thrown when no column has been read since
        // the last nextEx, or when the last into() call failed.
        return intoColumn.mark != 0;
    }

}
