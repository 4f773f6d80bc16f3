package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Frame;
import java.awt.Point;

/**
 * Asks before a command on a session (rollback, kill) is sent, and tells when it failed.
 */
public class CmdSessionDialog {

	public static void showDialog(Frame frame, Point loc, String title, String cmd, Session s, SessionSource source) {
		if (s == null || !VerifyDialog.showDialog(frame, loc, "Verify " + cmd, "Verify: " + title + " session " + s.getLabel() + "?", true))
			return;
		String msg;
		try {
			msg = source.sessionCommand(cmd, s) != null ? null : "refused by the server";
		} catch (AdmRequestException e) {
			msg = e.getMessage();
		}
		if (msg != null)
			VerifyDialog.showDialog(frame, loc, "Session Command Failure", "Unable to " + cmd + " session " + s.getLabel() + ": " + msg, false);
	}
}
