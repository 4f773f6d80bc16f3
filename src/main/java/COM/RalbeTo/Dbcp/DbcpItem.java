package COM.RalbeTo.Dbcp;

import java.io.Serializable;

/**
 * One typed value: a bound parameter, a fetched column, or a message item.
 */
public class DbcpItem implements Serializable {

    public Object obj = null;
    public byte mark = 2;
    public byte type = 0;
    public byte subType = 0;

    public void clear() {
        obj = null;
        mark = 2;
    }
}
