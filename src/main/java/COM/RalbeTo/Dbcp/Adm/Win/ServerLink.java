/*
 * Groups the LinkSession objects of one link in a table keyed by each session's id. Equality and
 * hashing use only the Long id, so a link equals another link or a bare Long of the same value.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

class ServerLink {
	protected Hashtable sessTab = new Hashtable();
	protected Long id;
	public ClientServer parent;
	public int type = Session.SQL_COMMANDS;

	public ServerLink(ClientServer parent, Long id) {
		this.id = id;
		this.parent = parent;
	}

	public void add(LinkSession session) {
		sessTab.put(session.getId(), session);
	}

	public boolean equals(Object o) {
		if (o instanceof ServerLink)
			o = ((ServerLink) o).id;
		return id.equals(o);
	}

	public LinkSession get(Object sessionId) {
		return (LinkSession) sessTab.get(sessionId);
	}

	public Long getId() {
		return id;
	}

	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Calls remove on every session, stopping early on NoSuchElementException. Unlike
	 * remove(Object), it leaves the entries in sessTab.
	 */
	public void remove() {
		Enumeration e = sessions();
		while (e.hasMoreElements()) {
			try {
				((LinkSession) e.nextElement()).remove();
			} catch (NoSuchElementException ex) {
				break;
			}
		}
	}

	public void remove(Object sessionId) {
		LinkSession session = get(sessionId);
		if (session != null) {
			session.remove();
			sessTab.remove(sessionId);
		}
	}

	public Enumeration sessions() {
		return sessTab.elements();
	}

	public String toString() {
		return getId().toString();
	}
}
