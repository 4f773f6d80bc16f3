/*
 * Evaluates one operator of a compiled expression on a ValueStack. exec works out the operand
 * count from op and pops that many operands. It handles truth logic, comparison, null tests, the
 * sub-plan predicates and the session and clock values itself, and sends the rest to function.
 * Numeric work goes through number and arithmetic. Results are pushed through make, which picks an
 * engine type from the Java class, or through bool for truth values.
 */
package COM.RalbeTo.DBSystem;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * An operator or function of a compiled expression, by its code in NAMES: it pops argc operands
 * and pushes its result; a marked operand makes a marked result. Truth values are tinyints 1 and
 * 0, or marked for unknown.
 */
public class StackOp implements Interpretable {
	/**
	 * The position of a name in NAMES is its op code, and the constants and numeric case labels
	 * depend on this order.
	 */
	public static final String[] NAMES = {"andf","orf","not","isnull","add","sub","mul","div","neg",
		"concat","like","character_length","lower","octet_length","position","substring","trim",
		"upper","coalesce","current_user","database","session_user","system_user","user",
		"current_date","current_time","current_timestamp","extract","comp","check","in","exists","scale","run"};
	public static final int NOT = 2, ADD = 4, COMP = 28, CHECK = 29, IN = 30, EXISTS = 31, SCALE = 32, RUN = 33;
	public int op;
	public int argc;
	/**
	 * For comp, the mask of compare results that make it true (0x11 lower, 0x22 equal, 0x44
	 * higher); for check, the error code; for scale, the scale.
	 */
	public int cond;
	public Executable plan;
	/** What a check tests, for its error. */
	public String text;

	public static int code(String name) {
		for (int i=0; i<NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Gives -1 for unknown (a marked value), 1 for a non-zero value and 0 for zero.
	 */
	public static int truth(Value v) throws DBException {
		return v.getMark()!=0 ? -1 : v.toLong().longValue()!=0 ? 1 : 0;
	}

	public static Value bool(int t) {
		return t<0 ? new ValueDescr((byte)17,(byte)1) : new ValueDescr((byte)17,new Long(t));
	}

	/**
	 * The value of a Java object with the engine type that fits it.
	 */
	public static Value make(Object o) {
		if (o==null) {
			return new ValueDescr((byte)0,(byte)1);
		}
		// Long maps to bigint, Double to double precision, BigDecimal to numeric and the java.sql
		// dates to their types; any other class, String or Integer included, maps to 69.
		byte t = o instanceof Long ? (byte)20 : o instanceof Double ? (byte)34 : o instanceof BigDecimal ? (byte)49
			: o instanceof java.sql.Date ? (byte)81 : o instanceof java.sql.Time ? (byte)97
			: o instanceof java.sql.Timestamp ? (byte)113 : (byte)69;
		return new ValueDescr(t,o);
	}

	protected static Object number(Object o) throws DBException {
		if (o instanceof Number) {
			return o;
		}
		// A non-Number is trimmed and parsed as a decimal, so " 2.50" becomes 2.50; text that does
		// not parse is a DBCHECK error.
		try {
			return new BigDecimal(o.toString().trim());
		} catch (NumberFormatException e) {
			throw new DBException(DBException.DBCHECK,"not a number: "+o);
		}
	}

	protected static Object arithmetic(int op, Object a, Object b) throws DBException {
		a = number(a);
		b = number(b);
		// Two Longs stay in long arithmetic, which wraps on overflow and truncates division: 7/2
		// gives 3.
		if (a instanceof Long && b instanceof Long) {
			long x = ((Long)a).longValue(), y = ((Long)b).longValue();
			if (op==7 && y==0) {
				throw new DBException(DBException.DBCHECK,"division by zero");
			}
			return new Long(op==ADD ? x+y : op==5 ? x-y : op==6 ? x*y : x/y);
		}
		// Any Double operand makes the result double, and dividing by zero here is not checked.
		if (a instanceof Double || b instanceof Double) {
			double x = ((Number)a).doubleValue(), y = ((Number)b).doubleValue();
			return new Double(op==ADD ? x+y : op==5 ? x-y : op==6 ? x*y : x/y);
		}
		// Other mixes are done in BigDecimal through text. Division keeps the dividend's scale, or
		// 6 digits if that is more, rounding half up: 1/3 gives 0.333333.
		BigDecimal x = new BigDecimal(a.toString()), y = new BigDecimal(b.toString());
		if (op==7 && y.signum()==0) {
			throw new DBException(DBException.DBCHECK,"division by zero");
		}
		return op==ADD ? x.add(y) : op==5 ? x.subtract(y) : op==6 ? x.multiply(y)
			: x.divide(y,Math.max(x.scale(),6),BigDecimal.ROUND_HALF_UP);
	}

	public void exec(ValueStack s) throws DBException {
		// Operand count: none for the session and clock functions, exists and run; argc for like,
		// substring and coalesce; three for trim; two for the binary operators.
		int n = op<=1 || op==NOT || op==3 || op==8 || op==11 || op==12 || op==13 || op==17 || op==CHECK || op==IN || op==SCALE ? 1
			: op>=19 && op<=26 || op==EXISTS || op==RUN ? 0 : op==18 || op==15 || op==10 ? argc : op==16 ? 3 : 2;
		Value[] a = new Value[n];
		boolean marked = false;
		// Popping from n-1 down restores push order. An empty slot (trim without a character) is
		// not counted as marked.
		for (int i=n; --i>=0; ) {
			a[i] = s.popValue();
			marked |= a[i]!=null && a[i].getMark()!=0;
		}
		DBSession ses = s.session;
		Object r = null;
		switch (op) {
		case NOT:
			s.pushValue(bool(marked ? -1 : 1-truth(a[0])));
			return;
		case 3:
			s.pushValue(bool(marked ? 1 : 0));
			return;
		case COMP:
			// compare returns one of the three bits, so cond 0x66 (>=) matches an equal result
			// (0x22).
			s.pushValue(bool(marked ? -1 : (a[0].compare(a[1])&cond)!=0 ? 1 : 0));
			return;
		case 10:
			// The escape is the first character of a third operand, or char 0 when there is none
			// or it is empty.
			s.pushValue(bool(marked ? -1 : DBSystem.like(a[0].toString(),0,a[1].toString(),0,
				n>2 && a[2].toString().length()>0 ? a[2].toString().charAt(0) : (char)0) ? 1 : 0));
			return;
		case CHECK:
			// Only false fails a check; unknown passes.
			if (!marked && truth(a[0])==0) {
				throw new DBException(cond,text);
			}
			return;
		case RUN:
			plan.exec(s,0);
			plan.exec(s,1);
			return;
		case IN:
		case EXISTS:
			int t = 0;
			// Loops while plan returns 0 and no match has been found. For in, each row leaves one
			// value on the stack. A marked side sets -1, which a later match can still turn to 1.
			// With no rows the result is 0, even for a marked operand.
			for (int rc = plan.exec(s,0); rc==0 && t!=1; rc = plan.exec(s,1)) {
				if (op==EXISTS) {
					t = 1;
				} else {
					Value v = s.popValue();
					t = marked || v.getMark()!=0 ? -1 : (a[0].compare(v)&0x22)!=0 ? 1 : t;
				}
			}
			s.pushValue(bool(t));
			return;
		// If every operand is marked, r stays null and a marked type 0 value is pushed.
		case 18:
			for (int i=0; i<n; i++) {
				if (a[i].getMark()==0) {
					s.pushValue(a[i]);
					return;
				}
			}
			break;
		case 19:
			r = ses.currentUser;
			break;
		case 20:
			r = ses.database;
			break;
		case 21:
			r = ses.sessionUser;
			break;
		case 22:
			r = ses.systemUser;
			break;
		case 23:
			r = ses.currentUser;
			break;
		case 24:
			// Round trips through the date text so that the time of day is dropped.
			r = java.sql.Date.valueOf(new java.sql.Date(System.currentTimeMillis()).toString());
			break;
		case 25:
			r = java.sql.Time.valueOf(new java.sql.Time(System.currentTimeMillis()).toString());
			break;
		case 26:
			r = new java.sql.Timestamp(System.currentTimeMillis());
			break;
		case 16:
			// a[0] is the mode, a[1] the character (space when absent), a[2] the string. Mode 1
			// strips leading characters, 2 trailing, any other both: mode 0, 'x', "xxabx" gives
			// "ab".
			if (a[2].getMark()!=0 || (a[1]!=null && a[1].getMark()!=0)) {
				break;
			}
			String str = a[2].toString();
			char c = a[1]==null ? ' ' : a[1].toString().charAt(0);
			int m = a[0].toLong().intValue(), b = 0, e = str.length();
			while (m!=2 && b<e && str.charAt(b)==c) {
				b++;
			}
			while (m!=1 && e>b && str.charAt(e-1)==c) {
				e--;
			}
			r = str.substring(b,e);
			break;
		default:
			// Any marked operand makes the remaining functions give a marked result without
			// calling function.
			if (marked) {
				break;
			}
			r = function(a);
		}
		s.pushValue(make(r));
	}

	protected Object function(Value[] a) throws DBException {
		switch (op) {
		case 4:
		case 5:
		case 6:
		case 7:
			return arithmetic(op,a[0].getRaw(),a[1].getRaw());
		case 8:
			return arithmetic(5,new Long(0),a[0].getRaw());
		case 9:
			return a[0].toString()+a[1].toString();
		case 11:
			return new Long(a[0].toString().length());
		case 12:
			return a[0].toString().toLowerCase();
		case 13:
			try {
				return new Long(a[0].toString().getBytes("UTF-8").length);
			} catch (java.io.UnsupportedEncodingException e) {
				throw new DBException(DBException.DBENGINEERROR,e.toString());
			}
		case 14:
			// Positions are 1-based, and indexOf's -1 gives 0 for not found.
			return new Long(a[1].toString().indexOf(a[0].toString())+1);
		case 15:
			String str = a[0].toString();
			long from = ((Number)number(a[1].getRaw())).longValue();
			// to is the exclusive 1-based end; "hello" from 2 for 3 gives indices 1 to 4, "ell".
			// Both bounds are clamped to the string.
			long to = a.length>2 ? from+((Number)number(a[2].getRaw())).longValue() : str.length()+1;
			if (to<from) {
				throw new DBException(DBException.DBDATA_SUBSTR,"substring length");
			}
			return str.substring((int)Math.min(Math.max(from-1,0),str.length()),(int)Math.min(Math.max(to-1,0),str.length()));
		case 17:
			return a[0].toString().toUpperCase();
		case SCALE:
			return new BigDecimal(number(a[0].getRaw()).toString()).setScale(cond,BigDecimal.ROUND_HALF_UP);
		default:
			Object o = a[1].getRaw();
			Calendar cal = Calendar.getInstance();
			// A non-date value is parsed as timestamp text, and Calendar months count from 0,
			// hence the +1.
			cal.setTime(o instanceof java.util.Date ? (java.util.Date)o : java.sql.Timestamp.valueOf(o.toString()));
			String[] f = {"year","month","day","hour","minute","second"};
			int[] k = {Calendar.YEAR,Calendar.MONTH,Calendar.DAY_OF_MONTH,Calendar.HOUR_OF_DAY,Calendar.MINUTE,Calendar.SECOND};
			for (int i=0; i<f.length; i++) {
				if (f[i].equals(a[0].toString())) {
					return new Long(cal.get(k[i])+(i==1 ? 1 : 0));
				}
			}
			throw new DBException(DBException.DBCHECK,"extract field "+a[0]);
		}
	}
}
