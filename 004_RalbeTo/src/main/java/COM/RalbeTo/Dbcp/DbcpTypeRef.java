package COM.RalbeTo.Dbcp;

/**
 * A java.sql.Types code that the driver carries as a reference type.
 */
public class DbcpTypeRef {

    public final int type;

    public DbcpTypeRef(int type) {
        this.type = type;
    }
}
