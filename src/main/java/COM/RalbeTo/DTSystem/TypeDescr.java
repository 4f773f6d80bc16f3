package COM.RalbeTo.DTSystem;

/**
 * A data type: the engine type code, flags (1 descending, 2 not null), length or precision, scale,
 * slot width and the domain it comes from.
 */
public class TypeDescr {
	public byte type;
	public int flag;
	public int len;
	public int scale;
	public int width;
	public long domain;
	/** The class of a Java object type (2). */
	public COM.RalbeTo.DBSystem.IndirectClass javaClass = null;

	public TypeDescr (byte type, int flag, int len, int scale, int width, long domain) {
		this.type = type;
		this.flag = flag;
		this.len = len;
		this.scale = scale;
		this.width = width;
		this.domain = domain;
	}

	public COM.RalbeTo.DBSystem.IndirectClass getJavaClass () {
		return javaClass;
	}

	public String toString () {
		return "type " + type + "," + flag + "," + len + "," + scale;
	}
}
