package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBCtl;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBTable;

import java.io.File;

/**
 * A DBSession used by the Build command line tool.
 * <p>All data spaces resolve to the directory specified in the constructor.
 */
class BuildSession
extends DBSession {

	/**
	 * The directory context for the build operation.
	 */
	private File path;

	/**
	 * Creates a build session for a specific directory context.
	 * @param path  A directory File in which the build operation is occurring.
	 * @param control  The DBCtl reference for this build context
	 */
	public BuildSession(File path, DBCtl control) {
		this.path = path;
		// With debugLevel 0, trace and tracel print only for negative levels.
		super.debugLevel = 0;
		super.control = control;
		return;
	}
	public void checkBreak() throws DBException {

	}
	public boolean checkMode(int mode) {
		boolean result;
		// Modes 2, 3, 4, 7, 8 and 10 are allowed. All others, including unknown ones, are refused.
		switch (mode) {
		case 1: result = false;  break;
		case 2: result = true;  break;
		case 3: result = true;  break;
		case 4: result = true;  break;
		case 5: result = false;  break;
		case 6: result = false;  break;
		case 7: result = true;  break;
		case 8: result = true;  break;
		case 9: result = false; break;
		case 10: result = true; break;
		default: result = false;  break;
		}
		return result;
	}
	public File getDataSpace(String schema, int kind) {
		// Every schema and kind resolves to the one build directory.
		return path;
	}
	/**
	 * There is no locking: requests always return 0 and unlock does nothing.
	 */
	public int lock(DBTable table, int requestMode) throws DBException {  return 0;  }
	public synchronized void unlock(DBTable table) throws DBException {  return;  }
	public void trace(int level, int depth, String msg) {
		if (super.debugLevel > level) {  System.err.print(msg);  }
	}
	public void tracel(int level, int depth, String msg) {
		if (super.debugLevel > level) {  System.err.println(msg);  }
	}
}
