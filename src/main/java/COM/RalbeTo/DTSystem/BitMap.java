package COM.RalbeTo.DTSystem;

import java.util.BitSet;

/**
 * A set of table positions.
 */
public class BitMap {
	protected BitSet bits = new BitSet();

	/**
	 * @return one above the first set position at or after from, or 0 when there is none
	 */
	public int scanBit (int from) {
		int i = bits.nextSetBit(from);
		return i < 0 ? 0 : i+1;
	}

	public void putBit (int i, boolean on) {
		if (on)
			bits.set(i);
		else
			bits.clear(i);
	}

	/**
	 * As putBit, but tells whether the bit was set before.
	 */
	public boolean setBit (int i, boolean on) {
		boolean was = bits.get(i);
		putBit(i,on);
		return was;
	}

	public boolean testBit (int i) {
		return bits.get(i);
	}

	public void or (BitMap m) {
		bits.or(m.bits);
	}

	public void reset () {
		bits.clear();
	}

	public BitMap copy () {
		BitMap m = new BitMap();
		m.bits.or(bits);
		return m;
	}

	public String toString () {
		return bits.toString();
	}
}
