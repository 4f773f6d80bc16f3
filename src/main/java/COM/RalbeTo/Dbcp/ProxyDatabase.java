/*
 * Forwards every Catalog call to one held catalog and returns its result unchanged, adding no
 * state of its own. The target is set in the constructor or replaced later with setDatabase, and
 * the next forwarded call uses the new target. With the no-arg constructor, database stays null
 * until setDatabase runs, so any forwarded call made before then throws a NullPointerException.
 */
package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.Catalog;

import java.io.File;

/**
 * Proxy databases helps to redirect all Catalog methods calls to the
 * encapsulated database.
 */
public class ProxyDatabase implements Catalog {
	/**
	 * Protected, so subclasses can reach the wrapped catalog directly when overriding a method.
	 */
	protected Catalog database;
//-----------------------------------------------------------------------------
	/**
	 * Proxy databases helps to redirect all Catalog methods calls to the
	 * encapsulated database.
	 */
	public ProxyDatabase () {
	}
//-----------------------------------------------------------------------------
	/**
	 * Proxy databases helps to redirect all Catalog methods calls to the
	 * encapsulated database.
	 */
	public ProxyDatabase (Catalog db) {
		// The reference is stored as given, so the proxy and any other holder share one catalog
		// object.
		database = db;
	}
//-----------------------------------------------------------------------------
	public boolean getCatalogFlag (int key) {
		return database.getCatalogFlag (key);
	}
//-----------------------------------------------------------------------------
	public int getCatalogId () {
		return database.getCatalogId ();
	}
//-----------------------------------------------------------------------------
	public String getCatalogList () {
		return database.getCatalogList ();
	}
//----------------------------------------------------------------------------
	public int getCatalogMode () {
		return database.getCatalogMode ();
	}
//----------------------------------------------------------------------------
	public Object getCatalogMonitor () {
		// The lock object comes from the wrapped catalog, not the proxy: wrapping a FlashDatabase
		// returns that FlashDatabase instance. Code that locks through the proxy and code that
		// locks on the catalog itself therefore share one monitor.
		return database.getCatalogMonitor ();
	}
//----------------------------------------------------------------------------
	public String getCatalogName () {
		return database.getCatalogName ();
	}
//----------------------------------------------------------------------------
	public Object getCatalogObject (int key) {
		return database.getCatalogObject (key);
	}
//-----------------------------------------------------------------------------
	public String getCatalogOption (String key) {
		return database.getCatalogOption (key);
	}
//-----------------------------------------------------------------------------
	public long getCatalogProp (int key) {
		return database.getCatalogProp (key);
	}
//-----------------------------------------------------------------------------
	public long getEncryptDecrypt (int mode) {
		// The mode goes through unchanged, so the key pairing is decided entirely by the wrapped
		// catalog.
		return database.getEncryptDecrypt (mode);
	}
//-----------------------------------------------------------------------------
	public short getLevel () {
		return database.getLevel ();
	}
//-----------------------------------------------------------------------------
	public int getMode () {
		return database.getMode ();
	}
//-----------------------------------------------------------------------------
	public File getPath (int domain) {
		// The domain passes through unchanged; the wrapped catalog alone decides how it maps to a
		// path.
		return database.getPath (domain);
	}
//-----------------------------------------------------------------------------
	public short getUpgrade () {
		return database.getUpgrade ();
	}
//-----------------------------------------------------------------------------
	public boolean isCatalog (String name) {
		return database.isCatalog (name);
	}
//-----------------------------------------------------------------------------
	public boolean setCatalogFlag (int key, boolean flag) {
		// Writes also reach the wrapped catalog, so other holders of that catalog see the change.
		return database.setCatalogFlag (key, flag);
	}
//-----------------------------------------------------------------------------
	public boolean setCatalogObject (int key, Object obj) {
		return database.setCatalogObject (key, obj);
	}
//-----------------------------------------------------------------------------
	public void setCatalogProp (int key, long prop) {
		// The property is stored in the wrapped catalog; the proxy keeps no copy.
		database.setCatalogProp (key, prop);
	}
//-----------------------------------------------------------------------------
	public void setDatabase (Catalog db) {
		// Only the reference is replaced, and calls made after this go to db.
		database = db;
	}
//-----------------------------------------------------------------------------
	public void setUpgrade (short x) {
		// Whether the value sticks depends on the target; a FlashDatabase, for one, ignores it.
		database.setUpgrade (x);
	}
//-----------------------------------------------------------------------------
	public int unlock () {
		// The result comes straight from the wrapped catalog's unlock.
		return database.unlock ();
	}
}
