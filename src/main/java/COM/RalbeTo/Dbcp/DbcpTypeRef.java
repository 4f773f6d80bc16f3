package COM.RalbeTo.Dbcp;

import java.sql.Types;

/**
 * A java.sql.Types code that the driver carries as a reference type.
 */
public class DbcpTypeRef {

    public final int type;

    public DbcpTypeRef(int type) {
        this.type = type;
    }

    /**
     * Whether values of the Java class typeName are of this type: the class is the type's java.sql
     * interface or implements it.
     */
    public boolean matches(String typeName) {
        String name = (type == Types.BLOB ? "Blob" : type == Types.CLOB ? "Clob"
            : type == Types.REF ? "Ref" : type == Types.ARRAY ? "Array" : "Struct");
        try {
            return Class.forName("java.sql." + name).isAssignableFrom(Class.forName(typeName));
        } catch (Throwable e) {
            return false;
        }
    }
}
