import java.io.File;

/**
 * A folder that maps install into, under a parameter key ("install.path", "home.path"). Kind 1 is
 * the install folder, which the installer owns; kind 2 is the user's home.
 */
public class SetupPath {
    protected String key;
    protected String title;
    protected String[] details;
    protected int kind;
    protected File path;

    public SetupPath (String key, String title, String[] details, int kind) {
        this.key = key;
        this.title = title;
        this.details = details;
        this.kind = kind;
    }

    public String getKey () {
        return key;
    }

    public String getTitle () {
        return title;
    }

    public int getKind () {
        return kind;
    }

    public File getPath () {
        return path;
    }

    public void setPath (File path) {
        this.path = path;
    }
}
