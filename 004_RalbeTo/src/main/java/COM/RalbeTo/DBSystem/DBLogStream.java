package COM.RalbeTo.DBSystem;

/**
 * Reads the records of a log set from the blocks of a DBBlockStream. The log record format is
 * not part of the engine yet (see DBTransaction): scanning reports that the log is not available.
 */
public class DBLogStream {
	protected DBBlockStream blocks;
	protected int offset, blockLength, mode;
	protected long gen;
	protected int op = 0;
	protected long ctl1 = 0, ctl2 = 0, trans = 0;

	/**
	 * @param offset where records start in a block
	 */
	public void set(DBBlockStream blocks, int offset, int blockLength) {
		this.blocks = blocks;
		this.offset = offset;
		this.blockLength = blockLength;
	}

	public void resetLog(int mode) {
		this.mode = mode;
		op = 0;
	}

	public void setGen(long gen) {
		this.gen = gen;
	}

	/**
	 * Moves to the next record.
	 * @return false at the end of the set
	 */
	public boolean scanLog() throws DBException {
		throw new DBException(DBException.DBNOTIMPLEMENTED, "transaction log not available");
	}

	public int getOp() { return op; }
	public long getCtl1() { return ctl1; }
	public long getCtl2() { return ctl2; }
	public long getTrans() { return trans; }
}
