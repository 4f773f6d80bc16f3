package COM.RalbeTo.Dbcp;

/**
 * What a server session asks of the control that started it.
 */
public interface CtlInterface {

    String code(String s);

    Object getCatalog(String name);

    ServerConnect getConnect(String user, String password, String schema,
        String options, long flags) throws ServerException;

    Object getConnection(ClassCtl classCtl);

    MetaTypes getMetaTypes();

    long getSessId();

    LinkMessage requestXA(LinkMessage output, ServerConnect connect);

    boolean setDirectConnect(boolean enable);
}
