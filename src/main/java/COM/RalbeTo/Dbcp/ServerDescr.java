package COM.RalbeTo.Dbcp;

/**
 * Description of a column or Java type as the server reports it.
 */
public interface ServerDescr {

    int getFlags();

    int getLength();

    String getName();

    int getScale();

    int getType();

    int getSubType();

    String getTypeName();

    String getTitle();
}
