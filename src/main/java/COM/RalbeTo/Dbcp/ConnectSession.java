package COM.RalbeTo.Dbcp;

/**
 * Client session that connects to a catalog with the login fields and options
 * ("key=value;..." strings read by getOption).
 */
public abstract class ConnectSession implements ClientSession {

    public String catalogName = null;
    public long connectOptions = 0L;

    /**
     * The value of key in "k1=v1;k2=v2", keys compared ignoring case, or null.
     */
    public static String getOption(String options, String key) {
        if (options == null) { return null; }
        int start = 0;
        while (start <= options.length()) {
            int end = options.indexOf(';', start);
            if (end < 0) { end = options.length(); }
            int eq = options.indexOf('=', start);
            if (eq > start && eq < end
                && options.substring(start, eq).trim().equalsIgnoreCase(key)) {
                return options.substring(eq + 1, end).trim();
            }
            start = end + 1;
        }
        return null;
    }

    public static String getOption(String options, String key, String defaultValue) {
        String s = getOption(options, key);
        return s != null ? s : defaultValue;
    }

    /**
     * Connects as split[2] with password split[3] to schema split[4] with options split[5].
     * @return the connection id
     */
    public int connect(String[] split) throws DbcpException {
        LinkMessage m = newMessage((short) 4, 0);
        for (int i = 2; i <= 5; ++i) { m.putString(split[i]); }
        LinkMessage r = request(m);
        if (r == null) { throw DbcpException.exception(1); }
        if (r.op != 5 || r.id != 0) { throw DbcpException.exception(r); }
        int id = ((Number) r.getData()).intValue();
        catalogName = (String) r.getData();
        connectOptions = ((Number) r.getData()).longValue();
        return id;
    }

    public void remove() {
        catalogName = null;
        connectOptions = 0L;
    }
}
