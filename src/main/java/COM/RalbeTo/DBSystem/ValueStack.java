/*
 * Keeps a statement's values on a Vector, last in, first out, together with the session that
 * operators read. Popping or peeking an empty stack throws from the Vector. trace calls are
 * dropped while session is null.
 */
package COM.RalbeTo.DBSystem;

import java.util.Vector;

/**
 * The value stack of a statement.
 */
public class ValueStack {
	protected Vector stack = new Vector();
	public DBSession session = null;

	public void pushValue(Value v) {
		stack.addElement(v);
	}
	public void pushValue(byte type, Object obj) {
		pushValue(new ValueDescr(type,obj));
	}
	public void pushValue(byte type, byte mark) {
		pushValue(new ValueDescr(type,mark));
	}
	public Value peekValue() {
		return (Value)stack.lastElement();
	}
	public Value peekValue(int n) {
		// n counts down from the top; 0 is the top value.
		return (Value)stack.elementAt(stack.size()-1-n);
	}
	public Value popValue() {
		Value v = peekValue();
		stack.removeElementAt(stack.size()-1);
		return v;
	}
	public void pop() {
		popValue();
	}
	public void trace(int level, int debug, String msg) {
		if (session!=null) {
			session.trace(level,debug,msg);
		}
	}
	public void tracel(int level, int debug, String msg) {
		if (session!=null) {
			session.tracel(level,debug,msg);
		}
	}
}
