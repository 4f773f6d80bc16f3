import java.util.Hashtable;

/**
 * A value that the filters put into scripts and property files, kept under its key in the
 * system's parameter table. Type 1 text, 2 number, 3 yes/no ("y"/"n"), 4 file path. The system
 * property prefix.key (e.g. server.port.number) overrides the default.
 */
public class SetupParameter {
    protected Hashtable parms;
    protected String key;
    protected String title;
    protected int type;
    protected String[] details;

    public SetupParameter (Hashtable parms, String key, String prefix, String title, int type,
        String[] details, String value) {
        this.parms = parms;
        this.key = key;
        this.title = title;
        this.type = type;
        this.details = details;
        setValue (System.getProperty (prefix + "." + key, value));
    }

    public String getTitle () {
        return title;
    }

    public int getType () {
        return type;
    }

    public String[] getDetails () {
        return details;
    }

    public String getValue () {
        return (String) parms.get (key);
    }

    public void setValue (String value) {
        parms.put (key, value);
    }
}
