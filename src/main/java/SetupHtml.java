import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Lists the selected entries into an extract: for each, the template with ${file} (the entry
 * name) and ${title} (an HTML page's title, else the name) is added to the extract under the
 * folder of the entry's map (${doc}), which the extract's filter puts into its page.
 */
public class SetupHtml extends SetupStream {
    protected SetupExtract target;
    protected String template;

    public SetupHtml (SetupAction action, SetupExtract target, String template) {
        super (action, null);
        this.target = target;
        this.template = template;
    }

    boolean process (SetupTree tree, SetupMap map, String name, SetupCriteria found,
        InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream ();
        copy (in, data);
        String text = data.toString ("ISO-8859-1"), lower = text.toLowerCase ();
        int i = lower.indexOf ("<title>"), j = lower.indexOf ("</title>");
        Hashtable values = new Hashtable ();
        values.put ("file", name);
        values.put ("title", i >= 0 && j > i? text.substring (i + 7, j).trim () : name);
        String key = map.folder != null? map.folder : map.getBase ();
        Object list = target.get (key);
        target.put (key, (list == null? "" : list.toString ()) +
            SetupTextFilter.substitute (template, values));
        return true;
    }
}
