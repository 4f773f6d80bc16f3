import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Removes the installed files of the selected entries (files false only counts those that exist),
 * with folders true also the folders left empty, up to the map's path (and the install folder
 * itself). keep spares the files whose criteria has replace false.
 */
public class SetupDelete extends SetupStream {
    protected boolean files;
    protected boolean folders;
    protected boolean keep;
    protected int count;

    public SetupDelete (SetupAction action, boolean files, boolean folders,
        SetupProgress progress, boolean keep) {
        super (action, null);
        this.files = files;
        this.folders = folders;
        this.progress = progress;
        this.keep = keep;
    }

    boolean process (SetupTree tree, SetupMap map, String name, SetupCriteria found,
        InputStream in) throws IOException {
        File file = map.getFile (name);
        if (!file.exists ()) {
            return true;
        }
        count++;
        if (files && !(keep && !found.getReplace ())) {
            tree.shutdown ();
            file.delete ();
            File root = map.getPath ().getPath ();
            for (File d = file.getParentFile (); folders && d != null && !d.equals (root) && d.delete (); ) {
                d = d.getParentFile ();
            }
            if (folders && map.getPath ().getKind () == 1) {
                root.delete ();
            }
        }
        return notify (map, file, false);
    }
}
