package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.Dbcp.Server.SocketDriver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * A port of the server: listens and serves each link it accepts with a PortLink.
 */
public class AdmPort extends Thread {
	public Administrator adm;
	protected String port;
	protected ServerSocket socket = null;
	protected Vector catalogs = new Vector();
	protected Vector databases = new Vector();
	protected Vector links = new Vector();
	protected Vector xaLinks = new Vector();
	public AdmXACtl xa;

	public AdmPort(Administrator adm, String port) {
		super(port);
		this.adm = adm;
		this.port = port;
		xa = new AdmXACtl(this);
	}

	/**
	 * Keeps the control of an XA branch's own session; the port removes it, once the branch is
	 * closed, when the port closes.
	 */
	void makeLink(AdmXABranch branch, AdmXAServerCtl ctl) {
		xaLinks.addElement(ctl);
	}

	/**
	 * @param first the port's default catalog
	 */
	void add(String catalog, AdmDatabase database, boolean first) {
		catalogs.insertElementAt(catalog, first ? 0 : catalogs.size());
		databases.insertElementAt(database, first ? 0 : databases.size());
	}

	/**
	 * The port's default catalog.
	 */
	public String getCatalog() {
		return (String) catalogs.elementAt(0);
	}

	/**
	 * The database that holds a catalog, or null.
	 */
	public AdmDatabase getDatabase(String catalog) {
		for (int i = 0; i < catalogs.size(); i++)
			if (catalogs.elementAt(i).equals(catalog))
				return (AdmDatabase) databases.elementAt(i);
		for (int i = 0; i < databases.size(); i++)
			if (((AdmDatabase) databases.elementAt(i)).isCatalog(catalog))
				return (AdmDatabase) databases.elementAt(i);
		return null;
	}

	/**
	 * @param host the address to listen on, null for all
	 */
	void listen(String host) throws AdmException {
		try {
			socket = new ServerSocket(Integer.parseInt(port.substring(1, port.length() - 1)), 50,
				host != null ? InetAddress.getByName(host) : null);
		} catch (IOException e) {
			throw new AdmException(8, e);
		}
	}

	public void run() {
		try {
			while (true) {
				Socket s = socket.accept();
				try {
					PortLink link = new PortLink(this, new SocketDriver(s), adm.nextLinkId());
					links.addElement(link);
					new Thread(link, port + link.linkId).start();
				} catch (IOException e) {
					s.close();
				}
			}
		} catch (IOException e) {
		}
	}

	void remove(PortLink link) {
		links.removeElement(link);
	}

	public void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		for (int i = links.size() - 1; i >= 0; i--)
			((PortLink) links.elementAt(i)).close();
		for (int i = 0; i < xaLinks.size(); i++)
			if (((AdmXAServerCtl) xaLinks.elementAt(i)).branch.state == AdmXABranch.CLOSED)
				((AdmXAServerCtl) xaLinks.elementAt(i)).remove();
	}
}
