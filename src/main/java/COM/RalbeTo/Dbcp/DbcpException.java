package COM.RalbeTo.Dbcp;

/**
 * Driver error: a code with its SQLState and message. Codes up to 100 are the driver's own, or the
 * server's SQL errors when a reply carries their text; higher codes come from the server in a reply
 * message.
 */
public class DbcpException extends Exception {

    protected static final Object[][] codes = {
        { new Integer(1), "08001", "Login failure" },
        { new Integer(2), "08001", "Connect failure" },
        { new Integer(3), "24000", "Invalid cursor state" },
        { new Integer(4), "HY000", "General error" },
        { new Integer(5), "24000", "No current row" },
        { new Integer(6), "IM001", "Function not supported" },
        { new Integer(7), "07006", "Restricted data type attribute violation" },
        { new Integer(8), "07009", "Invalid descriptor index" },
        { new Integer(9), "HY004", "Invalid SQL data type" },
        { new Integer(12), "08001", "Connect failure -- undefined catalog" },
        { new Integer(13), "08001", "Connect failure -- database needs recovery (recover=yes)" },
        { new Integer(28), "08003", "Connection does not exist" },
        { new Integer(29), "07009", "Invalid column" },
        { new Integer(36), "HYT00", "Timeout expired" },
        { new Integer(107), "08004", "Database engine unavailable" },
        { new Integer(132), "25000", "Transaction still active" },
        { new Integer(134), "28000", "Connect failure -- invalid user" },
        { new Integer(135), "28000", "Connect failure -- invalid password" },
        { new Integer(136), "3D000", "Connect failure -- undefined database" },
        { new Integer(139), "3D000", "Connect failure -- undefined catalog" }
    };

    protected int code;
    protected int subCode;
    protected String sqlState;

    protected DbcpException(int code, int subCode, String message, String sqlState) {
        super(message);
        this.code = code;
        this.subCode = subCode;
        this.sqlState = sqlState;
    }

    protected static Object[] entry(int code) {
        for (int i = 0; i < codes.length; ++i) {
            if (((Integer) codes[i][0]).intValue() == code) { return codes[i]; }
        }
        return null;
    }

    public static DbcpException exception(int code) {
        return exception(code, 0, null);
    }

    public static DbcpException exception(int code, String text) {
        return exception(code, 0, text);
    }

    /**
     * text replaces the code's own message when given.
     */
    public static DbcpException exception(int code, int subCode, String text) {
        Object[] e = entry(code);
        if (text == null || text.length() == 0) {
            text = (e != null ? (String) e[2] : "Server error " + code);
        }
        return new DbcpException(code, subCode, text, e != null ? (String) e[1] : "HY000");
    }

    /**
     * A refusing reply: the code is its id and the text the strings it carries. A reply with text
     * and a code up to 100 is the server's SQL error, whose numbers are not the driver's: it keeps
     * its text and gets the general state.
     */
    public static DbcpException exception(LinkMessage m) {
        StringBuffer text = new StringBuffer();
        while (m.more()) {
            Object s = m.getData();
            if (s instanceof String && ((String) s).length() > 0) {
                text.append(text.length() > 0 ? " " : "").append(s);
            }
        }
        int code = m.id != 0 ? m.id : 4;
        if (code <= 100 && text.length() > 0) {
            return new DbcpException(code, 0, text.toString(), "HY000");
        }
        return exception(code, 0, text.toString());
    }

    public int getCode() { return code; }

    public int getSubCode() { return subCode; }

    public String getSQLState() { return sqlState; }
}
