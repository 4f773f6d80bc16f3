package COM.RalbeTo.DBSystem;

/**
 * A typed engine value. A fixed slot holds the mark byte at its start and the value in the
 * remaining bytes, most significant byte first.
 */
public abstract class Value {
	public byte type;
	public byte mark;

	public abstract Object getRaw();

	public byte getMark() { return mark; }
	public byte getType() { return type; }

	/**
	 * Marked values sort first; numbers compare by value, others by their text.
	 * @return 0x11 lower, 0x22 equal, 0x44 higher
	 */
	public int compare(Value v) {
		if (mark!=0 || v.mark!=0) {
			return mark!=0 ? (v.mark!=0 ? 0x22 : 0x11) : 0x44;
		}
		Object a=getRaw(), b=v.getRaw();
		int c;
		if (a instanceof Number && b instanceof Number) {
			c = Double.compare(((Number)a).doubleValue(),((Number)b).doubleValue());
		} else {
			c = toString().compareTo(v.toString());
		}
		return c<0 ? 0x11 : c==0 ? 0x22 : 0x44;
	}

	public Double toDouble() {
		Object o=getRaw();
		return mark!=0 ? null : new Double(o instanceof Number ? ((Number)o).doubleValue() : Double.parseDouble(o.toString().trim()));
	}

	public Long toLong() {
		Object o=getRaw();
		return mark!=0 ? null : new Long(o instanceof Number ? ((Number)o).longValue() : Long.parseLong(o.toString().trim()));
	}

	public String toString() {
		return String.valueOf(getRaw());
	}

	/**
	 * Stores the mark and the value into a fixed slot of len bytes.
	 * @return the number of bytes stored
	 */
	public int toBytes(byte[] b, int off, int len) {
		b[off] = mark;
		Object o = (mark==0) ? getRaw() : null;
		if (o!=null && !(o instanceof Number)) {
			toBytes(o.toString(),b,off+1,len-1);
			return len;
		}
		long l = (o!=null) ? ((Number)o).longValue() : 0L;
		for (int i=off+len; --i>off; l>>=8) {
			b[i] = (byte)l;
		}
		return len;
	}

	public static void clear(byte[] b) {
		clear(b,0,b.length);
	}
	public static void clear(byte[] b, int off, int len) {
		for (int i=off; i<off+len; i++) {
			b[i] = 0;
		}
	}
	public static void clear(Object[] o) {
		for (int i=0; i<o.length; i++) {
			o[i] = null;
		}
	}
	public static void move(byte[] to, int toOff, byte[] from, int fromOff, int len) {
		System.arraycopy(from,fromOff,to,toOff,len);
	}
	public static void move(Object[] to, Object[] from) {
		move(to,from,Math.min(to.length,from.length));
	}
	public static void move(Object[] to, Object[] from, int len) {
		System.arraycopy(from,0,to,0,len);
	}

	public static short getShort(byte[] b, int off) {
		return (short)((b[off]<<8)|(b[off+1]&0xFF));
	}
	public static int getInt(byte[] b, int off) {
		return (getShort(b,off)<<16)|(getShort(b,off+2)&0xFFFF);
	}
	public static long getLong(byte[] b, int off) {
		return ((long)getInt(b,off)<<32)|(getInt(b,off+4)&0xFFFFFFFFL);
	}
	public static void putShort(int v, byte[] b, int off) {
		b[off] = (byte)(v>>8);
		b[off+1] = (byte)v;
	}
	public static void putInt(int v, byte[] b, int off) {
		putShort(v>>16,b,off);
		putShort(v,b,off+2);
	}
	public static void putLong(long v, byte[] b, int off) {
		putInt((int)(v>>32),b,off);
		putInt((int)v,b,off+4);
	}

	/**
	 * Writes the low eight bits of each char, zero filled to len bytes.
	 */
	public static void toBytes(String s, byte[] b, int off, int len) {
		int n=Math.min(s.length(),len);
		s.getBytes(0,n,b,off);
		clear(b,off+n,len-n);
	}

	protected static final byte[] TYPES = {2, 17, 18, 19, 20, 33, 34, 49, 65, 69, 81, 97, 113};
	protected static final String[] TYPE_NAMES = {"java object", "tinyint", "smallint", "int", "bigint", "float",
		"double precision", "numeric", "character", "character varying", "date", "time", "timestamp"};

	/**
	 * @return the SQL name of an engine type, or null if unknown
	 */
	public static String typeName(byte type) {
		for (int i=0; i<TYPES.length; i++) {
			if (TYPES[i]==type) {
				return TYPE_NAMES[i];
			}
		}
		return null;
	}

	/**
	 * @return v as digits hex digits
	 */
	public static String toHex(int v, int digits) {
		String s=Integer.toHexString(v);
		while (s.length()<digits) {
			s = "0"+s;
		}
		return s.length()>digits ? s.substring(s.length()-digits) : s;
	}
}
