package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBException;

/**
 * An Exception which is used to report the status of an abnormally terminated build.
 * @see COM.RalbeTo.tools.BuildCtl
 */
public class BuildException
extends Exception
{
	/**
	 * The cause of the error is external to the database.
	 */
	public static final int FATAL_ERROR = 1;
	/**
	 * The cause of the error is a database exception.
	 */
	public static final int DATABASE_ERROR = 2;

	protected Throwable exception;
	protected int error;

	/**
	 * Creates a BuildException from a given Throwable.
	 * <p>If the build exception is for a database error,
	 * the base throwable will be discarded. Otherwise just
	 * the Throwable reference is "wrapped". The message is
	 * derived from the cause and the appropriate error code
	 * is stored.
	 * @param cause  The base throwable which caused an
	 *               exception during building.
	 */
	protected BuildException(Throwable cause) {
		super(parseMessage(cause));
		// A DBException is reduced to its message and DATABASE_ERROR. Any other cause is kept so
		// getException can return it.
		if (cause instanceof DBException) {
			exception = null;
			error = DATABASE_ERROR;
		} else {
			exception = cause;
			error = FATAL_ERROR;
		}
	}

	/**
	 * Gets the error code.
	 * <p>These error codes are specified in this class.
	 * @return An error code.
	 */
	public int getError() { return error; }

	/**
	 * Gets the base class Throwable.
	 * <p>This is null if "error" is DATABASE_ERROR.
	 * @return A Throwable which caused an exception during a build, or a null.
	 */
	public Throwable getException() { return exception; }

	/**
	 * Parses and interprets a cause, formatting an error message.
	 * @param cause  The base throwable which caused an exception during building.
	 * @return A String containing the parsed error message.
	 */
	protected static String parseMessage(Throwable cause) {
		String text;
		// cause must not be null, since other causes are turned into text with toString. A
		// database cause with a null or empty string gets "Database Error".
		if (cause instanceof DBException) {
			if ((text = ((DBException) cause).getString()) == null || text.length() == 0) {
				text = "Database Error";
			}
		} else {
			text = cause.toString();
		}
		return text;
	}

}
