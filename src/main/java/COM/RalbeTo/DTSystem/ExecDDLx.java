package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.Executable;
import COM.RalbeTo.DBSystem.Interpretable;
import COM.RalbeTo.DBSystem.ValueStack;

/**
 * Runs the kept plans that change a catalog table for the DDL executables.
 */
public class ExecDDLx {
	/** The test of a catalog row: its values come from the statement itself, so there is none. */
	public static final Interpretable[] test = null;

	/**
	 * @return whether the insert stored its row
	 */
	static boolean insertDB (ValueStack st, Executable root) throws DBException {
		return root.exec(st,1) == 0;
	}

	/**
	 * @return whether the delete found a row (see ExecDDLr.updateDB for noDo)
	 */
	static boolean purgeDB (ValueStack st, Executable root, boolean noDo) throws DBException {
		return ExecDDLr.updateDB(st,root,noDo);
	}

	/**
	 * Finds the first row of a kept scan plan (ExecDDLc); its values are left on the stack.
	 * @param frag the plan is read again from its start the next time
	 */
	static boolean scanDB (ValueStack st, Executable root, boolean frag) throws DBException {
		return root.exec(st,0) == 0;
	}
}
