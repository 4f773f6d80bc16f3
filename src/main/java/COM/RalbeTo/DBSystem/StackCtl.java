package COM.RalbeTo.DBSystem;

/**
 * Stack control: op 0 drops count values, op 1 pushes again the value count places down (0 the
 * top), op 2 pushes the constant value, op 3 removes the value count places down.
 */
public class StackCtl implements Interpretable {
	protected int op;
	protected int count;
	protected Value value;

	public StackCtl(int op, int count) {
		this.op = op;
		this.count = count;
	}

	public StackCtl(Value value) {
		this(2,0);
		this.value = value;
	}

	public void exec(ValueStack s) throws DBException {
		switch (op) {
		case 0:
			for (int i=0; i<count; i++) {
				s.pop();
			}
			break;
		case 1:
			s.pushValue(s.peekValue(count));
			break;
		case 3:
			s.stack.removeElementAt(s.stack.size()-1-count);
			break;
		default:
			s.pushValue(value);
		}
	}
}
