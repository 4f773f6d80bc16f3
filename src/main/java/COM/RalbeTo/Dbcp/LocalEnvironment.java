package COM.RalbeTo.Dbcp;

import java.sql.Connection;
import java.sql.SQLException;

public class LocalEnvironment extends LocalLink implements DriverEnvironment, JdbcMetaTypes {

	/**
	 * Connect to the local database described by the login.
	 */
	public Connection connect(DbcLogin login) throws SQLException {
		try {
			return (Connection) connectEx(login);
		} 
		catch (DbcpException e) {
			// Internal exceptions are wrapped so JDBC callers see an SQLException.
			throw new JdbcException(e);
		}
	}

	/**
	 * return the Java class name for an InfoType id
	 */
	public String getClass(int id) {
		// id indexes the array directly; an id outside CLASSES throws.
		return CLASSES[id];
	}

	/**
	 * return the type for an InfoType id
	 */
	public Long getType(int id) {
		return TYPES[id];
	}

	protected DbcpConnection makeConnection(ClientSession session, int id, String[] log, String name) {
		// Bit 0x10 of the session's connect options becomes the connection's final flag.
		return new JdbcConnection(session, id, log, name, null, Connection.TRANSACTION_REPEATABLE_READ,
			(super.session.connectOptions & 0x10L) != 0L);
	}

	public void setProcessName(String processName) {
		setProcessNameEx(processName);
	}
}
