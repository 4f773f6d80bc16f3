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
}
