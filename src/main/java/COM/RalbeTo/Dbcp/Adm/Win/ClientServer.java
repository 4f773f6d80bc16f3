/*
 * Groups the ServerLink entries of one port by link id. Removing the whole server, or a single
 * link, also calls remove on the links themselves.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The links of one server port, keyed by link id.
 */
class ClientServer {
	protected Hashtable linkTab = new Hashtable();
	protected String name;

	public ClientServer(String name) {
		this.name = name;
	}

	public void add(ServerLink link) {
		linkTab.put(link.getId(), link);
	}

	public ServerLink get(Object id) {
		return (ServerLink) linkTab.get(id);
	}

	public String getName() {
		return name;
	}

	public Enumeration links() {
		return linkTab.elements();
	}

	public void remove() {
		Enumeration e = links();
		while (e.hasMoreElements())
			((ServerLink) e.nextElement()).remove();
		linkTab.clear();
	}

	/**
	 * An unknown id is ignored.
	 */
	public void remove(Object id) {
		ServerLink link = get(id);
		if (link != null) {
			link.remove();
			linkTab.remove(id);
		}
	}

	public String toString() {
		return name;
	}
}
