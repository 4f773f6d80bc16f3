package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBException;

/**
 * A compiler error: its code with line and column, and its text; or an engine error met while
 * compiling.
 */
public class DTException extends Exception {
	protected int[] flags;
	protected DBException exception;

	public DTException (int code, int line, int column, String text) {
		super(text);
		flags = new int[] {code, line, column};
	}

	public DTException (DBException ex) {
		super(ex.getMessage());
		exception = ex;
		flags = new int[] {0, 0, 0};
	}

	public int[] flags () {
		return flags;
	}

	public String[] strings () {
		return new String[] {getMessage()};
	}

	public DBException getException () {
		return exception;
	}
}
