/*
 * Walks a Hashtable of ClientServer values, then each server's links(), then each link's
 * sessions(), yielding every session from those nested enumerations as one flat enumeration. The
 * constructor parks sessEnum on the first session enumeration that has elements, and getNext moves
 * on across links and servers until the next non-empty one. The more flag records that all three
 * levels are exhausted.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

class EnumSessions implements Enumeration
{
  protected Enumeration serverEnum;
  protected Enumeration linkEnum;
  protected Enumeration sessEnum;
  protected boolean more = true;

  /**
   * Stops at the first link with a session, so more stays true only when at least one session
   * exists.
   */
  public EnumSessions(Hashtable servh)
  {
    serverEnum = servh.elements();
    try
    {
      while (serverEnum.hasMoreElements())
      {
        linkEnum = ((ClientServer) serverEnum.nextElement()).links();
        while (linkEnum.hasMoreElements())
        {
          sessEnum = ((ServerLink) linkEnum.nextElement()).sessions();
          if (sessEnum.hasMoreElements())
            return;
        }
      }
    }
    catch (NoSuchElementException e)
    {
    }
    more = false;
  }

  /**
   * Skips empty links and servers; hasMoreElements and nextElement both call it, so repeated
   * checks cost nothing once sessEnum has elements.
   */
  protected boolean getNext()
  {
    if (more)
    {
      try
      {	
        while (!sessEnum.hasMoreElements())
        {
          while (!linkEnum.hasMoreElements())
          {
            if (serverEnum.hasMoreElements())
            	linkEnum = ((ClientServer) serverEnum.nextElement()).links();
            else
            {
              more = false;
              return more;
            }
          }
          sessEnum = ((ServerLink) linkEnum.nextElement()).sessions();
        }
      }
      catch (NoSuchElementException e)
      {
      }
    }
    return more;
  }

  public boolean hasMoreElements()
  {
    return getNext();
  }

  public Object nextElement() throws NoSuchElementException
  {
    // With no session left, the call goes to serverEnum instead, so the caller gets that
    // enumeration's NoSuchElementException.
    return (getNext() ? sessEnum : serverEnum).nextElement();
  }
}
