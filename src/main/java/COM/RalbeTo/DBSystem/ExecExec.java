package COM.RalbeTo.DBSystem;

/**
 * The rows of a source, each giving the values that proj pushes.
 */
public class ExecExec implements Executable {
	protected Executable src;
	protected Interpretable[] proj;

	public ExecExec(Executable src, Interpretable[] proj) {
		this.src = src;
		this.proj = proj;
	}

	public int exec(ValueStack s, int mode) throws DBException {
		int rc = src.exec(s,mode);
		if (rc==0) {
			DBSystem.interpreter(s,proj);
		}
		return rc;
	}

	/**
	 * Fills with nulls what proj pops into (the row of a view that an outer join pads).
	 */
	public void pad(ValueStack s) throws DBException {
		for (int i=0; i<proj.length; i++) {
			if (proj[i] instanceof StackBuffer && ((StackBuffer)proj[i]).mode==2) {
				s.pushValue(new ValueDescr((byte)0,(byte)1));
			}
		}
		DBSystem.interpreter(s,proj);
	}
}
