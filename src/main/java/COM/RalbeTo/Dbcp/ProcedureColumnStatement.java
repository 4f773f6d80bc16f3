package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.DBSystem;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

class ProcedureColumnStatement extends ProcedureStatement
{
  protected ServerDescr[] cols ;
  protected int indexCol ;
  protected Method method ;

  public ProcedureColumnStatement( ServerStatement stmt, String name,
                                   MetaTypes metaTypes )
  {
    super( stmt, name, metaTypes ) ;
  }

  public ServerValue[] fetch()
  throws ServerException
  {
    if ( eof )
      return null ;
    for ( ; ; ){
      // go on while the class has methods left or the current method has columns left
      if ( save != null
        && ( index < methods.length
          || ( method != null && indexCol < cols.length ) ) ){
        if ( method == null || indexCol >= cols.length ){
          method = methods[ index++ ] ;
          if ( ! Modifier.isStatic( method.getModifiers() )
            ||
             ( methodName != null
               && ! DBSystem.like( method.getName(), 0, methodName, 0,
                                   '\\' )
             )
            ||
             ( ( cols = MetaSubs.getProcedureColumns( connect, method ) ) == null )
            ||cols.length == 0
          ){
            method = null ;
            continue ;
          }
          indexCol = 0 ;
        }
        ServerDescr col = cols[ indexCol ++ ] ;
        ServerValue[] obj = MetaSubs.cloneValue( save ) ;
        obj[ 2 ] =
               newValue( (byte)32, (byte)0, (byte)0,
                         domainName + "." + method.getName() ) ;
        obj[ 3 ] =
               newValue( (byte)32, (byte)0, (byte)0,
                         col.getName() ) ;
        int code = 46 ;
        int typ = col.getType() ;
        if ( col.getName().length() == 0 )
          code = 47 ;
        else if ( typ == 1111 ) code = 48 ;
        obj[ 4 ] =
                            new LocalValue( (byte)96, (byte)0,
                                                            (byte)0, metaTypes.getType( code ) ) ;
        obj[ 5 ] =
                         new LocalValue( (byte)96, (byte)0, (byte)0,
                                          new Long( typ ) ) ;
        obj[ 6 ] =
                         newValue( (byte)32, (byte)0, (byte)0, col.getTypeName() ) ;
        int len = col.getLength() ;
        int octets = len, scale = col.getScale() ;

        switch( typ ){
          case -7:
            octets = 1 ;
            len = 1 ;
            break ;
          case -6:
            octets = 1 ;
            len = 3 ;
            break ;
          case -5: octets = 8 ;
            len = 19 ;
            break ;
          case -4:
          case -3:
          case -2: octets = ( len + 7 ) / 8 ; break ;
          case 2:
            if ( len == 0 ) octets = len = 6 + scale ;
            octets += 1 ;
            if ( scale > 0 ) octets ++ ;
            break ;
          case 4:
            octets = 4 ;
            len = 10 ;
            break ;
          case 5:
            octets = 2 ;
            len = 5 ;
            break ;
          case 6:
            octets = 4 ;
            len = 24 ;
            break ;
          case 8:
            octets = 8 ;
            len = 56 ;
            break ;
          case 91: octets = 8 ; break ;
          case 92: octets = 8 ; break ;
          case 93: octets = 12 ; break ;
        }
        obj[ 7 ] =
                         new LocalValue( (byte)112, (byte)0,
                                        (byte)0, new Long( len ) ) ;
        obj[ 8 ] =
                         new LocalValue( (byte)112, (byte)0,
                                         (byte)0, new Long( octets ) ) ;
        obj[ 9 ] =
                         new LocalValue( (byte)96, (byte)0,
                                         (byte)0, new Long( scale ) ) ;
        switch( typ ){
          case -7:
          case -4:
          case -3:
          case -2:
          case 6:
          case 8:
            obj[ 10 ] =
                             new LocalValue( (byte)96, (byte)0,
                                             (byte)0, new Long( 2L ) ) ;
            break ;
        }
        code = 49 ;
        if ( ( col.getFlags() & 1 ) == 0 )
          code = 50 ;
        obj[ 11 ] =
                         new LocalValue( (byte)96, (byte)0, (byte)0, metaTypes.getType( code ) ) ;
        return obj ;
      }
      if ( ( save = statement.fetch() ) == null ){
        eof = true ;
        return null ;
      }
      Class cls = connect.getDBClass(
                        save[ 3 ].getData().toString() ) ;
      if ( cls != null ){
        index = 0 ;
        methods = cls.getMethods() ;
        domainName =
            save[ 2 ].getData().toString() ;
        method = null ;
        continue ;
      }
      save = null ;
    }
  }

}
