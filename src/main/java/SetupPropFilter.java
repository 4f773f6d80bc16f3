/*
 * Loads a property file, replaces the parameters in every value through substitute, and stores the
 * result with the title as its header comment.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Rewrites a property file with the parameters put into its values, under a header title.
 */
public class SetupPropFilter extends SetupTextFilter {
    protected String title;

    public SetupPropFilter (Hashtable parms, String title) {
        super (parms);
        this.title = title;
    }

    public void filter (InputStream in, OutputStream out) throws IOException {
        Properties prop = new Properties ();
        prop.load (in);
        // Only existing keys get new values, so the key set does not change during the loop.
        for (Enumeration e = prop.keys (); e.hasMoreElements (); ) {
            String key = (String) e.nextElement ();
            prop.put (key, substitute (prop.getProperty (key), parms));
        }
        // store writes the keys in hash order with a date line, dropping the source file's
        // comments and layout.
        prop.store (out, title);
    }
}
