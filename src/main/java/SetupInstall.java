/*
 * Writes each selected entry to its file under the map's folder, creating the parent folders
 * first, and passes the data through the map's filter for that entry when one is set. Scripts are
 * marked executable, and every entry, written or kept, is reported to the progress.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the selected entries into their map folders through the map's filters. An existing
 * file whose criteria has replace false is kept.
 */
public class SetupInstall extends SetupStream {

    public SetupInstall (SetupAction action, SetupProgress progress) {
        super (action, null);
        this.progress = progress;
    }

    boolean process (SetupTree tree, SetupMap map, String name, SetupCriteria found,
        InputStream in) throws IOException {
        File file = map.getFile (name);
        // A missing file is always written; an existing one only when its criteria allows
        // replacing.
        if (!file.exists () || found.getReplace ()) {
            tree.shutdown ();
            file.getParentFile ().mkdirs ();
            OutputStream out = new FileOutputStream (file);
            try {
                SetupFilter filter = map.getFilter (name);
                if (filter != null) {
                    filter.filter (in, out);
                }
                else {
                    // Only unfiltered copies add to size.
                    size += copy (in, out);
                }
            }
            finally {
                out.close ();
            }
            if (tree.isScript (map, name)) {
                file.setExecutable (true);
            }
        }
        return notify (map, file, true);
    }
}
