/*
 * Turns each row from the wrapped statement into one row per qualifying static method of the class
 * named in its column 6. Column 2 becomes domain.method, column 6 the method's toString, and
 * column 7 a return-kind code. A row whose class getDBClass cannot resolve yields nothing. save,
 * methods and index carry the walk across calls until eof.
 */
package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.DBSystem;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

class ProcedureStatement extends SubStatement
{
  protected ServerValue[] save = null ;
  protected boolean eof = false ;
  protected Method[] methods ;
  protected int index ;
  protected String domainName ;
  protected ServerConnect connect ;
  protected String methodName ;

  public ProcedureStatement( ServerStatement stmt, String name,
                             MetaTypes metaTypes )
  {
    super( stmt, metaTypes ) ;
    connect = stmt.getConnect() ;
    methodName = name ;
  }

  public ServerValue[] fetch()
  throws ServerException
  {
  ServerValue[] obj ;
    if ( eof )
      obj = null ;
    else{
      for ( ; ; ){
        // A new underlying row is needed when none is held or every method of the current class
        // has been tried.
        if ( save == null || index >= methods.length ){
          if ( ( save = super.fetch() ) == null ){
            eof = true ;
            obj = null ;
            break ;
          }
          else{
            Class cls = connect.getDBClass(
                        save[ 6 ].getData().toString() ) ;
            if ( cls != null ){
              index = 0 ;
              methods = cls.getMethods() ;
              domainName =
                  save[ 2 ].getData().toString() ;
              continue ;
            }
            save = null ;
          }
        }
        else{
          Method method = methods[ index++ ] ;
          // A method qualifies when it is static, matches methodName as a LIKE pattern when one is
          // given, and has non-null procedure columns. Any other method is skipped without output.
          if ( Modifier.isStatic( method.getModifiers() )
            &&
             ( methodName == null
               || DBSystem.like( method.getName(), 0, methodName, 0, '\\' )
             )
            &&
             ( MetaSubs.getProcedureColumns( connect, method ) != null )
          ){

            obj = MetaSubs.cloneValue( save ) ;
            obj[ 2 ] =
              newValue(
              (byte)32, (byte)0, (byte)0, domainName + "."
              + method.getName() ) ;
            obj[ 6 ] =
               newValue( (byte)32, (byte)0, (byte)0,
                    method.toString() ) ;
            // Code 44 when MetaSubs.hasReturn reports a return value, 45 otherwise.
            int code = 44 ;
            if ( ! MetaSubs.hasReturn( method ) ) code = 45 ;
            obj[ 7 ] = newValue(
                 (byte)96, (byte)0, (byte)0, metaTypes.getType( code ) ) ;
            break ;
          }
        }
      }
    }
    return obj ;
  }

}
