/*
 * Represents one session of a ServerLink, holding its connects in a table keyed by connect id. Its
 * label, type and parent link come from the parent chain (link, then server name). toString lays
 * these out in fixed-width columns that line up under HEADING.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

class LinkSession implements Session
{
  /**
   * Column widths are 20, 5, 9 and 13 characters, the same sizes toString passes to fit.
   */
  public static final String HEADING = "Session             Type Connects" +
					            " Transactions Started At";

  /**
   * Connect id to SessionConnect.
   */
  protected Hashtable connTab = new Hashtable();
  protected Long id;
  public boolean transaction = false;
  public boolean deadlock = false;
  public Timestamp timestamp;
  public String userName;
  public ServerLink parent;
  public SessionSource source;

  public LinkSession(SessionSource source, ServerLink parent, 
		     Long id, Timestamp timestamp, String userName)
  {
    this.id = id;
    this.source = source;
    this.parent = parent;
    this.timestamp = timestamp;
    this.userName = userName;
  }

  public void add(SessionConnect connect)
  {
    connTab.put(connect.getId(), connect);
  }

  public Enumeration connects()
  {
    return (connTab.elements());
  }

  /**
   * Two sessions match only with equal ids and the same parent object; any other object matches
   * when it equals the id, so a bare id finds the session. hashCode uses the id alone to stay
   * consistent with this.
   */
  public boolean equals(Object o)
  {
    return (o instanceof LinkSession ?
            id.equals(((LinkSession) o).id)
              && parent == ((LinkSession) o).parent : id.equals(o));
  }

  /**
   * Pads with spaces to size, or cuts to size-1 and adds one space; fit("abc",5) gives "abc  " and
   * fit("abcde",5) gives "abcd ". The pad string holds 32 spaces, which limits the padding.
   */
  private String fit(String s, int size)
  {
    int start = size - s.length();
    return (start > 0 ? s + "                                ".substring(0,
                                                                         start
                                                                         )
            : s.substring(0, size - 1) + " ");
  }

  public SessionConnect get(Object id)
  {
    return ((SessionConnect) connTab.get(id));
  }

  public Long getId()
  {
    return id;
  }

  public String getLabel()
  {
    return getServer() + ':' + getLink() + ':' + getSess() + " " + userName;
  }

  public long getLink()
  {
    return parent.getId();
  }

  public String getServer()
  {
    return parent.parent.getName();
  }

  public long getSess()
  {
    return getId();
  }

  public Timestamp getTimestamp()
  {
    return timestamp;
  }

  /**
   * Deadlock counts only when a transaction is also active.
   */
  public int getTransaction()
  {
    // The value indexes TRANSACTION_LABEL.
    return (transaction ? (deadlock ? TRANSACTION_DEADLOCK : TRANSACTION_ACTIVE)
	    : TRANSACTION_NONE);
  }

  public String getTransactionLabel()
  {
    return TRANSACTION_LABEL[getTransaction()];
  }

  public int getType()
  {
    return parent.type;
  }

  public String getTypeLabel()
  {
    return TYPE_LABEL[getType()];
  }

  public String getUserName()
  {
    return userName;
  }

  public int hashCode()
  {
    return (id.hashCode());
  }

  public int numConnects()
  {
    return connTab.size();
  }

  public void remove()
  {
    Enumeration connectEnum = connects();
    while (connectEnum.hasMoreElements())
    {
      try
      {
	((SessionConnect) connectEnum.nextElement()).remove();
      }
      catch (NoSuchElementException nsee)
      {
	// An element vanishing mid-walk ends the loop instead of failing the removal.
	break;
      }
    }
    // After its connects are removed, the source is told with SESSION_STOP that this session is gone.
    source.sessionEvent(SessionEvent.SESSION_STOP, this);
  }

  /**
   * Unknown ids are ignored; a known connect is told to remove itself before it leaves the table.
   */
  public void remove(Object connectId)
  {
    SessionConnect connect = get(connectId);
    if (connect != null)
    {
      connect.remove();
      connTab.remove(connectId);
    }
  }

  public String toString()
  {
    return
      new StringBuffer(fit(getLabel(), 20)).append(fit(getTypeLabel(), 5))
	  .append(fit(Integer.toString(numConnects()), 9))
	  .append(fit(getTransactionLabel(), 13))
	  .append((timestamp != null ? timestamp.toString() : "----------"))
	  .toString();
  }
}
