package COM.RalbeTo.Dbcp;

/**
 * A value made at the server: its wire type, sub type, mark (not 0 for null) and data.
 */
public class LocalValue implements ServerValue {
    public byte type, subType, mark;
    public Object obj;

    public LocalValue(byte type, byte subType, byte mark, Object obj) {
        this.type = type;
        this.subType = subType;
        this.mark = mark;
        this.obj = obj;
    }

    public LocalValue(byte type, Object obj) {
        this(type, (byte) 0, (byte) (obj == null ? 1 : 0), obj);
    }

    public Object getData() {
        return obj;
    }
}
