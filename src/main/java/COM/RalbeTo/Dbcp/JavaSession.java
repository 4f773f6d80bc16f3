package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.DBSession;

import java.sql.Connection;
import java.util.Properties;

/**
 * Class for Java Stored Procedure Session.
 */
public class JavaSession extends JavaInterface {
   /** Database Session (server side) */
   private DBSession sess = null;

   /** Control interface (server side) */
   private CtlInterface ctl = null;

   /** Properties */
   protected Properties prop = null;

   /**
    * Constructor for JavaSession.
    */
   public JavaSession(DBSession sess_, CtlInterface ctl_) {
      sess = sess_;
      ctl = ctl_;
   }

   /**
    * Retrieve a Local JDBC Connection based on the current session.  The session is already connected
    * and the user need not specify its parameters.  Use this connection to execute SQL Commands.
    * @return local JDBC Connection
    */
   public Connection getConnection() {
      // Both ctl and sess must be non-null. The connection is looked up through the session's
      // class control.
      return (Connection) ctl.getConnection(sess.classCtl);
   }

   /**
    * Retrieve information regarding the current connection and session.
    * @return Properties containing session information:
    * "database.user", "database.catalog", "database.schema", "database.vendor.url" and "database.version"
    */
   public Properties getProperties() {
      // Built once and cached, so later session changes are not reflected. With a null session the
      // cached Properties stays empty.
      if (prop == null) {
         prop = new Properties();
         if (sess != null) {
            // The session's user, catalog and database must be non-null, because Properties
            // rejects null values.
            prop.put("database.user", sess.currentUser);
            prop.put("database.catalog", sess.catalogName);
            prop.put("database.schema", sess.database);
            prop.put("database.version", "02.60");
            prop.put("database.vendor.url", "www.dbvendor.example");
         }
      }
      return prop;
   }

   /**
    * Log a message to the Event Log.
    */
   public void log(String message) {
      // The session must be non-null. The fixed arguments are the same for every message.
      sess.control.log(0, 276, 0, message);
   }
}
