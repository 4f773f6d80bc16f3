package COM.RalbeTo.Dbcp.Adm.Win;

import java.sql.Timestamp;

 /** Session connection. */
class SessionConnect implements Connect {
  protected String connectString;
  protected Long id;
  public Timestamp timestamp;
  public LinkSession parent;

  /** Constructor. */
  public SessionConnect(LinkSession parent, long id, String connectString, Timestamp timestamp) {
    this.id = new Long(id);
    this.connectString = connectString;
    this.timestamp = timestamp;
    this.parent = parent;
  }

  /** Determine equality. */
  public boolean equals(Object o) {
    // Another SessionConnect matches only with the same id and the same parent instance. Any other
    // object is compared with the id, so a Long can find this entry.
    return (o instanceof SessionConnect)? (id.equals(((SessionConnect) o).id) && parent == ((SessionConnect) o).parent) : id.equals(o);
  }

  /** Get the connect string. */
  public String getConnectString() {
    return connectString;
  }

  /** Get the id. */
  public Long getId() {
    return id;
  }

  /** Get the parent session. */
  public Session getParent() {
    return parent;
  }

  /** Get the timestamp. */
  public Timestamp getTimestamp() {
    return timestamp;
  }

  /** Get hash code. */
  public int hashCode() {
    // Hashes only the id, which fits both branches of equals.
    return id.hashCode();
  }

  /** Remove this connection. */
  public void remove() {
    parent.source.connectEvent(SessionEvent.CONNECT_STOP, this);
  }

  /** Return printable form. */
  public String toString() {
    return getId() + "  " + getConnectString();
  }
}
