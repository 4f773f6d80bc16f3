package COM.RalbeTo.Dbcp;

/**
 * Maps a Client connection to a JDBC Embedded connection.
 */
class EmbeddedConnection extends JdbcConnection {

	public EmbeddedConnection(ClientSession sess, int connectId, String[] options, String catalogName, ClassCtl classCtl, int transactionIsolation) {
		super(sess, connectId, options, catalogName, classCtl, transactionIsolation);
	}

	/**
	 * This empty body replaces the superclass finalize, so none of its cleanup runs for this
	 * class.
	 */
	public void finalize() {
	}

}
