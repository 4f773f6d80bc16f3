package COM.RalbeTo.DBSystem;

/**
 * A block of a variable file. Its prefix holds the flag (64), the record count at 1, the free
 * record slots at 5, the bottom of the record area at 9, the free list the block is on (plus one)
 * at 13, the free bytes at 17 and the next block of that free list at 21. Records grow up from
 * the prefix, variable data grows down from the bottom.
 */
public class DBPageVariable extends DBPage {
	public static final int COUNT = 1, SLOTS = 5, BOTTOM = 9, LIST = 13, FREE = 17, CHAIN = 21, SIZE = 29;

	public DBPageVariable(DBFile file) {
		super(file);
	}

	protected void format(int preSize) {
		Value.clear(data);
		data[0] = 64;
		Value.putInt(data.length,data,BOTTOM);
		Value.putInt(data.length-preSize,data,FREE);
		update();
	}

	/**
	 * Takes len bytes at the bottom of the free space.
	 * @return the offset of the bytes taken
	 */
	protected int takeBottom(int len) {
		int bottom = Value.getInt(data,BOTTOM)-len;
		Value.putInt(bottom,data,BOTTOM);
		Value.putInt(Value.getInt(data,FREE)-len,data,FREE);
		update();
		return bottom;
	}

	/**
	 * Takes the next record slot.
	 * @return the offset of the record
	 */
	protected int takeRecord(int preSize, int recLen) {
		int count = Value.getInt(data,COUNT);
		Value.putInt(count+1,data,COUNT);
		Value.putInt(Value.getInt(data,FREE)-recLen,data,FREE);
		update();
		return preSize+count*recLen;
	}
}
