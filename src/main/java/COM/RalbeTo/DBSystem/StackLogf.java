package COM.RalbeTo.DBSystem;

/**
 * A logical connective that runs its second operand only when needed: op 0 and, op 1 or. The
 * first operand is on the stack; the result is true, false or unknown (marked).
 */
public class StackLogf extends StackOp {
	protected Interpretable[] code;

	public StackLogf set(Interpretable[] code) {
		this.code = code;
		return this;
	}

	public void exec(ValueStack s) throws DBException {
		int a = truth(s.popValue());
		if (a==(op==0 ? 0 : 1)) {
			s.pushValue(bool(a));
			return;
		}
		DBSystem.interpreter(s,code);
		int b = truth(s.popValue());
		s.pushValue(bool(b==(op==0 ? 0 : 1) ? b : (a<0 || b<0) ? -1 : b));
	}
}
