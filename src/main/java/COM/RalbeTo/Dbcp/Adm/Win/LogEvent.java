package COM.RalbeTo.Dbcp.Adm.Win;

import COM.RalbeTo.Dbcp.Adm.AdmLog;

import java.awt.AWTEvent;
import java.awt.Component;
import java.sql.Timestamp;

/**
 * One entry of the server's log (see AdmLog for the sub-ops); the modifier is the entry's text.
 */
public class LogEvent extends AWTEvent {
	static final int LOG_EVENT_ID = 2104;
	protected AdmLog log;

	public LogEvent(Component src, AdmLog log) {
		super(src, LOG_EVENT_ID);
		this.log = log;
	}

	public int getSubOp() {
		return log.getSubOp();
	}

	public long getValue() {
		return log.getValue();
	}

	public String getPort() {
		return log.getPort();
	}

	public long getLink() {
		return log.getLink();
	}

	public long getSess() {
		return log.getSess();
	}

	public Timestamp getTimestamp() {
		return log.getTimestamp();
	}

	public String getModifier() {
		return log.getText();
	}

	public String getText() {
		return log.getText();
	}
}
