/*
 * Bridges engine values to a reflective call of a static method. exec pops one value per
 * parameter, converts each with java, and invokes the method with a JavaSession entered through
 * Database, putting the previous one back in finally. It then widens the result and pushes it as a
 * ValueDescr of the given type. Conversion and invocation failures become DBCHECK errors named
 * after the method.
 */
package COM.RalbeTo.DBSystem;

import COM.RalbeTo.Dbcp.Database;
import COM.RalbeTo.Dbcp.JavaInterface;
import COM.RalbeTo.Dbcp.JavaSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * Calls a public static method of a database class: pops its arguments, pushes its result (of
 * SQL type type; objects serialized). The method runs with the session as its Database session.
 */
public class StackMethod implements Interpretable {
	protected Method method;
	protected byte type;

	public StackMethod(Method method, byte type) {
		this.method = method;
		this.type = type;
	}

	public void exec(ValueStack s) throws DBException {
		Class[] pt = method.getParameterTypes();
		Object[] a = new Object[pt.length];
		DBSession session = s.session;
		Object r;
		JavaInterface old = null;
		try {
			// The last parameter is on top of the stack, so the array is filled from the end to
			// keep a[i] matched to pt[i].
			for (int i = pt.length; --i >= 0; ) {
				a[i] = java(s.popValue(),pt[i],session);
			}
			// If popping or converting fails before this line, old is still null and finally
			// enters null.
			old = Database.enter(new JavaSession(session,((DBClassCtl)session.classCtl).ctl));
			r = method.invoke(null,a);
		} catch (InvocationTargetException e) {
			throw new DBException(DBException.DBCHECK,method.getName()+": "+e.getTargetException());
		} catch (Exception e) {
			throw new DBException(DBException.DBCHECK,method.getName()+": "+e);
		} finally {
			Database.enter(old);
		}
		// Integer results are pushed as Long and Float results as Double, so an Integer 7 is
		// pushed as Long 7.
		if (r instanceof Number && !(r instanceof BigDecimal)) {
			r = r instanceof Float || r instanceof Double ? (Object)new Double(((Number)r).doubleValue()) : new Long(((Number)r).longValue());
		} else if (r!=null && type==2) {
			try {
				r = session.serialize(r);
			} catch (java.io.IOException e) {
				throw new DBException(DBException.DBCHECK,method.getName()+": "+e);
			}
		}
		s.pushValue(r==null ? new ValueDescr(type,(byte)1) : new ValueDescr(type,r));
	}

	/**
	 * @return value v as an argument of Java type t
	 */
	static Object java(Value v, Class t, DBSession session) throws Exception {
		// A marked value becomes Java null, which a primitive parameter cannot take.
		if (v.getMark()!=0) {
			if (t.isPrimitive()) {
				throw new IllegalArgumentException("null for "+t);
			}
			return null;
		}
		Object o = v.getRaw();
		// Text is first parsed to a number by StackOp.number and then narrowed without a range
		// check; 300 passed as a byte gives 44.
		if (t==Integer.TYPE || t==Integer.class) {
			return new Integer(((Number)StackOp.number(o)).intValue());
		} else if (t==Long.TYPE || t==Long.class) {
			return new Long(((Number)StackOp.number(o)).longValue());
		} else if (t==Short.TYPE || t==Short.class) {
			return new Short(((Number)StackOp.number(o)).shortValue());
		} else if (t==Byte.TYPE || t==Byte.class) {
			return new Byte(((Number)StackOp.number(o)).byteValue());
		} else if (t==Double.TYPE || t==Double.class) {
			return new Double(((Number)StackOp.number(o)).doubleValue());
		} else if (t==Float.TYPE || t==Float.class) {
			return new Float(((Number)StackOp.number(o)).floatValue());
		} else if (t==String.class) {
			return v.toString();
		} else if (t==BigDecimal.class) {
			return new BigDecimal(o.toString().trim());
		} else if (o instanceof byte[] && v.getType()==2) {
			return session.deserialize((byte[])o);
		}
		return o;
	}
}
