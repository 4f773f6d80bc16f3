import java.io.File;

/**
 * Starts the installer from its bundle jar: the setup window, or given arguments the silent
 * install or uninstall: java -jar setup.jar [install|uninstall folder [method [level]]].
 */
public class Setup {

    public static void main (String[] args) throws Exception {
        File jar = new File (Setup.class.getProtectionDomain ().getCodeSource ().getLocation ().toURI ());
        if (args.length == 0) {
            new SetupWin (jar);
            return;
        }
        String fail = "usage: java -jar " + jar.getName () +
            " [install|uninstall folder [method [level]]]";
        try {
            if (args.length > 1) {
                File folder = new File (args[1]);
                int method = args.length > 2? Integer.parseInt (args[2]) : -1;
                if (args[0].equals ("install")) {
                    fail = method < 0? SetupSilent.install (folder, jar) : SetupSilent.install (folder, jar,
                        method, args.length > 3? Integer.parseInt (args[3]) : SetupSilent.MED);
                }
                else if (args[0].equals ("uninstall")) {
                    fail = method < 0? SetupSilent.uninstall (folder, jar) : SetupSilent.uninstall (folder, jar, method);
                }
            }
        }
        catch (NumberFormatException e) {
            // a method or level that is not a number: the usage
        }
        if (fail != null) {
            System.err.println (fail);
            System.exit (1);
        }
    }
}
