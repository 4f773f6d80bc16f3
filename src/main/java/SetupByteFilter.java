/*
 * Reads the whole file into memory and writes every occurrence of the reference serial's bytes as
 * the configuration's serial. Both strings are taken as ISO-8859-1 bytes, and when they differ in
 * length the file passes through unchanged.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the configuration's serial serials[1] where a file holds the reference serials[0] (the
 * database header).
 */
public class SetupByteFilter implements SetupFilter {
    protected String[] serials;

    public SetupByteFilter (String[] serials) {
        this.serials = serials;
    }

    public void filter (InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream ();
        SetupStream.copy (in, buffer);
        byte[] b = buffer.toByteArray ();
        byte[] from = serials[0].getBytes ("ISO-8859-1");
        byte[] to = serials[1].getBytes ("ISO-8859-1");
        // Equal lengths keep the file's size and offsets; otherwise the loop never runs. For from
        // "AB", to "XY" and b "ABAB", matches at 0 and 2 give "XYXY".
        for (int i = 0; from.length == to.length && i + from.length <= b.length; i++) {
            int j = 0;
            while (j < from.length && b[i + j] == from[j]) {
                j++;
            }
            if (j == from.length) {
                System.arraycopy (to, 0, b, i, to.length);
            }
        }
        out.write (b);
    }
}
