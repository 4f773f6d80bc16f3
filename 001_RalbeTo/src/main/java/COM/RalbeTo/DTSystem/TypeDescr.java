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

	public TypeDescr (byte type, int flag, int len, int scale, int width, long domain) {
		this.type = type;
		this.flag = flag;
		this.len = len;
		this.scale = scale;
		this.width = width;
		this.domain = domain;
	}

	public String toString () {
		return "type " + type + "," + flag + "," + len + "," + scale;
	}
}
