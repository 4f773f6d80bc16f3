package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.Catalog;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.IndirectClass;
import COM.RalbeTo.Dbcp.ClassCtl;
import COM.RalbeTo.Dbcp.ConnectSession;
import COM.RalbeTo.Dbcp.CtlInterface;
import COM.RalbeTo.Dbcp.JdbcMetaTypes;
import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.MetaTypes;
import COM.RalbeTo.Dbcp.ServerConnect;
import COM.RalbeTo.Dbcp.ServerException;
import COM.RalbeTo.Dbcp.ServerIndirect;
import COM.RalbeTo.Dbcp.SqlServer;
import COM.RalbeTo.Dbcp.Server.ServerCtl;

import java.util.Vector;

/**
 * A session of a link at the server: an SqlServer, as the embedded path has, answering the
 * session's requests in order on its own thread.
 */
public class PortSession implements CtlInterface, MetaTypes, JdbcMetaTypes, Runnable {
	public SqlServer server;
	protected PortLink link;
	protected long sessId = 0;
	protected Vector queue = new Vector();
	protected boolean removed = false;
	/**
	 * The session's connect, as getConnect made it; administration requests need one.
	 */
	public ServerConnect connect = null;
	protected AdmCommand command = null;

	/**
	 * Class name of the server side connection.
	 */
	private String serverPath = "COM.RalbeTo.DBSystem.DBConnect";

	public PortSession(PortLink link) {
		this.link = link;
		server = new SqlServer(new IndirectClass("COM.RalbeTo.Dbcp.MetaServer"));
		server.setInterface(this);
	}

	void start(long sessId) {
		this.sessId = sessId;
		new Thread(this, link.port.port + link.linkId + ":" + sessId).start();
	}

	synchronized void put(LinkMessage m) {
		queue.addElement(m);
		notifyAll();
	}

	public void run() {
		while (true) {
			LinkMessage m;
			synchronized (this) {
				while (queue.isEmpty() && !removed) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (removed)
					return;
				m = (LinkMessage) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			try {
				if (m.op == 60 || m.op == 62)
					m = (command != null ? command : (command = new AdmCommand(this))).request(m);
				else if (m.op == 64)
					m = AdmJournalCtl.receive(this, m);
				else
					m = server.request(m);
			} catch (Throwable e) {
				// the failure goes back to the client, as it would reach an embedded caller
				m.clear();
				m.op = 1;
				m.id = 4;
				m.putString(e.toString());
			}
			link.reply(m);
		}
	}

	/**
	 * Ends the session; a connection still open is rolled back.
	 */
	public void remove() {
		synchronized (this) {
			removed = true;
			notifyAll();
		}
		server.remove();
		if (command != null)
			command.remove();
	}

	public String code(String s) {
		return DBSystem.code(s, (int) link.port.getDatabase(link.port.getCatalog()).getEncryptDecrypt(Catalog.DBCP_ENCRYPT) &
			0x7FFFFFFF, 1);
	}

	/**
	 * A control on the port's database that holds the catalog, or null.
	 */
	public Object getCatalog(String name) {
		AdmDatabase database = link.port.getDatabase(name);
		if (database == null)
			return null;
		ServerCtl ctl = new ServerCtl(link.port.adm, link.linkId);
		ctl.port = link.port.port;
		ctl.sessId = sessId;
		ctl.setCatalog(name, database);
		ctl.clientSession = server;
		return ctl;
	}

	/**
	 * Connects to the catalog of the catalog= option, else the port's first.
	 */
	public ServerConnect getConnect(String user, String password, String schema,
		String options, long flags) throws ServerException {
		ServerConnect connect;
		try {
			connect = (ServerConnect) Class.forName(serverPath).newInstance();
		} catch (Exception e) {
			return null;
		}
		connect.connect(this, null, ConnectSession.getOption(options, "catalog", link.port.getCatalog()),
			user, password, schema, options, flags);
		return this.connect = connect;
	}

	public Object getConnection(ClassCtl classCtl) {
		return server.makeEmbeddedConnection(classCtl);
	}

	public MetaTypes getMetaTypes() {
		return this;
	}

	public String getClass(int id) {
		return CLASSES[id];
	}

	public Long getType(int id) {
		return TYPES[id];
	}

	public long getSessId() {
		return sessId;
	}

	public LinkMessage requestXA(LinkMessage output, ServerConnect connect) {
		return link.port.xa.request(output, (DBSession) connect);
	}

	public boolean setDirectConnect(boolean enable) {
		return ServerIndirect.setEnable(enable);
	}
}
