package COM.RalbeTo.Dbcp;

/**
 * A session that answers requests with replies; null means no reply.
 */
public interface ClientSession extends DbcObject {

    LinkMessage request(LinkMessage input);

    void setInterface(CtlInterface ctl);
}
