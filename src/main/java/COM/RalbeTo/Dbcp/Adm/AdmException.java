/*
 * Pairs a failure code with its message, taken from TEXT plus the cause or given as text;
 * startPort reads the code back through getCode.
 */
package COM.RalbeTo.Dbcp.Adm;

/**
 * An administration failure of a database or port.
 */
public class AdmException extends Exception {
	protected static final String[] TEXT = {
		"Administration failure",
		"Database lock failure",
		"Cache mode not supported",
		"Database requires recovery",
		"Database recovery failure",
		"Administration failure",
		"Administration failure",
		"Database close down failure",
		"Port not available"
	};

	protected int code;

	public AdmException(int code, Throwable cause) {
		// Codes of nine or more fall back to TEXT[0], and a cause appends " -- " and its text.
		super(TEXT[code < TEXT.length ? code : 0] + (cause != null ? " -- " + cause : ""), cause);
		this.code = code;
	}

	public AdmException(int code, String text) {
		super(text);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
