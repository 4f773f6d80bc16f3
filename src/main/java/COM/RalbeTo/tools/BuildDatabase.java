package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.CatalogHeader;
import COM.RalbeTo.DBSystem.DBCtl;
import COM.RalbeTo.DBSystem.DBTransaction;
import COM.RalbeTo.DBSystem.Value;

import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * A DBCtl used by this build tool to write a system catalog header file.
 */
class BuildDatabase
extends CatalogHeader
implements DBCtl
{

	/**
	 * Key value written into catalog headers.
	 */
	private static final int PUBLIC_ENCRYPT_KEY = 1647337825;

	/**
	 * Key value written into catalog headers.
	 */
	private static final int CLIENT_DECRYPT_KEY = 1250101829;

	/*---------------------------------------------------------------*/
	public int setBreak(Throwable error) { return 0; }
	/**
	 * DBCtl stubs for a header-only writer: no break, flag or shutdown is ever reported, there is
	 * no log or debug output, and response always answers -1.
	 */
	public int checkBreak() { return 0; }
	public void fail(Object item) {}
	public void dereference() {}
	public boolean isShutdown() { return false; }
	public Object getClientSession() { return null; }
	public String getIdString() { return ""; }
	public int getFlag(int flag) { return 0; }
	public Object getCatalogMonitor() { return this; }
	public Object setLogLock(DBTransaction trans, long contextId) { return null; }
	public void log(long contextId, int code, long info, Object message) {}
	public PrintWriter getDebugOut(long contextId) { return null; }
	public int response(long contextId, int code, long info, Object message) { return -1; }

	/**
	 * Extracts the given catalog option from the "name=value;..." options string.
	 * @param property  A String containing the catalog  property to extract.
	 * @return A String containing the property value, or a null if the property is not found.
	 */
	public String getCatalogOption(String property) {
		String options =
			super.getString(20 + super.offsetStrings);
		int max =
			options != null ? options.length() : 0;
		int root = 0,  end, split;

		// Entries are "name=value" separated by ';'; for "a=1;b=2", property "b" yields "2". An
		// entry without '=' finds a later entry's '=' past its own end and is skipped. With
		// repeated names the first wins, and a null options string returns null.
		for ( ;   root < max;   root =  end + 1) {
			end = options.indexOf(';', root);
			if (end < 0) {
				end = max;
			}
			split = options.indexOf('=', root);
			if (split >= 0 && end > split) {
				if (property.equals(options.substring(root, split))) {
					return options.substring(split + 1, end);
				}
			}
		}
		return null;
	}

	/**
	 * Extracts the catalog options into a Properties list.
	 * @return A Properties which contains a copy of all property name / value pairs.
	 */
	public Properties getCatalogOptions() {
		Properties options =
			new Properties();
		String buffer =
			super.getString(20 + super.offsetStrings);
		int max =
			buffer != null ? buffer.length() : 0;
		int root = 0,  end, split;

		for ( ;  root < max;  root = end + 1) {
			end = buffer.indexOf(';', root);
			if (end < 0) {
				end = max;
			}
			split = buffer.indexOf('=', root);
			if (split >= 0 && end > split) {
				// Unlike getCatalogOption, a repeated name keeps its last value, because put
				// replaces the earlier entry.
				options.put(buffer.substring(root, split), buffer.substring(split + 1, end));
			}
		}
		return options;
	}

	/**
	 * Parses the serial number held in the header (8 characters at offset 32).
	 * @return The serial number, or 0 if it is not numeric.
	 */
	public int getSerial() {
		int serial;
		try {
			// Reads back the digits put there by write: "00000013aa0b" gives 13, and any non-digit
			// in the eight gives 0.
			serial = Integer.parseInt(new String(super.header, 0, 32, 8));
		} catch (NumberFormatException e) {
			serial = 0;
		}
		return serial;
	}

/* ------------------------------------------------------------------------------------- */

	/**
	 * Writes a catalog header file.
	 * @param dir  The directory in which the header is written.
	 * @param serial  An integer containing the serial number for the new catalog;
	 *                a negative value is made positive.
	 * @param catalogMode  An integer containing the catalog mode for the new catalog.
	 * @param catalogs  A String containing the ';'-separated logical catalog names.
	 * @param options  The catalog option string, stored as the last header string; may be null.
	 * @return A boolean true for success, false if not.
	 */
	public boolean write(File dir, int serial, int catalogMode, String catalogs, String options) {
		// For "firstsql" this gives 24 + 8 = 32 string bytes, a 136-byte header.
		int stringSize =
			24 + catalogs.length();
		super.header =
			new byte[104 + stringSize];

		if (serial < 0) {  serial = -serial;  }

		// eight digit serial followed by a fixed suffix
		String ids = serial % 100000000 + 100000000 + "" ;
		// Adding 100000000 pads to nine digits before the leading 1 is dropped. Serial 13 gives
		// "100000013", then "00000013aa0b", the 12 bytes written at offset 32. Serials longer than
		// eight digits keep only their low eight.
		ids =
			"" + ids.substring(1) + "aa0b";
		Value.putShort(768, super.header, 0);
		Value.putInt(104, super.header, 6);
		Value.putInt(36, super.header, 26);
		Value.putShort(6, super.header, 30);
		ids.getBytes(0, 12, super.header, 32);
		Value.putInt(CLIENT_DECRYPT_KEY, super.header, 44);
		Value.putShort(768, super.header, 48);

		Value.putInt(PUBLIC_ENCRYPT_KEY, super.header, 54);
		Value.putInt(CLIENT_DECRYPT_KEY, super.header, 58);
		Value.putInt(CLIENT_DECRYPT_KEY, super.header, 62);
		Value.putInt(PUBLIC_ENCRYPT_KEY, super.header, 66);
		Value.putInt(CLIENT_DECRYPT_KEY, super.header, 70);
		Value.putInt(PUBLIC_ENCRYPT_KEY, super.header, 74);

		Value.putShort(catalogMode, super.header, 78);
		// This must match the six strings passed to super.write below.
		countStrings = 6;

		// The offset table starts at 80 and steps by 4, storing 104, 108 ... 124.
		for (int ix = 0; ix < countStrings; ix +=1) {
			Value.putInt(104 + 4 * ix, super.header, 80 + 4 * ix);
		}
		// hashCode may be negative, so the added remainder ranges from -999 to 999.
		String stamp =
				(System.currentTimeMillis() * 1000L + dir.toString().hashCode() % 1000) + "" ;
		stamp =
			"" + stamp + ";" + 1 + ";1;1";
		return super.write(dir, super.header, new String[] {catalogs, null, null, null, stamp, options});
	}

	/**
	 * Writes a "firstsql" catalog header file with serial 13 and catalog mode 2.
	 * @param dir  The directory in which the header is written.
	 * @return A boolean true for success, false if not.
	 */
	public boolean write(File dir) {
		return
			write(dir, 13, 2, "firstsql", null);
	}
}
