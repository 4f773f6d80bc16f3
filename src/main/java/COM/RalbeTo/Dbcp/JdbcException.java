package COM.RalbeTo.Dbcp;

import java.sql.SQLException;

/**
 * A DbcpException as seen by JDBC callers.
 */
public class JdbcException extends SQLException {

    public JdbcException(DbcpException e) {
        super(e.getMessage(), e.getSQLState(), e.getCode(), e);
    }
}
