package COM.RalbeTo.DBSystem;

/**
 * The product of its row sources restricted by test. Mode 1 makes it a left outer join of two
 * sources: a row of the first with no match comes once with the second's columns null.
 */
public class ExecProd implements Executable {
	protected Executable[] src;
	protected Interpretable[] test;
	protected int mode;
	protected boolean matched;
	protected boolean pad;

	public ExecProd(Executable[] src, Interpretable[] test, int mode) {
		this.src = src;
		this.test = test;
		this.mode = mode;
	}

	/**
	 * @return whether the test (none passes) is true
	 */
	static boolean test(ValueStack s, Interpretable[] test) throws DBException {
		if (test==null) {
			return true;
		}
		DBSystem.interpreter(s,test);
		return StackOp.truth(s.popValue())==1;
	}

	public int exec(ValueStack s, int m) throws DBException {
		int i = m==0 || pad ? 0 : src.length-1;
		int rc = m;
		pad = false;
		while (true) {
			rc = src[i].exec(s,rc);
			if (rc!=0) {
				if (mode==1 && i==1 && !matched) {
					pad = true;
					if (src[1] instanceof ExecExec) {
						((ExecExec)src[1]).pad(s);
					} else {
						(src[1] instanceof ExecBlock ? ((ExecBlock)src[1]).tab : ((ExecIndex)src[1]).tab).reset();
					}
					return 0;
				}
				if (--i<0) {
					return 2;
				}
				rc = 1;
				continue;
			}
			if (i<src.length-1) {
				if (++i==1) {
					matched = false;
				}
				rc = 0;
				continue;
			}
			if (test(s,test)) {
				matched = true;
				return 0;
			}
			rc = 1;
		}
	}
}
