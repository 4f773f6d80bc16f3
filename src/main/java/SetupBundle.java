import java.io.File;
import java.io.IOException;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The bundle jar: the installer's classes with one Setup*Configuration class per sub-system, and
 * the maps, each a jar named by its base and the bundle's own extension (lib.jar).
 */
public class SetupBundle {
    protected ZipFile zip;
    protected File file;

    public SetupBundle (File file) throws IOException {
        this.file = file;
        zip = new ZipFile (file);
    }

    public String getExtension () {
        String name = file.getName ();
        int i = name.lastIndexOf ('.');
        return i > 0? name.substring (i) : ".jar";
    }

    ZipFile getZip () {
        return zip;
    }

    /**
     * Creates and initializes the configurations that the bundle holds, by class name.
     */
    SetupConfiguration[] getConfigurations () throws Exception {
        Vector found = new Vector ();
        ClassLoader loader = new URLClassLoader (new java.net.URL[] {file.toURI ().toURL ()},
            SetupBundle.class.getClassLoader ());
        for (Enumeration e = zip.entries (); e.hasMoreElements (); ) {
            String name = ((ZipEntry) e.nextElement ()).getName ();
            if (name.startsWith ("Setup") && name.endsWith ("Configuration.class") &&
                !name.equals ("SetupConfiguration.class")) {
                SetupConfiguration c = (SetupConfiguration) loader.loadClass (
                    name.substring (0, name.length () - 6)).getDeclaredConstructor ().newInstance ();
                c.init (this);
                found.addElement (c);
            }
        }
        SetupConfiguration[] configurations = new SetupConfiguration[found.size ()];
        found.copyInto (configurations);
        return configurations;
    }

    void close () throws IOException {
        zip.close ();
    }
}
