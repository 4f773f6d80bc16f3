package COM.RalbeTo.DBSystem;

/**
 * A row of values held by index. The forms with a flag fill and read the buffer in turn.
 */
public class ValueBuffer implements Bufferable {
	public Value[] buffer;
	protected int next = 0;

	public ValueBuffer(int length) {
		newBuffer(length);
	}

	public ValueBuffer(ColDescr[] cols) {
		this(cols.length);
	}

	public void newBuffer(int length) {
		buffer = new Value[length];
	}

	public void clear() {
		Value.clear(buffer);
	}

	public Value getValue(byte type, int idx, int len) {
		return buffer[idx];
	}

	public Value getValue(byte type, int disp, int len, boolean isFirst) {
		if (isFirst) {
			next = 0;
		}
		return buffer[next++];
	}

	public void putValue(Value v, int idx, int len) {
		buffer[idx] = v;
	}

	public void putValue(Value v, int disp, int len, boolean isFirst) {
		if (isFirst) {
			next = 0;
		}
		buffer[next++] = v;
	}
}
