package COM.RalbeTo.Dbcp.Adm;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One entry of the server's log. The sub-op tells what happened: 101/102 link added/removed,
 * 201/202 session start/end, 203/204 connect/disconnect (value the connect id), 205 begin, 206
 * commit, 207 rollback, 213 abort, 208/209 recovery start/end, 210/211 deadlock detected (value
 * the generation)/cleared, 402 shutdown; other entries carry text only.
 */
public class AdmLog implements Serializable {
	protected Timestamp timestamp = new Timestamp(System.currentTimeMillis());
	protected String port;
	protected long link, sess, value;
	protected int subOp;
	protected String text;

	/**
	 * From the arguments of ServerLog.log: the port, link and session, the message type and code
	 * (for type 4 with a code of 0x100 or more, a Catalog.LOG_* event), the info value and text.
	 */
	public AdmLog(String port, long link, long sess, int type, int code, long info, Object message) {
		this.port = port != null ? port : "";
		this.link = link;
		this.sess = sess;
		value = info;
		text = message != null ? message.toString() : "";
		subOp = code < 0x100 ? type * 100 + code : code == 0x115 ? 213 : code - 0x100 + 202;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public String getPort() {
		return port;
	}

	public long getLink() {
		return link;
	}

	public long getSess() {
		return sess;
	}

	public int getSubOp() {
		return subOp;
	}

	public long getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
