/*
 * Wraps the schema listing so that one extra definition_schema row can appear between two
 * underlying rows. found, save and eof keep track of that row across calls.
 */
package COM.RalbeTo.Dbcp;

class SchemaStatement extends SubStatement
{
  protected boolean found = false ;
  protected boolean eof = false ;
  protected ServerValue[] save = null ;
  protected ServerValue[] definitionSchema =
  {
    newValue( (byte)32, (byte)0, (byte)0,
         "definition_schema" )
  } ;

  public SchemaStatement( ServerStatement stmt, MetaTypes metaTypes ){
    super( stmt, metaTypes ) ;
  }

  // definition_schema is inserted into the sorted list of schemas
  public ServerValue[] fetch()
  throws ServerException
  {
    ServerValue[] obj ;
    if ( save != null ){
      obj = save ;
      save = null ;
    }
    else if ( eof )
      obj = null ;
    else{
      obj = super.fetch() ;
      if ( ! found ){
        if ( obj == null ){
          obj = definitionSchema ;
          eof = true ;
        }
        else{
          String name =
                 (String)( obj[ 0 ].getData()
                         ) ;
          int cond = name.compareTo( "definition_schema" ) ;
          // Uses compareTo order. For rows "a" then "x", "a" passes; "x" is held in save and
          // definition_schema is returned before it. An equal name passes through with nothing
          // inserted. If rows run out first, definition_schema comes last and eof is set.
          if ( ( found = cond >= 0 ) ){
            if ( cond > 0 ){
              save = obj ;
              obj = definitionSchema ;
            }
          }
        }
      }
    }
    return obj ;
  }

}
