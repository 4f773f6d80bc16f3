package COM.RalbeTo.DBSystem;

/**
 * A value with its type: an object, a marked (null) value, a value read from a fixed slot, or a
 * value held in a file behind a locator.
 */
public class ValueDescr extends Value {
	public Object obj;

	public ValueDescr(byte type, Object obj) {
		this.type = type;
		this.obj = obj;
		mark = (byte)(obj==null ? 1 : 0);
	}

	public ValueDescr(byte type, byte mark) {
		this.type = type;
		this.mark = mark;
	}

	public ValueDescr(byte type, byte mark, DBObjLocator loc) {
		this.type = type;
		this.mark = mark;
		obj = loc;
	}

	/**
	 * Reads a fixed slot: the mark, then for the integer types 16 to 20 a signed number in the
	 * remaining bytes, otherwise the bytes as text.
	 */
	public ValueDescr(byte type, byte[] data, int disp, int len) {
		this.type = type;
		mark = data[disp];
		if (type>=16 && type<=20) {
			long l = data[disp+1];
			for (int i=disp+2; i<disp+len; i++) {
				l = (l<<8)|(data[i]&0xFF);
			}
			obj = new Long(l);
		} else {
			int n=len-1;
			while (n>0 && data[disp+n]==0) {
				n--;
			}
			obj = new String(data,0,disp+1,n);
		}
	}

	/**
	 * A value behind a locator is read from its file on first use.
	 */
	public Object getRaw() {
		if (obj instanceof DBObjLocator) {
			obj = ((DBObjLocator)obj).getObject(type);
		}
		return obj;
	}
}
