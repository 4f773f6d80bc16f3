/*
 * Lists one row per parameter column of the qualifying static methods of each class named by a row
 * of the wrapped statement. Progress is kept in save, methods and index for the current class, and
 * in method, cols and indexCol for the current method, so one walk spans many calls. Length, octet
 * length, scale and nullability are derived from each column's ServerDescr.
 */
package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.DBSystem;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Types;

class ProcedureColumnStatement extends ProcedureStatement
{
  /**
   * Columns of the current method, as returned by MetaSubs.getProcedureColumns. They are only read
   * while method is non-null.
   */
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
    // Each pass either returns a row or moves on, to the next method, the next underlying row or
    // end of data.
    for ( ; ; ){
      // go on while the class has methods left or the current method has columns left
      if ( save != null
        && ( index < methods.length
          || ( method != null && indexCol < cols.length ) ) ){
        if ( method == null || indexCol >= cols.length ){
          method = methods[ index++ ] ;
          // Skips a method that is not static, does not match the methodName LIKE pattern
          // (backslash escape), or reports null or empty columns. Clearing method makes the next
          // pass take the following one.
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
        // An empty column name takes precedence: such a column gets 47 even when its type is
        // Types.OTHER.
        int code = 46 ;
        int typ = col.getType() ;
        if ( col.getName().length() == 0 )
          code = 47 ;
        else if ( typ == Types.OTHER ) code = 48 ;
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

        // The listed fixed-size types replace len and octets with fixed values. Any other type
        // keeps the descriptor length for both.
        switch( typ ){
          case Types.BIT:
            octets = 1 ;
            len = 1 ;
            break ;
          case Types.TINYINT:
            octets = 1 ;
            len = 3 ;
            break ;
          case Types.BIGINT: octets = 8 ;
            len = 19 ;
            break ;
          case Types.LONGVARBINARY:
          case Types.VARBINARY:
          // Bits are rounded up to bytes, so a length of 20 gives (20 + 7) / 8 = 3 octets.
          case Types.BINARY: octets = ( len + 7 ) / 8 ; break ;
          case Types.NUMERIC:
            // A zero length becomes 6 + scale, then one octet is added, plus another when scale >
            // 0. For example, len 0 and scale 2 give len 8 and octets 10.
            if ( len == 0 ) octets = len = 6 + scale ;
            octets += 1 ;
            if ( scale > 0 ) octets ++ ;
            break ;
          case Types.INTEGER:
            octets = 4 ;
            len = 10 ;
            break ;
          case Types.SMALLINT:
            octets = 2 ;
            len = 5 ;
            break ;
          case Types.FLOAT:
            octets = 4 ;
            len = 24 ;
            break ;
          case Types.DOUBLE:
            octets = 8 ;
            len = 56 ;
            break ;
          case Types.DATE: octets = 8 ; break ;
          case Types.TIME: octets = 8 ; break ;
          case Types.TIMESTAMP: octets = 12 ; break ;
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
        // Column 10 is written only for these types. For any other type it keeps the value of the
        // copied row.
        switch( typ ){
          case Types.BIT:
          case Types.LONGVARBINARY:
          case Types.VARBINARY:
          case Types.BINARY:
          case Types.FLOAT:
          case Types.DOUBLE:
            obj[ 10 ] =
                             new LocalValue( (byte)96, (byte)0,
                                             (byte)0, new Long( 2L ) ) ;
            break ;
        }
        code = 49 ;
        // Code 49 when bit 1 of the descriptor flags is set, 50 when it is clear.
        if ( ( col.getFlags() & 1 ) == 0 )
          code = 50 ;
        obj[ 11 ] =
                         new LocalValue( (byte)96, (byte)0, (byte)0, metaTypes.getType( code ) ) ;
        return obj ;
      }
      // Calls statement.fetch() directly rather than ProcedureStatement's fetch. When it returns
      // null, eof makes every later call return null at once.
      if ( ( save = statement.fetch() ) == null ){
        eof = true ;
        return null ;
      }
      // Column 3 names the class. If getDBClass returns null, save is cleared and the row yields
      // nothing.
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
