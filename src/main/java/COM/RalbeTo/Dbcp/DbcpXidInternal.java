/*
 * A DbcpXid that serves as a value key for an XA branch. Its equals and hashCode compare the two
 * id arrays by content, so xids with the same format id and bytes match as map keys even when they
 * are different objects. toString prints both ids in hex.
 */
package COM.RalbeTo.Dbcp;

import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * The server's key of an XA branch: equal when format id and both ids are.
 */
public class DbcpXidInternal extends DbcpXid {

    public DbcpXidInternal(Xid xid) {
        super(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
    }

    /**
     * Only another DbcpXidInternal can be equal; a plain DbcpXid with the same ids cannot.
     */
    public boolean equals(Object o) {
        return o instanceof DbcpXidInternal && ((DbcpXidInternal) o).formatId == formatId
            && Arrays.equals(((DbcpXidInternal) o).globalTransactionId, globalTransactionId)
            && Arrays.equals(((DbcpXidInternal) o).branchQualifier, branchQualifier);
    }

    public int hashCode() {
        // XOR of the three content hashes keeps the hash consistent with equals: equal keys get
        // equal hashes.
        return formatId ^ Arrays.hashCode(globalTransactionId) ^ Arrays.hashCode(branchQualifier);
    }

    public String toString() {
        return "Xid(" + formatId + "," + hex(globalTransactionId) + "," + hex(branchQualifier) + ")";
    }

    protected static String hex(byte[] b) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            // Each byte becomes two lowercase digits, high nibble first. For example, byte -1
            // gives (-1 >> 4) & 15 = 15 and -1 & 15 = 15, so "ff". The mask drops the sign bits
            // that >> copies in.
            s.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
        }
        return s.toString();
    }
}
