package COM.RalbeTo.tools;

/**
 * A build progress handler for a BuildCtl.
 * <p>This interface is used to receive information about the progress of
 * a physical database build operation.
 * @see COM.RalbeTo.tools.BuildCtl
 */
public
interface BuildProgress
{
	/**
	 * Notification of the beginning of a build operation.
	 */
	public static final int MAIN_START = 1;
	/**
	 * Notification of the end of a build operation.
	 */
	public static final int MAIN_STOP = 2;
	/**
	 * Notification of the start of an item.
	 */
	public static final int ITEM_START = 3;
	/**
	 * Notification that the target directory contains files.
	 */
	public static final int OVERRIDE_BUILD_EXISTS = 26;
	/**
	 * Build failure code.
	 * <p>This is notification that a build has failed.
	 */
	public static final int ABORT_BUILD_FAILURE = 29;
	/**
	 * Build failure code.
	 * <p>This is notification that a build has failed because the target directory
	 * could not be created.
	 */
	public static final int ABORT_BUILD_DIRECTORY = 30;
	/**
	 * Build failure code.
	 * <p>This is notification that a build has failed because an invalid option
	 * was specified.
	 */
	public static final int ABORT_INVALID_OPTION = 32;
	/**
	 * Build failure code.
	 * <p>This is notification that a build has failed because an invalid catalog
	 * was specified.
	 */
	public static final int ABORT_INVALID_CATALOG = 33;
	/**
	 * Build failure code.
	 * <p>This is notification that a build failed because a duplicate catalog
	 * name was encountered.
	 */
	public static final int ABORT_DUPLICATE_CATALOG = 34;

	/**
	 * Logs information concerning an aborted build.
	 * @param error  An integer enumeration describing the build progress when it ended;
	 *               this must be one of the error codes defined by this interface.
	 * @param cause  If the abort notification was caused by a throwable, this contains
	 *               a reference to it; otherwise null.
	 */
	public
	void abort(int error, Throwable cause);

	/**
	 * Notifies that the target path is not empty
	 * and asks whether its contents are to be overridden.
	 * @param error  An error code, which is BuildProgress.OVERRIDE_BUILD_EXISTS.
	 * @param replace  A boolean flag indicating whether the
	 *                 contents of the "target" path should be
	 *                 replaced by the generated physical database.
	 * @return A boolean flag indicating that the contents of the "target" path should be
	 *         overridden.
	 */
	public
	boolean override(int error, boolean replace);

	/**
	 * Notification of the current status of a build operation.
	 * @param info  An integer enumeration describing the current build progress;
	 *              this must be one of the BuildProgress constants.
	 * @param item  A String containing additional information, such as an item name,
	 *              or a null, for default text.
	 * @return A boolean true to continue the build, false to abort it.
	 */
	public
	boolean progress(int info, String item);

}
