/*
 * Declares the connection contract that the metadata statements use: transaction control, option
 * settings, statement preparation, and lookup of classes and type descriptors.
 */
package COM.RalbeTo.Dbcp;

public interface ServerConnect
  extends ServerSystem
{
  public static final int USER_CATALOG_NAME = 1 ;
  public static final int USER_SCHEMA_NAME = 2 ;
  public static final int DATABASE_CATALOG_NAME = 3 ;
  public static final int DATABASE_SCHEMA_NAME = 4 ;
  public static final int CATALOG_NAME_LIST = 5 ;
  
  /**
   * Isolation options.
   */
  public static final long OPTION_ISOLATION_MASK     = 0x0FL ;
  /**
   * The levels 0 to 5 all fit in the low four bits covered by OPTION_ISOLATION_MASK. They are
   * therefore values of one field, compared after masking, not independent bit flags.
   */
  public static final long OPTION_ISOLATION_NONE     = 0x00L ;
  public static final long OPTION_ISOLATION_SINGLE   = 0x01L ;
  public static final long OPTION_READ_UNCOMMITTED  = 0x02L ;
  public static final long OPTION_READ_COMMITTED    = 0x03L ;
  public static final long OPTION_READ_REPEATABLE    = 0x04L ;
  public static final long OPTION_SERIALIZABLE       = 0x05L ;

  
  /**
   * Closes the connection.
   * 
   * @throws ServerException
   */
  void close( final boolean commit, final boolean rollback ) throws ServerException;

  /**
   * Commits under database control.
   *
   * @throws ServerException
   */
  boolean commit() throws ServerException;

  boolean rollback() throws ServerException ;

  /**
   * Rolls back under database control.
   *
   * @throws ServerException
   */
  boolean abort() throws ServerException;

  
  /**
   * The procedure statements pass a class name taken from a metadata row and drop that row when
   * this returns null.
   */
  Class getDBClass(String className);

  String getDatabaseName(int type);
 
  void setOptions(long options) throws ServerException;
  long getOptions();

  String getProduct();

  long getInfo();

  ServerDescr getJavaDescr(Class cls, String name, boolean asObject);

  ServerStatement prepare(String sql, int id, int type, long options) throws ServerException;

  String[] getFunctions();

  void connect(CtlInterface ctl, final String domain, final String catalog, final String user, final String password, final String schema, final String options, final long flags ) throws ServerException;

  short getVersion();

  String getKeywords();

}
