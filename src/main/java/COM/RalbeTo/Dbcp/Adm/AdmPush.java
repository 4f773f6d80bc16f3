package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
 * The server's log, entry by entry: op 62 waits for the next entry (reply op 63 with it, or
 * without one when the log ends for this session).
 */
public class AdmPush extends AdmConnect {

	public AdmPush(AdmSession session, int id) {
		super(session, id);
	}

	/**
	 * Waits for the next entry.
	 * @return null at the end of the log or when the link fails
	 */
	public AdmLog getLog() {
		LinkMessage m = session.request(session.newMessage((short) 62, 0));
		return m != null && m.op == 63 && m.id == 0 ? (AdmLog) m.getData() : null;
	}

	/**
	 * Ends the session, which also ends a getLog waiting in another thread.
	 */
	public void close() {
		session.close();
	}
}
