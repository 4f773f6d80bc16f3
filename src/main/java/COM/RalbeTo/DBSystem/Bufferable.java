package COM.RalbeTo.DBSystem;

/**
 * Values held at a displacement and length; the forms with a flag step through the keys in turn,
 * the flag marking the first.
 */
public interface Bufferable {
	public Value getValue(byte type, int disp, int len);
	public Value getValue(byte type, int disp, int len, boolean isFirst);
	public void putValue(Value v, int disp, int len);
	public void putValue(Value v, int disp, int len, boolean isFirst);
}
