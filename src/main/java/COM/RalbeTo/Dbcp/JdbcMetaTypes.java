package COM.RalbeTo.Dbcp;

import java.sql.DatabaseMetaData;

/**
 * Java class names and DatabaseMetaData values by info id, as the metadata statements ask for
 * them: 44 procedure with a return value, 45 without, 46 parameter, 47 return value, 48 parameter
 * of type OTHER, 49 nullable, 50 not nullable.
 */
public interface JdbcMetaTypes {

    String[] CLASSES = {};

    Long[] TYPES = {
        null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null,
        new Long(DatabaseMetaData.procedureReturnsResult),
        new Long(DatabaseMetaData.procedureNoResult),
        new Long(DatabaseMetaData.procedureColumnIn),
        new Long(DatabaseMetaData.procedureColumnReturn),
        new Long(DatabaseMetaData.procedureColumnUnknown),
        new Long(DatabaseMetaData.procedureNullable),
        new Long(DatabaseMetaData.procedureNoNulls)
    };
}
