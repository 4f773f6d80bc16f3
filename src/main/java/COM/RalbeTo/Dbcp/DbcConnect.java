package COM.RalbeTo.Dbcp;

/**
 * A connection on a client session: its id at the server, the login fields and the catalog.
 */
public class DbcConnect {

    public ClientSession sess;
    public int connectId;
    public String[] options;
    public String catalogName;

    public DbcConnect(ClientSession sess, int connectId, String[] options, String catalogName) {
        this.sess = sess;
        this.connectId = connectId;
        this.options = options;
        this.catalogName = catalogName;
    }

    public LinkMessage newMessage(short op, int id) {
        return sess.newMessage(op, id);
    }

    /**
     * @return the reply, which must have op; any other reply is the server's refusal
     */
    public LinkMessage request(LinkMessage m, short op) throws DbcpException {
        LinkMessage reply = sess.request(m);
        if (reply == null) { throw DbcpException.exception(4, "Server not responding"); }
        if (reply.op != op) { throw DbcpException.exception(reply); }
        return reply;
    }
}
