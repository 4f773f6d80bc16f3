import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A pass of SetupTree over the entries of the bundle that the action selects. This one copies
 * them to a stream (none: it only counts their bytes); its subclasses install, delete and list
 * them.
 */
public class SetupStream {
    protected SetupAction action;
    protected OutputStream out;
    protected SetupProgress progress;
    protected long size;
    protected int completed;
    protected int total;

    public SetupStream (SetupAction action, OutputStream out) {
        this.action = action;
        this.out = out;
    }

    /**
     * Processes one selected entry, the stream positioned at its data; false stops the pass.
     */
    boolean process (SetupTree tree, SetupMap map, String name, SetupCriteria found,
        InputStream in) throws IOException {
        size += copy (in, out);
        return true;
    }

    boolean notify (SetupMap map, File file, boolean install) {
        completed++;
        return progress == null ||
            progress.progress (map.getKind (), file, completed - 1, completed, total, install);
    }

    static long copy (InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long size = 0;
        for (int n; (n = in.read (buffer)) > 0; size += n) {
            if (out != null) {
                out.write (buffer, 0, n);
            }
        }
        return size;
    }
}
