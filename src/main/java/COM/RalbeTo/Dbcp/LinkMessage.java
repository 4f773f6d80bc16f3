package COM.RalbeTo.Dbcp;

import java.io.Serializable;
import java.util.Vector;

/**
 * A request or reply between a client session and its server: op code, id (request argument or
 * reply code), sequence flag, session, and typed data items that are read back in the order they
 * were put. Serializable so a link can carry it over a stream.
 */
public class LinkMessage implements Serializable {

    public short op;
    public int id;
    public int flag;
    public long sess;

    /**
     * type, sub type and mark (0 present, non-zero SQL null) of the item last read.
     */
    public byte type, subType, mark;

    protected Vector items = new Vector();
    protected transient int pos = 0;

    public LinkMessage(short op, int id) {
        this.op = op;
        this.id = id;
    }

    public void putData(byte type, byte subType, Object obj, int mark) {
        DbcpItem item = new DbcpItem();
        item.type = type;
        item.subType = subType;
        item.obj = obj;
        item.mark = (byte) mark;
        items.addElement(item);
    }

    public void putString(String s) {
        putData((byte) 32, (byte) 0, s, s != null ? 0 : 2);
    }

    public boolean more() {
        return pos < items.size();
    }

    /**
     * The next item's value, or null with mark 2 past the end.
     */
    public Object getData() {
        if (!more()) {
            mark = 2;
            return null;
        }
        DbcpItem item = (DbcpItem) items.elementAt(pos++);
        type = item.type;
        subType = item.subType;
        mark = item.mark;
        return item.obj;
    }

    public Object getArr() {
        return getData();
    }

    public void reset() {
        pos = 0;
    }

    public void clear() {
        items.removeAllElements();
        pos = 0;
    }
}
