package COM.RalbeTo.DBSystem;

/**
 * One step of a compiled expression: it takes its operands from the stack and leaves its result
 * there.
 */
public interface Interpretable {
	public void exec(ValueStack s) throws DBException;
}
