/*
 * Ties a connection to a JVM shutdown hook, so closeInternal runs at exit unless reset first drops
 * the connection and unregisters the hook.
 */
package COM.RalbeTo.Dbcp;

class DbcpHookImplementation extends Thread implements DbcpHook {

	protected DbcpConnection conn = null;

	public synchronized void set(DbcpConnection conn) {
		this.conn = conn;
		Runtime.getRuntime().addShutdownHook(this);
	}

	public synchronized void reset() {
		if (conn != null) {
			conn = null;
			Runtime.getRuntime().removeShutdownHook(this);
		}
	}

	public void run() {
		DbcpConnection conn;
		// Taking and clearing the connection under the lock makes a racing reset see null and skip
		// removing the hook.
		synchronized (this) {
			conn = this.conn;
			this.conn = null;
		}
		if (conn != null) {
			try {
				conn.closeInternal();
			} 
			catch (Throwable e) {
			}
		}
	}
}
