/*
 * AWT event, always under one id, that carries a server operation (startup, shutdown or an info
 * line) with text and an exit code.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Component;

public class ServerEvent extends AWTEvent {
	public final static int STARTUP = 1;
	public final static int SHUTDOWN = 2;
	public final static int INFO = 3;

	static final int SERVER_EVENT_ID = 2103;
	protected int op;
	protected int exit;
	protected String text;

	public ServerEvent(Component src, int op, String text) {
		// Exit defaults to -1, which ServerControl reports on shutdown as a generic server
		// failure.
		this(src, op, text, -1);
	}

	public ServerEvent(Component src, int op, String text, int exit) {
		super(src, SERVER_EVENT_ID);
		this.op = op;
		this.text = text;
		this.exit = exit;
	}

	public int getExit() {
		return exit;
	}

	public int getOp() {
		return op;
	}

	public String getText() {
		return text;
	}

	public String toString() {
		return "ServerEvent(" + op + "," + exit + ") " + text;
	}
}
