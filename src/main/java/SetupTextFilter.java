/*
 * Copies a text to the output with each ${key} found in the table replaced by its value. The
 * stream form reads and writes ISO-8859-1, one char per byte, and hands over to the reader form,
 * which reads all input into memory before substituting.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Hashtable;

/**
 * Replaces each ${key} of a text by the value of key in the table; unknown keys stay as they are.
 */
public class SetupTextFilter implements SetupFilter {
    protected Hashtable parms;

    public SetupTextFilter (Hashtable parms) {
        this.parms = parms;
    }

    public void filter (InputStream in, OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter (out, "ISO-8859-1");
        filter (new InputStreamReader (in, "ISO-8859-1"), writer);
        writer.flush ();
    }

    public void filter (Reader in, Writer out) throws IOException {
        StringBuffer text = new StringBuffer ();
        char[] buffer = new char[4096];
        // All input is read first, so a placeholder split between two reads still matches.
        for (int n; (n = in.read (buffer)) > 0; ) {
            text.append (buffer, 0, n);
        }
        out.write (substitute (text.toString (), parms));
        out.flush ();
    }

    static String substitute (String text, Hashtable parms) {
        StringBuffer result = new StringBuffer ();
        int i = 0, j, k;
        while ((j = text.indexOf ("${", i)) >= 0 && (k = text.indexOf ('}', j)) > 0) {
            Object value = parms.get (text.substring (j + 2, k));
            // An unknown key is copied through its closing brace, which keeps the placeholder:
            // with x=1, "a${x}b${y}" becomes "a1b${y}".
            result.append (text.substring (i, value == null? k + 1 : j));
            if (value != null) {
                result.append (value);
            }
            i = k + 1;
        }
        return result.append (text.substring (i)).toString ();
    }
}
