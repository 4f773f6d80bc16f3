package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.CatalogHeader;
import COM.RalbeTo.DBSystem.DBCtl;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBLock;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.DBTransaction;
import COM.RalbeTo.DTSystem.DTSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * A LocalLink is a proxy database for an embedded database
 * (in the same JVM). <br>
 * Supports the disk, flash, memory and jit cache modes.
 */
public abstract class LocalLink extends ProxyDatabase
   implements DBCtl, MetaTypes
{
  public static String SIGN_ON =
      "FirstSQL/J Professional  2.60.B02  Copyright 2002-2003 Example Vendor" ;

  public static final String OPTION_RECOVER = "recover" ;
  public static final String OPTION_DB_PATH = "database.path" ;
  public static final String LOCAL_NAME = "firstsql" ;
  public static final String LOCAL_CONTROL = "local" ;
  public static final String LOCAL_ID = "<" + LOCAL_CONTROL + ">" ;
  public static final String LOCAL_ID_STRING = LOCAL_ID + ":0:0" ;
  public static final String LOG_FILE = "log00001.log" ;
  public static final String JOURNAL_FORWARD_FILE = "log00002.log" ;

  public ServerLog log = null ;
  protected PrintWriter logOut = null ;
  protected PrintWriter debugOut = null ;
  
  protected LocalSession session = null ;

  protected File logFile = null ;
  protected File journalForwardFile = null ;
  protected int cacheMode = 0 ; // 0 = disk, 1 = flash, 2 = memory, 9 = jit
  protected int traceLevel = 0 ;
  protected String catalog = LOCAL_NAME ;

  public int checkBreak(){ return 0 ; }
  
  protected DbcpConnection connect( DBCtl ctl, String[] user )
  throws DbcpException
  {
    if ( user[2].length() == 0 ){
      dereference() ;
      throw DbcpException.exception( 2,
        "Connect failure -- user= not specified" ) ;
    }
    catalog = ConnectSession.getOption( user[5], "catalog" ) ;
    if ( catalog == null )
      catalog = super.getCatalogName() ;
    else if ( ! isCatalog( catalog ) ){
      dereference() ;
      throw DbcpException.exception( 12 ) ;
    }
    if ( cacheMode != 1 )
      if ( ! ((CatalogHeader)database).checkCache( cacheMode ) ){
        dereference() ;
        throw DbcpException.exception( 2,
          "Connect failure -- cache mode= not supported" ) ;
      }
    String mode = "disk" ;
    switch( cacheMode ){
      case 1: mode = "flash" ; break ;
      case 2: mode = "memory" ; break ;
      case 9: mode = "jit" ; break ;
    }
    if ( log != null )
      log.log( LOCAL_ID, 0, 0, 0, 7, 1, 0,
          "Mode " + mode + "  " +
           ( ( ( getMode() & 1 ) != 0 ) ?
             "ReadOnly" : "ReadWrite" ) ) ;
    session = new LocalSession( ctl, this ) ;
    int connectId = 0 ;
    DbcpException e = null ;
    LinkMessage msg = session.newMessage( (short)2, 1 ) ;
    msg.putString( user[1] ) ;
    LinkMessage rsp ;
    if ( ( rsp = session.request( msg ) ) != null
      &&  rsp.op == 3
      &&  rsp.id > 0
      &&  rsp.flag == 1 ){
      session.setSessId( rsp.id ) ;
      try{
        connectId = session.connect( user ) ;
      }
      catch( DbcpException dve ) { e = dve ; }
    }
    else
      e = DbcpException.exception( 1 ) ;
    if ( e != null ){
      session.remove() ;
      throw e ;
    }
    DbcpConnection con = makeConnection( session, connectId, user,
      session.catalogName ) ;
    try{
      con.hook = (DbcpHook)Class.forName(
        "COM.RalbeTo.Dbcp.DbcpHookImplementation" ).newInstance() ;
      con.hook.set( con ) ;
    }
    catch( Throwable te ) { con.hook = null ; }
    return con ;
  }

  /**
   * Opens the embedded database according to the login options and
   * connects to it.
   * 
   * @param login the login information.
   * @return the new connection.
   */
  public DbcpConnection connectEx( DbcLogin login )
  throws DbcpException
  {
    String[] user = login.makeLog() ;
    String option = user[5] ;
    try{
      traceLevel =
        Integer.parseInt( ConnectSession.getOption( option, "trace", "" ) ) ;
      if ( traceLevel > 0 ){
        debugOut = new PrintWriter( new FileWriter(
          "firstsql.out" ), true ) ;
        debugOut.println( SIGN_ON ) ;
      }
    }
    catch( IOException ie ) {}
    catch( NumberFormatException nfe ) {}
    String opt = ConnectSession.getOption( option, "mode", "" ) ;
    if ( opt.equalsIgnoreCase( "flash" ) )
      cacheMode = 1 ;
    else if ( opt.equalsIgnoreCase( "memory" ) )
      cacheMode = 2 ;
    else if ( opt.equalsIgnoreCase( "jit" ) )
      cacheMode = 9 ;
    boolean logFlag = ( cacheMode != 1 ) ; // off by default in flash mode
    opt = ConnectSession.getOption( option, "log", "" ) ;
    if ( opt.equalsIgnoreCase( "on" ) )
      logFlag = true ;
    else if ( opt.equalsIgnoreCase( "off" ) )
      logFlag = false ;
    if ( logFlag ){
      try{
        logOut = new PrintWriter( new FileWriter(
          "firstsql.log" ), true ) ;
        logOut.println( SIGN_ON ) ;
        log = new ServerLog( logOut ) ;
      }
      catch( IOException ie ){
        logOut = null ;
        log = null ;
      }
    }
    if ( cacheMode == 1 ){
      File path = new File( "" ) ;
      String name = ConnectSession.getOption( option, "catalog", LOCAL_NAME ) ;
      setDatabase( new FlashDatabase( path, name ) ) ;
      logFile = new File( getPath( 3 ), LOG_FILE ) ;
    }
    else{
      CatalogHeader cat = new CatalogHeader() ;
      setDatabase( cat ) ;
      boolean recover = lockDatabase( cat, option ) ;
      if ( ( cat.state & 0xF )
        !=  5 ){
        logFile = new File( getPath( 3 ), LOG_FILE ) ;
        if ( recover )
          recover( logFile ) ;
        logFile.delete() ;
      }
      if ( ( cat.state & 0x4400 ) != 0 ){
        if ( cacheMode == 2 ){
          fail( "Online Backup Cancelled; not supported for mode=memory" ) ;
          cat.state &= ~0x4400 ;
        }
        else
          journalForwardFile = new File(
            getPath( 5 ), JOURNAL_FORWARD_FILE ) ;
        if ( ( cat.state & 0x400 ) != 0 )
          journalForwardFile.delete() ;
      }
    }
    return connect( this, user ) ;
  }

  public void dereference(){
    unlock() ;
    if ( logOut != null ){
      logOut.println( "Database Exit." ) ;
      logOut.close() ;
      logOut = null ;
    }
    if ( debugOut != null ){
      debugOut.println( "Database Exit." ) ;
      debugOut.close() ;
      debugOut = null ;
    }
  }

  public void fail( Object info ){
    if ( log != null )
      log.log( LOCAL_ID, 0, 0, 0, 8, 0, 0, info.toString() ) ;
  }

  public String getCatalogName(){ return catalog ; }

  public abstract String getClass(int type) ;

  public Object getClientSession(){
    return session != null ? (Object)session.server : null ;
  }

  public PrintWriter getDebugOut( long session ){ return debugOut ; }

  public int getFlag( int flag ){
    int val ;
    switch( flag ){
      case 1: val = traceLevel ; break ;
      case 2: val = 4 ; break ;
      case 4:
        // level derived from the catalog mode bits
        switch( getCatalogMode() & 0x1F8 ){
          case 8: val = 1 ; break ;
          case 16: val = 2 ; break ;
          case 24: val = 3 ; break ;
          case 32: val = 4 ; break ;
          case 40: val = 5 ; break ;
          case 48: val = 14 ; break ;
          case 56:
          case 64:
          case 72: val = 4 ;
            break ;
          case 80:
          case 88: val = 5 ;
            break ;
          case 96:
          case 104:
          case 112: val = 14 ;
            break ;
          default: val = 14 ; break ;
        }
        break ;
      case 5: val = cacheMode ; break ;
      default: val = 0 ; break ;
    }
    return val ;
  }

  public String getIdString() { return LOCAL_ID_STRING ; }  

  public int getInt( int type ){ return getType( type ).intValue() ; }

  public long getLong( int type ){ return getType( type ).longValue() ; }

  public abstract Long getType( int type ) ;

  public boolean isShutdown(){ return true ; }

  protected int lock( CatalogHeader cat, String path ){
    return cat.lock( new File( path ), LOCAL_NAME, LOCAL_CONTROL ) ;
  }

  /**
   * Locks the catalog header of the database found through the options
   * or the system properties.
   *
   * @param cat the catalog header to lock.
   * @return true if the database needs recovery.
   */
  protected boolean lockDatabase( CatalogHeader cat, String option )
  throws DbcpException
  {
    int lock ;
    String value = ConnectSession.getOption( option, OPTION_DB_PATH ) ;
    if ( value != null )
      lock = lock( cat, value ) ;
    else{
      Properties props = System.getProperties() ;
      value = props.getProperty( OPTION_DB_PATH ) ;
      if ( value != null )
        lock = lock( cat, value ) ;
      else if ( ( lock = lockSub( cat, props.getProperty( "install.root" ) ) )
        ==  0 )
        lock = lockSubFirstSQL( cat, props.getProperty( "user.home" ) ) ;
    }
    if ( lock == 0 )
      throw DbcpException.exception( 1 ) ;
    if ( lock < 0 ){
      String recover = ConnectSession.getOption( option, OPTION_RECOVER, "" ) ;
      if ( ! recover.equalsIgnoreCase( "yes" ) )
        throw DbcpException.exception( 13 ) ;
    }
    return ( lock < 0 ) ;
  }

  protected int lockSub( CatalogHeader cat, File db ){
    int n = 0 ;
    try{
      if ( db.isDirectory() ){
        File path = new File( db, "db" ) ;
        if ( path.isDirectory() )
          n = cat.lock( path, LOCAL_NAME, LOCAL_CONTROL ) ;
      }
    }
    catch( SecurityException se ) {}
    return n ;
  }

  protected int lockSub( CatalogHeader cat, String home ){
    return home != null ? lockSub( cat, new File( home ) ) : 0 ;
  }

  protected int lockSubFirstSQL( CatalogHeader cat, String home ){
    return home != null ? lockSub( cat, new File( home, LOCAL_NAME ) ) : 0 ;
  }

  public void log( long sess, int seq, long id, Object info ){
    if ( log != null )
      log.log( LOCAL_ID, 0, 0, sess, 4, seq, id, info ) ;
  }

  protected abstract DbcpConnection makeConnection(
      ClientSession session, int connectId, String[] info,
      String catalogName ) ;
   
  /**
   * Replays the log file to recover the database.
   *
   * @param log the log file.
   * @throws DbcpException if the recovery fails.
   */
  protected void recover( File log )
  throws DbcpException
  {
    DBSession subSession = null ;
      subSession = new DBSession() ;
      boolean fail = false ;
      try{
          subSession.control = this ;
          DBSystem.init( this );
          DTSystem system = subSession.connect( 0 ) ;
          subSession.debugOut = debugOut ;
          if ( debugOut != null )
            system.debug = debugOut ;
          subSession.startTransactions( log ) ;
          ( subSession.transaction ).recover() ;
      }
      catch( DBException de ) { fail = true ; }
      try{
        subSession.remove() ;
      }
      catch( DBException de ) { fail = true ; }      
      if ( fail )
        throw DbcpException.exception( 1,
                                      "Recovery Failure" ) ;
  }

  public int response( long sess, int seq, long id, Object info ){
    return log != null ?
           log.response( LOCAL_ID, 0, 0, sess, 4, seq, id, info )
         : -1 ;
  }

  public int setBreak( Throwable ex ){ return 0 ; }

  public Object setLogLock( DBTransaction trans, long timeout ){
    if ( logFile != null )
      trans.attachLog( logFile, 8448, 0, false ) ;
    if ( cacheMode == 2 )
      trans.attachLog( new File( getPath( 3 ), LOG_FILE ),
                       51712, 0, false ) ;
    if ( journalForwardFile != null )
      trans.attachLog( journalForwardFile,
                       0x4200 |
                       ( cacheMode == 2 ? 2048 : 0 ), 0, false ) ;
    return DBLock.lockSession( this, timeout, 131072,
                               65536 ) ;
  }

  public void setProcessNameEx( String name ){}

}
