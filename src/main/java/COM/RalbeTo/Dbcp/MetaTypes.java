package COM.RalbeTo.Dbcp;

/**
 * Java class names and type values by info id.
 */
public interface MetaTypes {

    String getClass(int id);

    Long getType(int id);
}
