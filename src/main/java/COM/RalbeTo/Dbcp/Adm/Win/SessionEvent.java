package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Component;

/**
* Event indicating the changes to SQL server sessions.
*/
public class SessionEvent
	extends AWTEvent
{
	/**
	* Session events.
	*/
	public static final int
		SESSION_START = 1,
		SESSION_STOP = 2,
		CONNECT_START = 3,
		CONNECT_STOP = 4,
		TRANSACTION_START = 5,
		TRANSACTION_STOP = 6,
		DEADLOCK_START = 7,
		DEADLOCK_STOP = 8;
	/**
	 * Every session event carries this one AWT id. The kind is held in op.
	 */
	static final int SESSION_EVENT_ID = 2101;
	protected int op;
	protected Session sess;
	protected Connect conn;

	/**
	* Constructs SessionEvent.
	*/
	public
	SessionEvent(Component c, int oper, Session sess)
	{
		// Session-level events carry no connect, so getConnect() returns null for them.
		this(c, oper, sess, null);
	}

	/**
	* Constructs SessionEvent.
	*/
	public
	SessionEvent(Component c, int oper, Session ss, Connect cn)
	{
		super(c, SESSION_EVENT_ID);
		op = oper;
		sess = ss;
		conn = cn;
	}

	/**
	* Return a connect object.
	*/
	public Connect
	getConnect()
	{
		return conn;
	}

	/**
	* Return operation code for this event.
	*/
	public int
	getOp()
	{
		return op;
	}

	/**
	* Return session object.
	*/
	public Session
	getSession()
	{
		return sess;
	}
}
