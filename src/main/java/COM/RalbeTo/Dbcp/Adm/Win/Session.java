package COM.RalbeTo.Dbcp.Adm.Win;

import java.sql.Timestamp;
import java.util.Enumeration;

 /** Session interface. */
public interface Session {

  /** No transaction. */
  public static final int TRANSACTION_NONE = 0;

  /** Transaction active. */
  public static final int TRANSACTION_ACTIVE = 1;

  /** Transaction deadlock. */
  public static final int TRANSACTION_DEADLOCK = 2;

  /** Session type: Administration. */
  public static final int ADM_COMMANDS = 0;

  /** Session type: SQL. */
  public static final int SQL_COMMANDS = 1;

  /** Transaction label. */
  public static final String[] TRANSACTION_LABEL = {
    "None", "Active", "Deadlock",
  };

  /** Type label. */
  public static final String[] TYPE_LABEL = {
    "Adm", "Sql",
  };

  /** Get the connections. */
  public Enumeration connects();

  /** Get the id label with timestamp. */
  public String getLabel();

  /** Get the link id. */
  public long getLink();

  /** Get the backend server. */
  public String getServer();
  
  /** Get the session id. */
  public long getSess();

  /** Get the timestamp. */
  public Timestamp getTimestamp();

  /** Get the transaction. */
  public int getTransaction();

  /** Get the transaction label. */
  public String getTransactionLabel();

  /** Get the session type. */
  public int getType();

  /** Get the session type label. */
  public String getTypeLabel();

  /** Get the user name. */
  public String getUserName();

  /** Get number of connects. */
  public int numConnects();
}
