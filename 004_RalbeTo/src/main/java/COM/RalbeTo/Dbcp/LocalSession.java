package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.DBCtl;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.IndirectClass;

public class LocalSession extends ConnectSession
   implements CtlInterface
{
  int seq = 0 ;
  public DBCtl ctl ;
  public ClientSession server ;
  protected MetaTypes metaTypes ;
  private String serverPath = "COM.RalbeTo.DBSystem.DBConnect" ;

  public LocalSession( DBCtl ctl, MetaTypes mtype ){
    this.ctl = ctl ;
    metaTypes = mtype ;
    // the server is created indirectly by class name
    server = (ClientSession)( new IndirectClass(  "COM.RalbeTo.Dbcp.SqlServer" ).makeInstance(
        new Object[] { new IndirectClass( "COM.RalbeTo.Dbcp.MetaServer" ) } ) ) ;
    if(server != null)
    {
    	server.setInterface(this);
    }
  }

  public String code( String code ){
    return DBSystem.code( code, (int)ctl.getEncryptDecrypt( 4 )
                                    & 0x7FFFFFFF, 1 ) ;
  }

  /**
   * Test for validity of catalog name and return embedded DBCtl if ok.
   *
   * @param name SQL identifier.
   * @return the embedded DBCtl, or null if the name does not match.
   */
  public Object getCatalog( String name ){
    return name.equals( ctl.getCatalogName() ) ? ctl : null ;
  }

  /**
   * Creates the DBConnect object by class name and connects it to the
   * embedded catalog.
   *
   * @return the connection, or null if it could not be created.
   */
  public ServerConnect getConnect( final String user, final String password,
                                   final String rptId, final String site,
                                   final long options )
  throws ServerException
  {
    ServerConnect con = null ;
    try{
      final ServerConnect rcon = (ServerConnect)Class.forName( serverPath ).newInstance() ;
      con = rcon ;
    }
    catch( ClassNotFoundException cnfe ) { con = null ; }
    catch( InstantiationException ie )   { con = null ; }
    catch( IllegalAccessException ae )   { con = null ; }
    if ( con != null ){
    	con.connect(this, null, ctl.getCatalogName(), user, password, rptId, site, options );
    }
    return con ;
  }

  /**
   * Gets a connection for the given class control.
   *
   * @param ccl the class control.
   * @return the connection object.
   */
  public Object getConnection( ClassCtl ccl ){
    Object obj = ServerIndirect.getConnection( ccl ) ;
    return obj ;
  }

  public MetaTypes getMetaTypes(){ return metaTypes ; }

  public long getSessId(){ return 0 ; }

  public LinkMessage newMessage( short op, int connId ){
    return server.newMessage( op, connId ) ;
  }

  public void remove(){
    super.remove() ;
    server.remove() ;
    ctl.dereference() ;
  }

  public LinkMessage request( LinkMessage msg ){
    int flag = ++seq ;
    msg.flag = flag ;
    msg.sess = 1 ;
    msg.reset() ;
    LinkMessage rsp = server.request( msg ) ;
    if ( rsp != null ){
      if ( rsp.op == 1
        ||( rsp.sess == 1
          &&rsp.flag == flag ) )
        rsp.reset() ;
      else
        rsp = null ;
    }
    return rsp ;
  }

  public LinkMessage requestXA( LinkMessage message, ServerConnect conn ){ return null ; }

  public boolean setDirectConnect( boolean direct ){
    return ServerIndirect.setEnable( direct ) ;
  }

  public void setInterface( CtlInterface ctl ){}

  public void setSessId( long session ){}

}
