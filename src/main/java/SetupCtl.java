/**
 * Controls a run: shutdown stops a running process before its files are changed.
 */
public interface SetupCtl {
    void shutdown ();

    void trace (String text);
}
