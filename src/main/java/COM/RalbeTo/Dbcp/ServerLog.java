package COM.RalbeTo.Dbcp;

import java.io.PrintWriter;
import java.util.Date;

/**
 * Text log of a server: one line a message, with time, source, client, message class and code.
 */
public class ServerLog {

    protected PrintWriter out;

    public ServerLog(PrintWriter out) {
        this.out = out;
    }

    public synchronized void log(String source, long serverId, long sessionId, long clientId,
        int type, int code, long info, Object message) {
        out.println(new Date() + " " + source + (serverId > 0L ? ":" + serverId + (sessionId > 0L ? ":" + sessionId : "") : "")
            + " [" + clientId + "] " + type + "/" + code
            + (info != 0L ? " (" + info + ")" : "") + " " + message);
    }

    /**
     * Logs a message that asks for an answer; a log has no one to answer, so -1.
     */
    public int response(String source, long serverId, long sessionId, long clientId,
        int type, int code, long info, Object message) {
        log(source, serverId, sessionId, clientId, type, code, info, message);
        return -1;
    }
}
