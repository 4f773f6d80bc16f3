/*
 * Expands privilege rows: a row whose owner column (privilege - 2) is "_system" and whose column 1
 * is not "definition_schema" gets its grantee column set from column 1. For column privileges that
 * one row carries UPDATE. For table privileges it carries DELETE, and the next three calls yield
 * INSERT, SELECT granted to public, then UPDATE.
 */
package COM.RalbeTo.Dbcp;

class PrivilegeStatement extends SubStatement
{
  protected int privilege ;
  protected int index = 0 ;
  /**
   * Every synthesized row reuses this array: each call overwrites the grantee and privilege
   * columns and returns the same array again.
   */
  protected ServerValue[] save ;
  protected boolean columns ;

  protected static final ServerValue publicGrantee =
                new LocalValue( (byte)32, "public" ) ;

  public PrivilegeStatement( ServerStatement stmt, int priv, boolean cols,
    MetaTypes metaTypes
  ){
    super( stmt, metaTypes ) ;
    privilege = priv ;
    columns = cols ;
  }

  public ServerValue[] fetch()
  throws ServerException
  {
    ServerValue[] obj = null ;
    if ( index > 0 ){
      obj = save ;
      String priv ;
      // index is read and then advanced, so 1, 2 and 3 pick INSERT, SELECT and UPDATE. The default
      // branch resets it to 0, so the next call reads a new row.
      switch( index++ ){
        case 1:
          priv = "INSERT" ;
          obj[ privilege -1 ] = obj[ 1 ] ;
          break ;
        case 2:
          priv = "SELECT" ;
          obj[ privilege -1 ] = publicGrantee ;
          break ;
        default:
          priv = "UPDATE" ;
          obj[ privilege -1 ] = obj[ 1 ] ;
          index = 0 ;
      }
      obj[ privilege ] = new LocalValue( (byte)32, priv ) ;
    }
    else {
    	// rows owned by _system are followed by synthesized privilege rows
    	if ( ( obj = super.fetch() ) != null
            && obj[ privilege -2 ].getData().equals( "_system" )
            && ! obj[ 1 ].getData().equals( "definition_schema" ) )
        {

          obj = MetaSubs.cloneValue( obj ) ;
          save = obj ;
          obj[ privilege -1 ] = obj[ 1 ] ;
          // Column privileges stop after this UPDATE row. Table privileges go on to INSERT when
          // index is 1.
          index = columns ? 0 : 1 ;
          obj[ privilege ] =
             new LocalValue( (byte)32,
                           columns ?
                             "UPDATE" :
                             "DELETE" ) ;
          }
    }
    return obj ;
  }

}
