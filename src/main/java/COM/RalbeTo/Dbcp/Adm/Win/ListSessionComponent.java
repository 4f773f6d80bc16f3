package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The sessions of a SessionSource, kept up to date by its session events; with control a double
 * click opens a SessionDialog for a session.
 */
public class ListSessionComponent extends ListComponent implements SessionListener {
	protected Frame frame;
	protected SessionSource source;

	public ListSessionComponent(Frame frame, SessionSource source, String title, boolean control) {
		super(new Vector(), title, LinkSession.HEADING);
		this.frame = frame;
		this.source = source;
		for (Enumeration e = source.sessions(); e.hasMoreElements();)
			textVector.addElement(e.nextElement());
		source.admSource.addSessionListener(this);
		if (control)
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2)
						sessionDialog();
				}
			});
	}

	public void close() {
		source.admSource.removeSessionListener(this);
	}

	/**
	 * @return a dialog for the selected session, or null when there is none
	 */
	public SessionDialog getSessionDialog() {
		Session s = (Session) getSelected();
		Point p = isShowing() ? getLocationOnScreen() : new Point(80, 100);
		return s != null ? new SessionDialog(frame, p, source, s) : null;
	}

	public void sessionDialog() {
		SessionDialog d = getSessionDialog();
		if (d != null)
			showSessionDialog(d);
	}

	public void showSessionDialog(SessionDialog d) {
		source.admSource.addSessionListener(d);
		d.show();
		source.admSource.removeSessionListener(d);
		d.dispose();
	}

	public void sessionChanged(SessionEvent e) {
		Session s = e.getSession();
		int i = findObject(s);
		if (e.getOp() == SessionEvent.SESSION_START) {
			if (i < 0)
				appendLine(s);
		} else if (e.getOp() == SessionEvent.SESSION_STOP) {
			if (i >= 0)
				removeLine(i);
		} else if (i >= 0)
			changeLine(s, i);
	}
}
