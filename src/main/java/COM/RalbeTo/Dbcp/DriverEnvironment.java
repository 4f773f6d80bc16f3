package COM.RalbeTo.Dbcp;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Opens connections for a login: in process (LocalEnvironment) or to a server (LinkEnvironment).
 */
public interface DriverEnvironment {

    Connection connect(DbcLogin login) throws SQLException;

    void setProcessName(String processName);
}
