import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Rewrites a file while it is installed.
 */
public interface SetupFilter {
    void filter (InputStream in, OutputStream out) throws IOException;
}
