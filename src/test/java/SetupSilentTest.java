/*
 * Exercises the installer's silent mode against a setup jar that SetupPack builds once from the
 * working directory for the whole class. Each test installs into temp/inst with user.home pointed
 * at temp/home, so the per-user .prop files the installer writes can be checked and, after
 * uninstall, seen to be gone. restore resets user.home and clears the port property that one test
 * sets. install and uninstall return null on success and a message on failure, and the tests
 * compare that value directly. Other tests build a modified jar, walk SetupTree configurations by
 * hand, or start the jar as a separate process to check its usage output.
 */
import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.Dbcp.Adm.ServerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SetupSilentTest {
    /**
     * A static TempDir is shared by all tests, so the jar packed once in pack is reused.
     */
    @TempDir static File packed;
    @TempDir File temp;
    static File bundle;
    File home, dir;
    String userHome;

    @BeforeAll
    static void pack () throws Exception {
        // Packing runs once; each test that needs the stock bundle uses this file.
        bundle = new File (packed, "setup.jar");
        SetupPack.main (new String[] {bundle.getPath (), new File ("").getAbsolutePath ()});
    }

    @BeforeEach
    void folders () {
        // Saved so restore can put it back; the installer writes its .prop files under user.home.
        userHome = System.getProperty ("user.home");
        home = new File (temp, "home");
        dir = new File (temp, "inst");
        home.mkdirs ();
        System.setProperty ("user.home", home.getPath ());
    }

    @AfterEach
    void restore () {
        System.setProperty ("user.home", userHome);
        // Only installAndUninstall sets the port, and a leftover value would change the port other
        // installs write.
        System.clearProperty ("server.port.number");
    }

    String read (File f) throws Exception {
        // ISO-8859-1 maps each byte to one char, so any file content can be searched without
        // decoding errors.
        return new String (Files.readAllBytes (f.toPath ()), "ISO-8859-1");
    }

    @Test
    void installAndUninstall () throws Exception {
        // The property sets the server port, which must show up in the start script and in
        // server.prop, while logger.prop keeps port 8000.
        System.setProperty ("server.port.number", "8123");
        assertNull (SetupSilent.install (dir, bundle));
        File server = new File (dir, "server"), script = new File (server, "ServerStartup.sh");
        assertTrue (script.canExecute ());
        // Script paths are absolute, so the script does not depend on the directory it is started
        // from.
        assertTrue (read (script).contains ("exec \"java\" -cp \"" + server.getAbsolutePath () +
            "/lib/fsjserver.jar\" ServerStartup \"$@\" \"localhost\" 8123 \"firstsql@" + server.getAbsolutePath () + "/db\""));
        assertTrue (read (new File (home, "server.prop")).contains ("port.1=8123"));
        assertTrue (read (new File (dir, "adm/conf/logger.prop")).contains ("FirstSQL_port=8000"));
        assertTrue (new File (dir, "client/lib/fsjclient.jar").exists ());
        assertTrue (new File (server, "lib/fsjadm.jar").exists ());
        assertTrue (new File (dir, "adm/Adm.sh").canExecute ());
        assertTrue (read (new File (home, "adm.prop")).contains ("hostname=localhost"));
        assertFalse (new File (server, "lib/fsjdirect.jar").exists ());
        assertTrue (read (new File (server, "doc/index.html")).contains ("<a href=\"admindex.html\">Administration</a>"));
        // uninstall must remove everything, the .prop files written to home included, leaving both
        // directories empty.
        assertNull (SetupSilent.uninstall (dir, bundle));
        assertEquals (0, dir.list ().length);
        assertEquals (0, home.list ().length);
    }

    @Test
    void minimalKeepsUserFiles () throws Exception {
        // A server.prop already in home must be kept byte for byte by the install.
        Files.write (new File (home, "server.prop").toPath (), "hostname=mine\n".getBytes ());
        // Only the server part, at the minimal level: the admin jar and the adm folder must not be
        // installed.
        assertNull (SetupSilent.install (dir, bundle, SetupSilent.SERVER, SetupSilent.MIN));
        assertTrue (new File (dir, "server/lib/fsjserver.jar").exists ());
        assertFalse (new File (dir, "server/lib/fsjadm.jar").exists ());
        assertFalse (new File (dir, "adm").exists ());
        assertEquals ("hostname=mine\n", read (new File (home, "server.prop")));
    }

    @Test
    void customDocumentationInstallsEntdoc () throws Exception {
        // Copies every entry of the stock bundle into a new jar and adds entdoc.jar holding one
        // page, so the Custom unit has documentation to install.
        File jar = new File (temp, "setup.jar");
        try (ZipFile in = new ZipFile (bundle); ZipOutputStream out = new ZipOutputStream (new FileOutputStream (jar))) {
            for (Enumeration<? extends ZipEntry> e = in.entries (); e.hasMoreElements (); ) {
                ZipEntry entry = e.nextElement ();
                SetupPack.put (out, entry.getName (), in.getInputStream (entry).readAllBytes ());
            }
            Vector names = new Vector (), data = new Vector ();
            names.addElement ("ent.html");
            data.addElement ("<html></html>".getBytes ());
            SetupPack.put (out, "entdoc.jar", SetupPack.zip (names, data));
        }
        SetupSilent silent = new SetupSilent ();
        SetupTree tree = new SetupTree (silent);
        SetupConfiguration[] configurations = tree.selectBundle ("Setup.class", jar.getPath ());
        for (int i = 0; i < configurations.length; i++) {
            if (configurations[i].getPrefix ().equals ("client")) {
                // Index 2 of the client units must be Custom; the assert checks that before it is
                // selected.
                SetupUnit custom = configurations[i].getSystem ().getUnits ()[2];
                assertEquals ("Custom", custom.getName ());
                custom.setSelected (true);
                assertNull (SetupSilent.execute (dir, silent, tree, configurations[i], SetupSilent.MIN, true));
            }
        }
        tree.close ();
        assertTrue (new File (dir, "client/lib/fsjclient.jar").exists ());
        assertTrue (new File (dir, "client/doc/ent.html").exists ());
    }

    @Test
    void newFolderIsNewInstall () throws Exception {
        // A server install in dir gives the existing-install case checked at the end.
        assertNull (SetupSilent.install (dir, bundle, SetupSilent.SERVER));
        SetupTree tree = new SetupTree (new SetupSilent ());
        SetupConfiguration[] configurations = tree.selectBundle ("Setup.class", bundle.getPath ());
        for (int i = 0; i < configurations.length; i++) {
            // Each configuration is pointed at a fresh folder, where every full unit must report
            // getExists 0.
            configurations[i].getInstallPath ().setPath (new File (temp, "new"));
            SetupSystem system = configurations[i].getSystem ();
            assertTrue (system.open (tree));
            SetupUnit[] full = system.getFull ();
            for (int j = 0; j < full.length; j++) {
                assertEquals (0, full[j].getExists (), configurations[i].getPrefix () + " " + full[j].getName ());
            }
            if (configurations[i].getPrefix ().equals ("server")) {
                configurations[i].getInstallPath ().setPath (new File (dir, "server"));
                assertTrue (system.open (tree));
                // full was read before the second open, so this check relies on open updating
                // those same unit objects, the first now reporting 2.
                assertEquals (2, full[0].getExists ());
            }
        }
        tree.close ();
    }

    @Test
    void badNumberGivesUsage () throws Exception {
        // Runs the jar in its own JVM; install with only server where a number is expected must
        // exit 1 and print usage.
        Process p = ServerTest.java (temp, "-jar", bundle.getPath (), "install", dir.getPath (), "server");
        String out = new String (p.getInputStream ().readAllBytes ());
        assertEquals (1, p.waitFor ());
        assertTrue (out.startsWith ("usage: java -jar setup.jar"), out);
    }

    @Test
    void unusableJar () throws Exception {
        File jar = new File (temp, "other.jar");
        // Three arbitrary bytes are not a zip, so install must return this message rather than
        // throw.
        Files.write (jar.toPath (), new byte[] {1, 2, 3});
        assertEquals ("unable to use jar file", SetupSilent.install (dir, jar));
    }
}
