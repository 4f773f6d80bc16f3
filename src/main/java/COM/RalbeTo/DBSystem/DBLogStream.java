package COM.RalbeTo.DBSystem;

/**
 * Reads the records of a log chain from the blocks of a DBBlockStream. A block holds the byte
 * count of its records at offset and the records from offset+17 on; a record may run on into the
 * next block. A record is op, ctl1, ctl2, trans, the number of data items and each item (its
 * length and bytes).
 */
public class DBLogStream {
	protected DBBlockStream blocks;
	protected int offset, blockLength, mode;
	protected byte[] block = null;
	protected int pos, end;
	protected long gen;
	protected int op = 0;
	protected long ctl1 = 0, ctl2 = 0, trans = 0;
	protected byte[][] data = null;

	public static byte[] record(int op, long ctl1, long ctl2, long trans, byte[][] data) {
		int n = 32;
		for (int i=0; data!=null && i<data.length; i++) {
			n += 4+data[i].length;
		}
		byte[] r = new byte[n];
		Value.putInt(op,r,0);
		Value.putLong(ctl1,r,4);
		Value.putLong(ctl2,r,12);
		Value.putLong(trans,r,20);
		Value.putInt(data!=null ? data.length : 0,r,28);
		for (int i=0, p=32; data!=null && i<data.length; p += 4+data[i++].length) {
			Value.putInt(data[i].length,r,p);
			Value.move(r,p+4,data[i],0,data[i].length);
		}
		return r;
	}

	/**
	 * @param offset where a block holds the byte count of its records
	 */
	public void set(DBBlockStream blocks, int offset, int blockLength) {
		this.blocks = blocks;
		this.offset = offset;
		this.blockLength = blockLength;
	}

	/**
	 * Starts over at the first block.
	 * @param mode 1: one chain, whose blocks keep its generation; 2: chains linked one after the
	 * other, the generation rising from chain to chain
	 */
	public void resetLog(int mode) {
		this.mode = mode;
		block = null;
		op = 0;
	}

	/**
	 * Blocks of a lower generation (left over from an earlier use of the page) end the chain.
	 */
	public void setGen(long gen) {
		this.gen = gen;
	}

	protected boolean nextBlock() throws DBException {
		byte[] b = blocks.getNextRead();
		if (b==null) {
			return false;
		}
		long g = Value.getLong(b,25);
		int used = Value.getInt(b,offset);
		if (g<gen || (mode==1 && block!=null && g!=gen) || used<0 || offset+17+used>blockLength) {
			return false;
		}
		block = b;
		gen = g;
		pos = offset+17;
		end = pos+used;
		return true;
	}

	protected boolean read(byte[] to) throws DBException {
		for (int i=0; i<to.length; ) {
			if (block!=null && pos<end) {
				int n = Math.min(to.length-i,end-pos);
				Value.move(to,i,block,pos,n);
				pos += n;
				i += n;
			} else if (!nextBlock()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves to the next record.
	 * @return false at the end of the chain
	 */
	public boolean scanLog() throws DBException {
		byte[] h = new byte[32];
		op = 0;
		if (!read(h) || Value.getInt(h,0)==0) {
			return false;
		}
		int n = Value.getInt(h,28);
		if (n<0 || n>64) {
			return false;
		}
		byte[][] d = new byte[n][];
		byte[] len = new byte[4];
		for (int i=0; i<n; i++) {
			int k = read(len) ? Value.getInt(len,0) : -1;
			if (k<0 || k>0x1000000 || !read(d[i] = new byte[k])) {
				return false;
			}
		}
		op = Value.getInt(h,0);
		ctl1 = Value.getLong(h,4);
		ctl2 = Value.getLong(h,12);
		trans = Value.getLong(h,20);
		data = d;
		return true;
	}

	public int getOp() { return op; }
	public long getCtl1() { return ctl1; }
	public long getCtl2() { return ctl2; }
	public long getTrans() { return trans; }
	public byte[][] getData() { return data; }
}
