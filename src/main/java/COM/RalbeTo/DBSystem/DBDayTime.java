/*
 * Holds a day-time interval as whole seconds in dayTime plus a nanosecond fraction, and the low
 * four type bits select which fields it carries: day 8, hour 4, minute 2, second 1. Values come
 * from a mark alone, from seconds and nanos truncated to the type's coarsest unit, or from a
 * buffer in the layout that toBytes writes. arithmetic adds or subtracts other date-time values
 * under a merged type, scales by numbers, and otherwise returns a value with a nonzero mark.
 * toString prints the fields that are present.
 */
package COM.RalbeTo.DBSystem;

import java.io.PrintWriter;

public class DBDayTime extends ValueDateTime {
    // resultType[leftType|rightType];
    static final byte[] MERGEMASK = { 0, (byte) 0x91, (byte) 0x92, (byte) 0x93,
    	    (byte) 0x94, (byte) 0x97, (byte) 0x96, (byte) 0x97,
    	    (byte) 0x98, (byte) 0x9f, (byte) 0x9e, (byte) 0x9f,
    	    (byte) 0x9c, (byte) 0x9f, (byte) 0x9e, (byte) 0x9f };
    /**
     * Seconds per unit for each type nibble, used by scale and the numeric conversions; every odd,
     * seconds-carrying nibble has 0, which means no truncation and a kept fraction.
     */
    static final long[] FACTOR = { 0, 0, 60, 0, 3600, 0, 60, 0,
	86400, 0, 60, 0, 3600, 0, 60, 0};
    
    public static final int [] MAXPREC = {0, 9, 7, 7, 5, 5, 5, 5, 4, 4, 4, 4,
			4, 4, 4, 4};
    /**
     * Names of the leading and trailing field per type nibble, e.g. nibble 12 gives day and hour.
     */
    public static final String [] TOPNAME = {null, "second", "minute", "minute",
				"hour", "hour", "hour", "hour", "day", "day", "day",
				"day", "day", "day", "day", "day"};
    public static final String [] BOTTOMNAME = {null, "second", "minute", "second",
				"hour", "second", "minute", "second", "day", "second", 
				"minute", "second", "hour", "second", "minute", "second"};
    
    /**
     * fraction holds nanoseconds beyond dayTime and has the same sign; factor caches getFactor for
     * the type.
     */
    int fraction = 0;
    int dayTime;
    long factor;

    public DBDayTime(byte dateTimeType, byte mark) {
	super(dateTimeType, mark);
	factor = getFactor(dateTimeType);
    }

    public DBDayTime(byte dateTimeType, long seconds, long nanos) {
	this(dateTimeType, (byte) 0);
	// The combined time is narrowed to int by setDayTime, then scale drops whatever is below the
	// type's unit.
	setDayTime(computeFraction(seconds, nanos));
	scale();
    }

    /**
     * Reads a mark byte, a 4-byte dayTime and, only for seconds-carrying types, a 4-byte fraction,
     * the same layout toBytes writes.
     */
    public DBDayTime(byte dateTimeType, byte [] source, int offset) {
	this(dateTimeType, source[offset++]);
	dayTime = Value.getInt(source, offset);
	if ((dateTimeType & 1) != 0)
	    fraction = Value.getInt(source, offset + 4);
    }

    public Value arithmetic(Value rightOpero, byte operator) {
	byte resultMark = rightOpero.getMark();
	byte dateTimeType = type;
	// Only two unmarked operands are combined; if either has a mark, the result is a marked value
	// with the larger of the two marks.
	if (mark == 0 && resultMark == 0)
	    switch (rightOpero.getType()) {
		// types that can be merged with this one through MERGEMASK
		case -111:
		case -110:
		case -109:
		case -108:
		case -106:
		case -105:
		case -104:
		case -100:
		case -98:
		case -97:
		{
		    ValueDateTime dateTime = ValueDateTime.getDateTime(rightOpero);
		    if (dateTime != null) {
			// The result type comes from MERGEMASK at the OR of both type nibbles; operator 1 adds
			// and 2 subtracts seconds and fractions separately, and other operators give a marked
			// result.
			dateTimeType = mergeType(dateTimeType,
				dateTime.getType());
			switch (operator) {
			    case 1:
				rightOpero = new DBDayTime(
					dateTimeType,
					dayTime + dateTime.getDayTime(),
					fraction + dateTime.getFraction());
				break;
			    case 2:
				rightOpero = new DBDayTime(
					dateTimeType,
					dayTime - dateTime.getDayTime(),
					fraction - dateTime.getFraction());
				break;
			    default:
				resultMark = 2;
				break;
			}
		    }
		    else
			resultMark = 2;
		    break;
		}
		// these values do the addition themselves
		case 81:
		case 97:
		case 113:
		    // Only addition is allowed for these types, and it is done by the other operand's
		    // date-time with this value on its right.
		    if (operator == 1)
			rightOpero = ValueDateTime.getDateTime(
			    rightOpero).arithmetic(this, operator);
		    else
			resultMark = 2;
		    break;
		default:
		    // Operator 3 multiplies and 4 divides both the seconds and the fraction, and the
		    // result keeps this value's type.
		    Double rightNum = rightOpero.toDouble();
		    if (rightNum != null) {
			long dayTime_ = dayTime, fraction_ = fraction;
			double rightNumInt = rightNum.doubleValue();
			switch (operator) {
			    case 3:
				fraction_ = (long) (fraction_ * rightNumInt);
				rightNumInt *= dayTime_;
				break;
			    case 4:
				fraction_ = (long) (fraction_ / rightNumInt);
				rightNumInt = dayTime_ / rightNumInt;
				break;
			    default:
				resultMark = 2;
				break;
			}
			if (resultMark == 0) {
			    // The whole part becomes seconds and the rest becomes extra nanoseconds, e.g. 5
			    // seconds divided by 2 gives 2.5, so 2 seconds and 500000000 added to the
			    // fraction.
			    long rightInt = (long) rightNumInt;
			    rightOpero =
				    new DBDayTime(dateTimeType,
					    rightInt,
					    fraction_ + (long) (1000000000 * (
						rightNumInt - rightInt)));
			}
		    }
		    else
			resultMark = 2;
	    }
	else if (resultMark < mark)
	    resultMark = mark;
	return resultMark == 0 ? rightOpero : new DBDayTime(
		dateTimeType, resultMark);
    }
    
    public long computeSeconds(long sec, long nanosec) {
	// Both arguments are ignored and the stored seconds are returned.
	return dayTime;
    }

    public int getDayTime() {
	return dayTime;
    }

    public static long getFactor(byte type) {
	return FACTOR[type & 0x0f];
    }

    public int getFraction() {
	return fraction;
    }

    public Object getRaw() {
	return new int[] { dayTime, fraction };
    }

    public static byte mergeType(byte type1, byte type2) {
	return MERGEMASK[(type1 | type2) & 0x0f];
    }

    public void negate() {
	dayTime = -dayTime;
	fraction = -fraction;
    }

    public void publish(PrintWriter out) {
    }

    /**
     * E.g. a minute-only type has factor 60, so 125 seconds becomes 120 and the fraction is
     * cleared; since % keeps the dividend's sign, -125 becomes -120.
     */
    void scale() {
	if (factor > 0) {
	    fraction = 0;
	    dayTime -= (dayTime) % factor;
	}
    }

    public void setDayTime(long time) {
	// Narrowed to int, so values outside the int range wrap.
	dayTime = (int) time;
    }

    void setFraction(long fract) {
	if ((type & 1) != 0)
	    fraction = (int) fract;
    }

    public int toBytes(byte [] buffer, int offset, int length) {
	// A marked value writes only its mark byte; the returned count is always 0.
	if ((buffer[offset++] = mark) == 0) {
	    Value.putInt(dayTime, buffer, offset);
	    if ((type & 1) != 0)
		Value.putInt(fraction, buffer, offset + 4);
	}
	return 0;
    }

    public Double toDouble() {
	// With a factor the result is a whole number of units from integer division, e.g. 7200 seconds
	// of an hour-only type gives 2.
	return mark == 0 ? new Double(factor > 0 ? dayTime / factor
	    : dayTime + fraction / 1000000000.0) : null;
    }

    public Long toLong() {
	return mark == 0 ? new Long(factor > 0 ? dayTime / factor : dayTime)
	    : null;
    }

    public String toString() {
	StringBuffer out = new StringBuffer();
	int time = dayTime;
	// A minus sign is written once and then magnitudes are printed, e.g. -90061 seconds of a
	// day-to-second type prints -1 1:1:1 followed by the fraction.
	if (time < 0 || fraction < 0) {
	    out.append("-");
	    time = Math.abs(time);
	}
	// A field is reduced to its remainder only when a lower field follows, so the leading field
	// can go past its usual range, e.g. hour-only 90000 seconds prints 25.
	if ((type & 8) != 0) {
	    out.append(time / (24 * 3600));
	    if ((type & 4) != 0) {
		time %= 24 * 3600;
		out.append(" ");
	    }
	}
	if ((type & 4) != 0) {
	    out.append(time / 3600);
	    if ((type & 2) != 0) {
		time %= 3600;
		out.append(":");
	    }
	}
	if ((type & 2) != 0) {
	    out.append(time / 60);
	    if ((type & 1) != 0) {
		time %= 60;
		out.append(":");
	    }
	}
	if ((type & 1) != 0) {
	    out.append(time);
	    fractionToString(out, Math.abs(fraction));
	}
	return out.toString();
    }
}
