import java.io.File;

/**
 * Told of each file processed; false stops the processing.
 */
public interface SetupProgress {
    boolean progress (String pass, File unit, int index, long completed, long total);

    boolean progress (String pass, File unit, int index, long completed, long total, boolean install);
}
