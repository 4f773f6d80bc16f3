package COM.RalbeTo.tools;

/**
 * A manager for physical database build implementations.
 * <p>This class allows the creation of a BuildCtl implementor,
 * without knowing its class, and provides notification messages.
 * @see COM.RalbeTo.tools.BuildCtl
 */
public class BuildManager {

	/*---------------------------------------------------------------*/
	private BuildManager() {}

	/**
	 * Creates a BuildCtl implementor for the manager.
	 * @return A new BuildCtl for building a physical database.
	 */
	public static BuildCtl makeBuild() {
		// Each call creates a new instance.
		return new BuildCtlImplementation();
	}

	/**
	 * Gets a notification message.
	 * @see #progressMessage(int status, Throwable cause)
	 * @param status  A number which identifies the current progress of a build;
	 *                this must be one of the integer enumerations defined by the
	 *                BuildProgress interface.
	 * @return A String containing the notification message.
	 */
	public static String progressMessage(int status) {
		return progressMessage(status, null);
	}

	/**
	 * Gets a notification message with the given status code and cause.
	 * @see #progressMessage(int status)
	 * @param status  A number which identifies the current progress of a build;
	 *                this must be one of the integer enumerations defined by the
	 *                BuildProgress interface.
	 * @param cause  If the abort notification was caused by a throwable, this contains
	 *               a reference to it; it will be included in the message, if it is
	 *               not null.
	 * @return A String containing the notification message.
	 */
	public static String progressMessage(int status, Throwable cause) {
		String msg;
		// Only override and abort codes have text. MAIN_START, MAIN_STOP, ITEM_START and unknown
		// codes fall to "Build failure #n".
		switch (status) {
		case BuildProgress.OVERRIDE_BUILD_EXISTS:
			msg = "The build directory contains files; it is not empty";
			break;
		case BuildProgress.ABORT_BUILD_FAILURE:
			msg = "Failure during build";
			break;
		case BuildProgress.ABORT_BUILD_DIRECTORY:
			msg = "Unable to create target directory";
			break;
		case BuildProgress.ABORT_INVALID_OPTION:
			msg = "Database options are invalid";
			break;
		case BuildProgress.ABORT_INVALID_CATALOG:
			msg = "An invalid catalog name was specified";
			break;
		case BuildProgress.ABORT_DUPLICATE_CATALOG:
			msg = "The logical catalog list contains a duplicate name";
			break;
		default:
			msg = "Build failure #" + status;
			break;
		}
		// A cause is appended after " -- "; status 30 with an IOException gives "Unable to create
		// target directory -- java.io.IOException".
		return cause != null ? (msg + " -- " + cause) : msg;
	}
}
