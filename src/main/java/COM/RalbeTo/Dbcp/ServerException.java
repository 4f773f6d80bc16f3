package COM.RalbeTo.Dbcp;

/**
 * Error raised by a server connection or statement: codes (the first is the error), category
 * (1 compiler, 2 engine, 3 checked exception, 5 DDL), position and message strings.
 */
public class ServerException extends Exception {

    public int[] codes;
    public int category, line, column;
    public String[] strings;
    public int msgId = 0;
    public boolean breakFlag = false;

    public ServerException(int[] codes, int category, int line, int column, String[] strings) {
        super(strings != null && strings.length > 0 ? strings[0] : null);
        this.codes = codes;
        this.category = category;
        this.line = line;
        this.column = column;
        this.strings = strings;
    }

    public void setMsgId(int msgId) { this.msgId = msgId; }

    public void setBreak() { breakFlag = true; }
}
