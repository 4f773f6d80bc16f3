package COM.RalbeTo.Dbcp;

import java.io.Serializable;

import javax.transaction.xa.Xid;

/**
 * An xid as it travels in an XA request: three items, the format id, the global transaction id
 * and the branch qualifier.
 */
public class DbcpXid implements Xid, Serializable {

    protected int formatId;
    protected byte[] globalTransactionId;
    protected byte[] branchQualifier;

    public DbcpXid(int formatId, byte[] globalTransactionId, byte[] branchQualifier) {
        this.formatId = formatId;
        this.globalTransactionId = globalTransactionId;
        this.branchQualifier = branchQualifier;
    }

    public int getFormatId() { return formatId; }

    public byte[] getGlobalTransactionId() { return globalTransactionId; }

    public byte[] getBranchQualifier() { return branchQualifier; }

    public static void putXid(LinkMessage m, Xid xid) {
        m.putData((byte) 112, (byte) 0, new Integer(xid.getFormatId()), 0);
        m.putData((byte) -32, (byte) 0, xid.getGlobalTransactionId(), 0);
        m.putData((byte) -32, (byte) 0, xid.getBranchQualifier(), 0);
    }

    /**
     * @return the next xid of the message, or null at its end
     */
    public static DbcpXid getXid(LinkMessage m) {
        if (!m.more()) { return null; }
        return new DbcpXid(((Number) m.getData()).intValue(), (byte[]) m.getData(),
            (byte[]) m.getData());
    }
}
