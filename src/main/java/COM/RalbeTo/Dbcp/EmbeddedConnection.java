package COM.RalbeTo.Dbcp;

/**
 * Maps a Client connection to a JDBC Embedded connection.
 */
class EmbeddedConnection extends JdbcConnection {

	public EmbeddedConnection(ClientSession clientSession_, int connection_, String[] database_, String user, ClassCtl clientCtl_, int commit_) {
		super(clientSession_, connection_, database_, user, clientCtl_, commit_);
	}

	/**
	 * This empty body replaces the superclass finalize, so none of its cleanup runs for this
	 * class.
	 */
	public void finalize() {
	}

}
