import java.io.File;
import java.util.Hashtable;

/**
 * A map is a jar inside the bundle, named by its base and the bundle's extension (lib.jar); its
 * files install into a folder of a path. With own true that folder is the given one or else the
 * base name (lib); with own false it is the given one or else the path itself.
 */
public class SetupMap {
    protected String name;
    protected SetupPath path;
    protected String folder;
    protected String kind;
    protected boolean enabled = true;
    protected Hashtable filters = new Hashtable ();

    public SetupMap (String name, SetupPath path) {
        this (name, path, null, true, null);
    }

    public SetupMap (String name, SetupPath path, String folder) {
        this (name, path, folder, true, null);
    }

    public SetupMap (String name, SetupPath path, String folder, boolean own) {
        this (name, path, folder, own, null);
    }

    public SetupMap (String name, SetupPath path, String folder, boolean own, String kind) {
        this.name = name;
        this.path = path;
        this.folder = (folder == null && own)? getBase () : folder;
        this.kind = kind;
    }

    public String getBase () {
        int i = name.lastIndexOf ('.');
        return i < 0? name : name.substring (0, i);
    }

    /**
     * The kind of files held ("scripts"), else the base name; shown as the pass of the progress.
     */
    public String getKind () {
        return kind != null? kind : getBase ();
    }

    public SetupPath getPath () {
        return path;
    }

    public File getFile (String entry) {
        File root = path.getPath ();
        return new File (folder == null? root : new File (root, folder),
            entry.replace ('/', File.separatorChar));
    }

    public void putFilter (String entry, SetupFilter filter) {
        filters.put (entry, filter);
    }

    public SetupFilter getFilter (String entry) {
        return (SetupFilter) filters.get (entry);
    }

    public boolean getEnabled () {
        return enabled;
    }

    public void setEnabled (boolean enabled) {
        this.enabled = enabled;
    }
}
