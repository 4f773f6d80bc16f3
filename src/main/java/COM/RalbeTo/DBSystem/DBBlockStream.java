package COM.RalbeTo.DBSystem;

/**
 * A chain of log blocks that a DBLogStream reads forward or backward and writes.
 */
public interface DBBlockStream {

    public byte[] getNextRead() throws DBException;

    public byte[] getNextWrite(long blockAddress) throws DBException;

    public byte[] getPriorRead() throws DBException;

    public byte[] restoreNextRead() throws DBException;

    public byte[] restoreNextWrite() throws DBException;

    public byte[] restorePriorRead() throws DBException;

    /**
     * Marks the current read position for restoreNextRead.
     */
    public void saveNextRead();
}
