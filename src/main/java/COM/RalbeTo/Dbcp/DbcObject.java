package COM.RalbeTo.Dbcp;

/**
 * An end of a message exchange: it makes the messages and is removed when done.
 */
public interface DbcObject {

    LinkMessage newMessage(short op, int id);

    void remove();
}
