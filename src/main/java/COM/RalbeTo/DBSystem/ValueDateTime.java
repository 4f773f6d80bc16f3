package COM.RalbeTo.DBSystem;

/**
 * A date-time value counted in seconds and nanoseconds: an interval (DBDayTime) or a date, time
 * or timestamp (types 81, 97, 113) seen as seconds since 1970 in local time.
 */
public abstract class ValueDateTime extends Value {

	public ValueDateTime(byte type, byte mark) {
		this.type = type;
		this.mark = mark;
	}

	public abstract int getDayTime();

	public abstract int getFraction();

	abstract void setFraction(long fract);

	/**
	 * @param operator 1 add, 2 subtract, 3 multiply, 4 divide
	 */
	public abstract Value arithmetic(Value right, byte operator);

	/**
	 * Carries whole seconds out of nanos so that both have one sign, and keeps the nanoseconds
	 * as the fraction.
	 * @return the seconds
	 */
	public long computeFraction(long seconds, long nanos) {
		seconds += nanos/1000000000L;
		nanos %= 1000000000L;
		if (nanos<0 && seconds>0) {
			seconds--;
			nanos += 1000000000L;
		} else if (nanos>0 && seconds<0) {
			seconds++;
			nanos -= 1000000000L;
		}
		setFraction(nanos);
		return seconds;
	}

	/**
	 * Appends a fraction of nanoseconds as a point and its digits, trailing zeros dropped; nothing
	 * for 0.
	 */
	public static void fractionToString(StringBuffer out, int fraction) {
		if (fraction!=0) {
			String s = String.valueOf(1000000000L+fraction).substring(1);
			int n = s.length();
			while (s.charAt(n-1)=='0') {
				n--;
			}
			out.append('.').append(s.substring(0,n));
		}
	}

	/**
	 * @return v as a date-time value: v itself, a view of a date, time or timestamp, or null
	 */
	public static ValueDateTime getDateTime(Value v) {
		if (v instanceof ValueDateTime) {
			return (ValueDateTime)v;
		}
		byte t = v.getType();
		if (t!=81 && t!=97 && t!=113) {
			return null;
		}
		v = DBCatalog.load(v,t);
		DateTime d = new DateTime(t,v.getMark());
		if (d.mark==0) {
			java.util.Date j = (java.util.Date)v.getRaw();
			d.seconds = Math.floorDiv(j.getTime(),1000L);
			d.fraction = j instanceof java.sql.Timestamp ? ((java.sql.Timestamp)j).getNanos()
				: (int)Math.floorMod(j.getTime(),1000L)*1000000;
		}
		return d;
	}

	/**
	 * A date, time or timestamp, to which an interval is added or from which it is subtracted.
	 */
	static class DateTime extends ValueDateTime {
		long seconds = 0;
		int fraction = 0;

		DateTime(byte type, byte mark) {
			super(type,mark);
		}

		public int getDayTime() {
			return (int)seconds;
		}

		public int getFraction() {
			return fraction;
		}

		void setFraction(long fract) {
			fraction = (int)fract;
		}

		public Object getRaw() {
			java.sql.Timestamp t = new java.sql.Timestamp(seconds*1000L);
			t.setNanos(fraction);
			return type==81 ? new java.sql.Date(t.getTime()) : type==97 ? new java.sql.Time(t.getTime()) : t;
		}

		public Value arithmetic(Value right, byte operator) {
			ValueDateTime d = right instanceof DBDayTime ? (ValueDateTime)right : null;
			if (mark!=0 || d==null || d.getMark()!=0 || (operator!=1 && operator!=2)) {
				return new ValueDescr(type,(byte)Math.max(2,Math.max(mark,right.getMark())));
			}
			int sign = operator==1 ? 1 : -1;
			DateTime r = new DateTime(type,(byte)0);
			r.seconds = r.computeFraction(seconds+sign*(long)d.getDayTime(),fraction+sign*(long)d.getFraction());
			if (r.fraction<0) {
				r.seconds--;
				r.fraction += 1000000000;
			}
			return new ValueDescr(type,r.getRaw());
		}
	}
}
