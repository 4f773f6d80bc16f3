/*
 * Builds the bundle in memory one map at a time: each map's files are read whole, zipped into a
 * byte array and stored as one entry of the outer jar, whose manifest starts Setup. Folders are
 * walked in sorted order, so the entry order follows the file names. A separate Java process runs
 * Build to make the database folder, and db.jar is added only when that run exits with 0 and
 * leaves the folder non-empty.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the installer's bundle from the build output: java SetupPack bundle.jar basedir.
 * The bundle holds the Setup classes (started by Setup) and the maps: one per folder of
 * src/main/setup (scripts, property files, index templates and pages), lib (the
 * project's classes under each jar name that the configurations install, and the jars of
 * target/lib), db (a database made by Build) and README.md as readme.txt in admdoc and doc.
 */
public class SetupPack {
    static final String[] JARS = {"fsjserver", "fsjadm", "fsjclient", "fsjdirect"};

    public static void main (String[] args) throws Exception {
        // Made absolute so that getParentFile is not null when args[0] is a bare file name.
        File bundle = new File (args[0]).getAbsoluteFile (), base = new File (args[1]);
        File classes = new File (base, "target/classes"), setup = new File (base, "src/main/setup");
        Manifest manifest = new Manifest ();
        manifest.getMainAttributes ().put (Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes ().put (Attributes.Name.MAIN_CLASS, "Setup");
        bundle.getParentFile ().mkdirs ();
        JarOutputStream out = new JarOutputStream (new FileOutputStream (bundle), manifest);
        try {
            File[] files = sorted (classes);
            for (int i = 0; i < files.length; i++) {
                // Only the top level of target/classes is scanned, so the Setup classes land at
                // the jar root, where SetupBundle's name test looks for the configurations.
                if (files[i].getName ().startsWith ("Setup") && files[i].getName ().endsWith (".class")) {
                    put (out, files[i].getName (), read (files[i]));
                }
            }
            File[] maps = sorted (setup);
            for (int i = 0; i < maps.length; i++) {
                Vector names = new Vector (), data = new Vector ();
                add (maps[i], "", names, data);
                // README.md goes into the admdoc and doc maps only, and only when it exists.
                File readme = new File (base, "README.md");
                if ((maps[i].getName ().equals ("admdoc") || maps[i].getName ().equals ("doc")) && readme.exists ()) {
                    names.addElement ("readme.txt");
                    data.addElement (read (readme));
                }
                put (out, maps[i].getName () + ".jar", zip (names, data));
            }
            Vector names = new Vector (), data = new Vector ();
            // The same archive of all project classes is stored under every name in JARS.
            byte[] project = zip (classes);
            for (int i = 0; i < JARS.length; i++) {
                names.addElement (JARS[i] + ".jar");
                data.addElement (project);
            }
            File[] libs = sorted (new File (base, "target/lib"));
            for (int i = 0; i < libs.length; i++) {
                // The version is cut from the first hyphen that is followed by a digit:
                // foo-1.2.jar becomes foo.jar.
                names.addElement (libs[i].getName ().replaceFirst ("-[0-9].*", "") + ".jar");
                data.addElement (read (libs[i]));
            }
            put (out, "lib.jar", zip (names, data));
            File db = new File (base, "target/setup-db");
            // Runs Build with this Java installation and the project's classes, passing -r and the
            // database folder; inheritIO shows its output on this console.
            Process build = new ProcessBuilder (new String[] {
                new File (System.getProperty ("java.home"), "bin/java").getPath (), "-cp",
                classes.getPath (), "Build", "-r", db.getPath ()}).inheritIO ().start ();
            // A failed or empty build only leaves db.jar out; the rest of the bundle is still
            // written.
            if (build.waitFor () == 0 && sorted (db).length > 0) {
                put (out, "db.jar", zip (db));
            }
            else {
                System.err.println ("SetupPack: Build made no database, the bundle has no db map");
            }
        }
        finally {
            out.close ();
        }
    }

    /**
     * An unreadable or missing folder gives an empty array, so an absent src/main/setup or
     * target/lib just adds nothing. Sorting by path makes the entry order stable.
     */
    static File[] sorted (File dir) {
        File[] files = dir.listFiles ();
        if (files == null) {
            return new File[0];
        }
        java.util.Arrays.sort (files);
        return files;
    }

    /**
     * Walks dir depth first, naming each file by its path below the starting folder with '/'
     * separators, such as a/b.txt. names and data stay paired by index.
     */
    static void add (File dir, String prefix, Vector names, Vector data) throws IOException {
        File[] files = sorted (dir);
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory ()) {
                add (files[i], prefix + files[i].getName () + "/", names, data);
            }
            else {
                names.addElement (prefix + files[i].getName ());
                data.addElement (read (files[i]));
            }
        }
    }

    static byte[] zip (File dir) throws IOException {
        Vector names = new Vector (), data = new Vector ();
        add (dir, "", names, data);
        return zip (names, data);
    }

    /**
     * Builds a complete zip in memory, with names[i] holding data[i].
     */
    static byte[] zip (Vector names, Vector data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
        ZipOutputStream out = new ZipOutputStream (bytes);
        for (int i = 0; i < names.size (); i++) {
            put (out, (String) names.elementAt (i), (byte[]) data.elementAt (i));
        }
        out.close ();
        return bytes.toByteArray ();
    }

    static void put (ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry (new ZipEntry (name));
        out.write (data);
        out.closeEntry ();
    }

    static byte[] read (File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
        InputStream in = new FileInputStream (file);
        try {
            SetupStream.copy (in, bytes);
        }
        finally {
            in.close ();
        }
        return bytes.toByteArray ();
    }
}
