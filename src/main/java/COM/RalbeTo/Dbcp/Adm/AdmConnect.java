package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
 * A logged-in administration session: request op 60 (id the kind, the command) answers op 61 with
 * id 0 and the reply text, or the failure code and its text.
 */
public class AdmConnect {
	protected AdmSession session;
	protected int id;
	protected String errorText = "";

	public AdmConnect(AdmSession session, int id) {
		this.session = session;
		this.id = id;
	}

	/**
	 * @return the reply, or null on failure (see getErrorText)
	 */
	public String request(int kind, String command) {
		LinkMessage m = session.newMessage((short) 60, kind);
		m.putString(command);
		m = session.request(m);
		if (m == null) {
			errorText = "Server link failure";
			return null;
		}
		String text = (String) m.getData();
		if (m.op != 61 || m.id != 0) {
			errorText = text != null ? text : "Request failure " + m.id;
			return null;
		}
		errorText = "";
		return text;
	}

	public String getErrorText() {
		return errorText;
	}

	public void close() {
		session.request(session.newMessage((short) 18, id));
	}
}
