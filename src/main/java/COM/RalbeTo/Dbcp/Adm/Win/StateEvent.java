package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Component;

/**
 * A new count or status of a StateSource: kind 0 open transactions, 2 connects, 3 status.
 */
public class StateEvent extends AWTEvent {
	static final int STATE_EVENT_ID = 2105;
	protected int state, kind;
	protected LogEvent log;

	public StateEvent(Component src, int state, int kind, LogEvent log) {
		super(src, STATE_EVENT_ID);
		this.state = state;
		this.kind = kind;
		this.log = log;
	}

	public int getKind() {
		return kind;
	}

	public int getState() {
		return state;
	}
}
