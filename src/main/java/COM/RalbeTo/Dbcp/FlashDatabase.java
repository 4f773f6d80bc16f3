/*
 * Serves a single catalog bound to one file path, answering most Catalog queries with fixed values
 * rather than stored state. Flags, options and the upgrade setting are never stored, so each read
 * gives the same constant. Only catalogName, path and the construction timestamp vary between
 * instances.
 */
package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.BaseDatabase;

import java.io.File;

/**
 * Flash database is an implementation of COM.RalbeTo.DBSystem.Catalog.
 * Most of the Catalog methods are ignored.
 */
public class FlashDatabase extends BaseDatabase
{
//-----------------------------------------------------------------------------
	private static final int CRYPT_KEY_A = 1250101829;
	private static final int CRYPT_KEY_B = 1647337825;
	private static final short LEVEL = 768;
	/**
	 * The mode is a fixed combination of three inherited mode bits, and getCatalogMode returns it
	 * unchanged.
	 */
	private static final int CATALOG_MODE = MODE_CLASS_DDL | MODE_CONFIG_NORMAL | MODE_PRIVILEGE_BASIC;
//-----------------------------------------------------------------------------
	protected File path;
	protected String catalogName;
//-----------------------------------------------------------------------------
	public FlashDatabase () {
		// The inherited timestamp records when this instance was created.
		timestamp = System.currentTimeMillis();
	}
//-----------------------------------------------------------------------------
	public FlashDatabase (File p, String cn) {
		this();
		// With the no-arg constructor, path and catalogName stay null, so getCatalogProp(PROP_ID)
		// needs the two-argument constructor to avoid a NullPointerException.
		path = p;
		catalogName = cn;
	}
//-----------------------------------------------------------------------------
	public boolean getCatalogFlag (int flags) {
		return false;
	}
//-----------------------------------------------------------------------------
	public String getCatalogList () {
		// The list holds only the one catalog name, identical to getCatalogName.
		return catalogName;
	}
//-----------------------------------------------------------------------------
	public int getCatalogMode () {
		return CATALOG_MODE;
	}
//-----------------------------------------------------------------------------
	public Object getCatalogMonitor () {
		// The instance itself is the monitor, so callers that lock on it serialize against each
		// other.
		return this;
	}
//-----------------------------------------------------------------------------
	public String getCatalogName () {
		return catalogName;
	}
//-----------------------------------------------------------------------------
	public String getCatalogOption (String key) {
		return null;
	}
//-----------------------------------------------------------------------------
	public long getCatalogProp (int key) {
		long value = 0L;
		switch (key) {
			// PROP_GEN and PROP_COPY are fixed at 1, and any key not listed here is answered by
			// BaseDatabase.
			case PROP_GEN:
				value = 1;
				break;
			case PROP_ID:
				// The ID is the int hash of path widened to long, so two instances with equal
				// paths report the same ID.
				value = path.hashCode();
				break;
			case PROP_COPY:
				value = 1;
				break;
			default:
				value = super.getCatalogProp (key);
		}
		return value;
	}
//-----------------------------------------------------------------------------
	public long getEncryptDecrypt (int key) {
		long value = 0L;
		// Keys pair crosswise: PWD_DECRYPT and DBCP_ENCRYPT return key B, while PWD_ENCRYPT and
		// DBCP_DECRYPT return key A; any other key returns 0.
		switch (key) {
			case PWD_DECRYPT:
				value = CRYPT_KEY_B;
				break;
			case PWD_ENCRYPT:
				value = CRYPT_KEY_A;
				break;
			case DBCP_DECRYPT:
				value = CRYPT_KEY_A;
				break;
			case DBCP_ENCRYPT:
				value = CRYPT_KEY_B;
				break;
		}
		return value;
	}
//-----------------------------------------------------------------------------
	public short getLevel () {
		return LEVEL;
	}
//-----------------------------------------------------------------------------
	public int getMode () {
		return 0;
	}
//-----------------------------------------------------------------------------
	public File getPath (int domain) {
		// The domain is ignored; every domain maps to the same path.
		return path;
	}
//-----------------------------------------------------------------------------
	public short getUpgrade () {
		// The upgrade value is fixed at 2, because setUpgrade discards its argument.
		return 2;
	}
//-----------------------------------------------------------------------------
	public boolean isCatalog (String cat) {
		// Any name is accepted, including null, since the argument is not read.
		return true;
	}
//-----------------------------------------------------------------------------
	public boolean setCatalogFlag (int key, boolean flag) {
		// Nothing is stored, which matches getCatalogFlag always reporting false.
		return false;
	}
//-----------------------------------------------------------------------------
	public void setUpgrade (short x) {
	}
}
