package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.Catalog;
import COM.RalbeTo.DBSystem.DBCtl;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.IndirectClass;

/**
 * Session for local (embedded) connections, passing messages to an
 * in-process SqlServer created through {@link IndirectClass}.
 * @see SqlServer
 * @see MetaServer
 */
public class LocalSession extends ConnectSession implements CtlInterface {

	/**
	 * Sequence number for outgoing requests. A reply must echo it in its flag to be accepted.
	 */
	int seq = 0;
	public DBCtl ctl;
	public ClientSession server;						//sqlserver
	protected MetaTypes metaTypes;

	/**
	*	Class name of the server side connection.
	*/
	private String serverPath = "COM.RalbeTo.DBSystem.DBConnect";

	public LocalSession(DBCtl ctl, MetaTypes metaTypes) {
		this.ctl = ctl;
		this.metaTypes = metaTypes;
		// The server is created through IndirectClass and may be null. setInterface is called only
		// on a created server.
		server = (ClientSession) 
			new IndirectClass("COM.RalbeTo.Dbcp.SqlServer").
				makeInstance(new Object[] {new IndirectClass("COM.RalbeTo.Dbcp.MetaServer")});
		if (server != null)
			server.setInterface(this);
	}

	public String code(String s) {
		// The key from getEncryptDecrypt(DBCP_ENCRYPT) is cut to an int and masked to non-negative.
		return DBSystem.code(s, (int)ctl.getEncryptDecrypt(Catalog.DBCP_ENCRYPT) &
			0x7FFFFFFF,1);
	}

	public Object getCatalog(String name) {
		// Only this session's own catalog name resolves. Any other name gives null.
		return name.equals(ctl.getCatalogName()) ? ctl : null;
	}

	/**
	 * Returns a new server connection connected to this session's catalog,
	 * or null if it cannot be created.
	 */
	public ServerConnect getConnect(String user, String password,
		String schema, String options, long flags) throws ServerException {

		ServerConnect connect;

		// Reflection failures give a null result instead of an exception. Only connect can throw
		// ServerException.
		try {
			connect = (ServerConnect) Class.forName(serverPath).newInstance();
		}
		catch (ClassNotFoundException e) {
			connect = null;
		}
		catch (InstantiationException e) {
			connect = null;
		}
		catch (IllegalAccessException e) {
			connect = null;
		}

		if (connect != null)
			connect.connect(this, null, ctl.getCatalogName(),
				user,password,schema, options, flags);

		return connect;
	}

	public Object getConnection(ClassCtl classCtl) {
		return ((SqlServer)server).makeEmbeddedConnection(classCtl);
	}

	public MetaTypes getMetaTypes() {
		return metaTypes;
	}

	public long getSessId() {
		return 0L;
	}

	public LinkMessage newMessage(short op, int id) {
		return server != null ?
			server.newMessage(op,id) : new LinkMessage(op,id);
	}

	public void remove() {
		// The order is superclass cleanup, then the server if one was created, then ctl.dereference,
		// which releases the catalog lock and writers.
		super.remove();
		if (server != null)
			server.remove();
		ctl.dereference();
	}

	public LinkMessage request(LinkMessage input) {

		// A reply is kept only if it is op 1 or carries session 1 with this request's flag. Stale
		// or foreign replies become null.
		int flag = ++seq, sess = 1;
		input.flag = flag;
		input.sess = sess;
		input.reset();

		// Without a server there is no reply, so the connect fails and removes the session.
		LinkMessage output = server != null ? server.request(input) : null;

		if (output != null) {
			if (output.op == 1 ||
				(output.sess == 1 && output.flag == flag))
				output.reset();
			else
				output = null;
		}

		return output;
	}

	public LinkMessage requestXA(LinkMessage output, ServerConnect connect) {
		return null;
	}

	/**
	*	Enable or disable {@link ServerIndirect}.
	*/
	public boolean setDirectConnect(boolean enable) {
		return ServerIndirect.setEnable(enable);
	}

	public void setInterface(CtlInterface session_ctl) {
	}

	public void setSessId(long sess_id) {
	}
}
