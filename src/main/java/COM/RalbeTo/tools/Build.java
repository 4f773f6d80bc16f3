package COM.RalbeTo.tools;

import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * A command line tool used to build a physical database.
 * <p>This tool uses the BuildCtl API to initialize (build) a physical database.
 * <pre>
 * java  Build  [toggles]  target-path  [catalogs]  // build Physical Database
 *       catalogs: list of catalog names separated by ;
 *       toggles:
 *         -r              // replace target contents (else target must be empty)
 *         -p source-path  // parent physical database (else use default settings)
 * </pre>
 * <p>The "target-path" is the directory in which a new physical database is to be
 * created. If no catalogs are given, the "firstsql" catalog is built.
 * @see COM.RalbeTo.tools.BuildCtl
 */
public class Build
implements BuildProgress
{
	/**
	 * A Writer in which build progress messages are written.
	 */
	protected PrintWriter out;
	/**
	 * A Build api which is used to build a physical database.
	 */
	protected BuildCtl build;

	/**
	 * Constructs a Build, a command line tool for building a physical database.
	 * <p>This constructor sets the Build API reference for the tool.
	 * @param build  The BuildCtl implementation to be used for building the database.
	 * @param out  A PrintWriter in which the current progress of the build will be written;
	 *             this is set as a member of the tool.
	 */
	public Build(BuildCtl build, PrintWriter out) {
		this.build = build;
		this.out = out;
	}

/* ------------------------------------------------------------------------------------- */

	/**
	 * Logs information concerning an aborted build.
	 * @param status  A number which identifies the current progress of the build;
	 *                this must be one of the integer enumerations defined by the
	 *                BuildProgress interface.
	 * @param cause  The throwable which caused the build to abort.
	 */
	public void abort(int status, Throwable cause) {
		// Failure lines start with four asterisks, as does the no-override line in override(), so
		// they stand apart from progress lines.
		out.println("****" + BuildManager.progressMessage(status, cause));
	}

	/**
	 * Executes a build of a physical database.
	 * <p>This method generates a set of default options for the physical database.
	 * Then it uses the BuildCtl api to perform the build operation, using this tool
	 * for progress reporting.
	 * @param target  The directory in which the physical database is to be built.
	 * @param catalogs  A list of logical catalog names.
	 * @param parent  The parent physical database which will be used for default options,
	 *                or null to use the default settings.
	 * @param replace  A boolean flag indicating whether the contents of the "target" path
	 *                 should be replaced by the generated physical database.
	 */
	protected void exec(File target, String[] catalogs, File parent, boolean replace) {

		// This stays true when no parent is given, so the build runs with default settings. A
		// parent that cannot be set turns it false and the build is skipped.
		boolean set = true;
		Properties options =
			new Properties();
		// Every build is given auto commit on, whether or not a parent is set.
		options.put("auto.commit", "on");
		if (parent != null) {
			if (!(set = build.setParent(parent))) {
				out.println("Unable to access parent @ " + parent);
			}
		}

		if (set) {
			build.build(target, catalogs, options, replace, this);
		}

		return;
	}

/* ------------------------------------------------------------------------------------- */

	/**
	 * Run a physical database build operation.
	 * <p>Parses command line arguments and executes a build operation.
	 * Prints usage instructions, if there are no arguments.
	 * @param args  The command line arguments; one mandatory target path is expected,
	 *              followed by an optional list of catalog names;
	 *              the toggles must be specified before the paths.
	 */
	public static void main(String[] args) {

		PrintWriter out =
			new PrintWriter(System.out, true);

		out.println("Example/J Build Utility  2.70  Copyright 2002-2004, Example Corp.");

		boolean override = false;
		File parent = null;

		int argx;
		// Toggles are read only up to the first argument not starting with a dash. That argument
		// is the target path, the next one (if any) is the catalog list, and anything after it is
		// ignored.
		for (argx = 0; args.length > argx && args[argx].startsWith("-"); argx += 1) {
			boolean error = true;
			// Only the second character picks the toggle, so "-rx" acts as -r. A lone "-" maps to
			// '\0' and is reported as invalid.
			switch (args[argx].length() > 1 ? args[argx].charAt(1) : '\0') {
			case 'r':
				override = true;  error = false;
				break;
			case 'p':
				String parentPath;
				// The path may follow the letter directly (-p/db) or come as the next argument (-p
				// /db). A trailing -p with nothing after it is reported and leaves the parent
				// unset.
				if (args[argx].length() > 2) {
					parentPath = args[argx].substring(2);  error = false;
				} else {
					if (args.length > argx + 1) {
						parentPath = args[++argx];  error = false;
					} else {
						break;
					}
				}
				parent = new File(parentPath);
				break;
			default:
				error = true;  // (unknown or missing toggle letter)
				break;
			}
			if (error) {
				out.println("Invalid toggle ignored: " + args[argx]);
			}
		}
		if (args.length > argx) {
			File target =
				new File(args[argx++]);

			String[] catalogs = null;
			BuildCtl build =
				BuildManager.makeBuild();
			if (args.length > argx) {
				// Names are checked before any build starts. The first invalid or duplicate name
				// ends the run without touching the target.
				catalogs = build.extractCatalogs(args[argx++]);
				String name;
				name = build.checkCatalogs(catalogs);
				if (name != null) {
					out.println("Invalid catalog name: " + name);
					return;
				}
				name = build.checkDuplicateCatalog(catalogs);
				if (name != null) {
					out.println("Duplicate catalog name: " + name);
					return;
				}
			} else {
				catalogs = new String[] {"firstsql"};
			}

			Build bld =
				new Build(build, out);
			bld.exec(target, catalogs, parent, override);

		} else {
			out.println("java  Build  [toggles]  target-path  [catalogs]  // build Physical Database");
			out.println("      catalogs: list of catalog names separated by ;");
			out.println("      toggles:");
			out.println("        -r              // replace target contents (else target must be empty)");
			out.println("        -p source-path  // parent physical database (else use default settings)");
		}
		return;
	}

	/**
	 * Notifies the tool that the target path is not empty
	 * and asks whether its contents are to be overridden.
	 * @param status  A number which identifies the current progress of the build.
	 * @param replace  A boolean flag indicating whether the contents of the "target" path
	 *                 should be replaced by the generated physical database.
	 * @return The given "replace" flag.
	 */
	public boolean override(int status, boolean replace) {
		String msg =
			BuildManager.progressMessage(status);
		if (replace) {
			out.println("----Overriding: " + msg);
		} else {
			out.println("****" + msg + " (and no override)");
		}
		// Echoes the -r flag, so without -r a non-empty target is declined.
		return replace;
	}

	/**
	 * Notification of the current status of a build operation.
	 * <p>This method prints a notification about the current status of the build operation.
	 * @param current  A number which identifies the current progress of the build;
	 *                 this must be one of the integer enumerations defined by the
	 *                 BuildProgress interface.
	 * @param message  A String containing more information about the current state or a null.
	 * @return Always true, to continue the build.
	 */
	public boolean progress(int current, String message) {
		switch (current) {
		case BuildProgress.MAIN_START:
			out.println(  "Building" +
						  (message != null ? " " + message : "") +
						  "..." );
			break;
		case BuildProgress.MAIN_STOP:
			out.println(  "Physical Database Built" +
						  (message != null ? " @ " + message : "") +
						  "." );
			break;
		}
		// Always true, so the build is never cancelled from here. ITEM_START and any other status
		// print nothing.
		return true;
	}
}
