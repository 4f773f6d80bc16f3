import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Walks the entries of the open bundle's maps for a pass (SetupStream and its subclasses), for
 * the system opened last.
 */
public class SetupTree {
    protected SetupCtl ctl;
    protected SetupBundle bundle;
    protected SetupSystem system;
    protected boolean down = false;

    public SetupTree (SetupCtl ctl) {
        this.ctl = ctl;
    }

    /**
     * Opens the bundle jar, which must hold the entry named; null when it can't be used.
     */
    public SetupConfiguration[] selectBundle (String entry, String path) {
        try {
            SetupBundle b = new SetupBundle (new File (path));
            if (b.getZip ().getEntry (entry) == null) {
                trace ("no " + entry + " in " + path);
                b.close ();
                return null;
            }
            bundle = b;
            return b.getConfigurations ();
        }
        catch (Exception e) {
            trace ("selectBundle: " + e);
            return null;
        }
    }

    /**
     * Binds the system's maps; false when the bundle holds none of them.
     */
    boolean open (SetupSystem system) throws IOException {
        this.system = system;
        boolean any = false;
        for (Enumeration e = system.getMaps (); e.hasMoreElements (); ) {
            any |= bundle.getZip ().getEntry ((String) e.nextElement ()) != null;
        }
        return any;
    }

    /**
     * Runs the pass over every selected entry, first counting them when count is set, and returns
     * how many it processed (-1 on an error).
     */
    public int execute (SetupStream stream, boolean count) {
        try {
            if (count) {
                stream.total = walk (new SetupStream (stream.action, null));
            }
            return walk (stream);
        }
        catch (IOException e) {
            trace ("execute: " + e);
            return -1;
        }
    }

    int walk (SetupStream stream) throws IOException {
        int n = 0;
        for (Enumeration e = bundle.getZip ().entries (); e.hasMoreElements (); ) {
            ZipEntry entry = (ZipEntry) e.nextElement ();
            SetupMap map = system.getMap (entry.getName ());
            if (map == null) {
                continue;
            }
            ZipInputStream in = new ZipInputStream (bundle.getZip ().getInputStream (entry));
            try {
                for (ZipEntry file; (file = in.getNextEntry ()) != null; ) {
                    SetupCriteria found = file.isDirectory ()? null :
                        stream.action.find (map, file.getName ());
                    if (found != null) {
                        n++;
                        if (!stream.process (this, map, file.getName (), found, in)) {
                            return n;
                        }
                    }
                }
            }
            finally {
                in.close ();
            }
        }
        return n;
    }

    boolean isScript (SetupMap map, String name) {
        return system.isScript (map, name);
    }

    /**
     * Tells the control once, before the first file is changed.
     */
    void shutdown () {
        if (!down) {
            down = true;
            ctl.shutdown ();
        }
    }

    public void trace (String text) {
        ctl.trace (text);
    }

    public void close () throws IOException {
        if (bundle != null) {
            bundle.close ();
        }
    }
}
