package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.DBLock;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.ServerException;
import COM.RalbeTo.Dbcp.Server.ServerCtl;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The administration requests of a session that has logged in with a connect: op 60 runs a
 * command (reply op 61, id 0 and the answer, or a failure code and its text), op 62 waits for the
 * next entry of the server's log (reply op 63 with it; without one when the session or the server
 * ends). Commands: list statistics, shutdown, rollback|kill port link session, acquire|release
 * deadlock, list deadlock gen, hold deadlock gen ms, unhold deadlock gen.
 */
public class AdmCommand {
	protected PortSession session;
	protected Administrator adm;
	protected Vector queue = null;

	AdmCommand(PortSession session) {
		this.session = session;
		adm = session.link.port.adm;
	}

	LinkMessage request(LinkMessage m) {
		m.reset();
		String command = (String) m.getData();
		int kind = m.id;
		m.clear();
		m.op++;
		m.id = 0;
		try {
			if (session.connect == null)
				throw new AdmException(28, "Not logged in");
			if (m.op == 63) {
				Object entry = next();
				if (entry != null)
					m.putData((byte) 0, (byte) 0, entry, 0);
			} else if (kind != 1 || command == null)
				throw new AdmException(6, "Unknown request " + kind);
			else
				m.putString(command(command.trim()));
		} catch (AdmException e) {
			m.clear();
			m.id = e.getCode();
			m.putString(e.getMessage());
		}
		return m;
	}

	protected String command(String command) throws AdmException {
		StringTokenizer st = new StringTokenizer(command);
		String[] w = new String[4];
		for (int i = 0; i < w.length; i++)
			w[i] = st.hasMoreTokens() ? st.nextToken() : "";
		try {
			if (command.equals("list statistics"))
				return DBSystem.statistics.getStatistics(';');
			if (command.equals("shutdown")) {
				new Thread("shutdown") {
					public void run() {
						adm.shutdownServer();
					}
				}.start();
				return "Shutdown";
			}
			if ((w[0].equals("rollback") || w[0].equals("kill")) && st.countTokens() == 0) {
				PortSession s = adm.findSession(w[1], Long.parseLong(w[2]), Long.parseLong(w[3]));
				if (s == null)
					throw new AdmException(28, "No session" + command.substring(w[0].length()));
				if (w[0].equals("kill"))
					s.link.removeSession(s);
				else if (s.connect != null)
					s.connect.abort();
				return w[0];
			}
			if (w[1].equals("deadlock"))
				return deadlock(w[0], w[2].length() > 0 ? Long.parseLong(w[2]) : 0L, w[3]);
		} catch (NumberFormatException e) {
		} catch (ServerException e) {
			throw new AdmException(4, e.getMessage());
		}
		throw new AdmException(6, "Unknown command " + command);
	}

	/**
	 * A deadlock is resolved by the server when it is detected, unless an administrator has
	 * acquired deadlocks: then it waits until a hold ends or is lifted.
	 */
	protected String deadlock(String op, long gen, String ms) throws AdmException {
		synchronized (adm) {
			if (op.equals("acquire") || op.equals("release")) {
				if (adm.deadlockOwner != null && adm.deadlockOwner != this)
					throw new AdmException(2, "Deadlocks acquired by another session");
				adm.deadlockOwner = op.equals("acquire") ? this : null;
				adm.notifyAll();
				return op;
			}
		}
		if (op.equals("list")) {
			StringBuffer sb = new StringBuffer();
			Vector v = DBLock.getDeadlockedList(gen);
			for (int i = 0; i < v.size(); i++) {
				ServerCtl ctl = (ServerCtl) v.elementAt(i);
				sb.append(i > 0 ? " " : "").append(ctl.port).append(':').append(ctl.linkId).append(':').append(ctl.sessId);
			}
			return sb.toString();
		}
		if (gen != DBLock.deadlockGeneration || DBLock.deadlockSession == null)
			throw new AdmException(3, "No deadlock " + gen);
		if (op.equals("hold"))
			adm.holdDeadlock(gen, System.currentTimeMillis() + Long.parseLong(ms));
		else if (op.equals("unhold"))
			adm.holdDeadlock(gen, 0L);
		else
			throw new NumberFormatException();
		return op;
	}

	/**
	 * Waits for the next entry of the log, checking each second that the session is still there.
	 */
	protected Object next() {
		synchronized (adm.log) {
			if (queue == null)
				adm.pushes.addElement(queue = new Vector());
			while (queue.isEmpty() && !session.removed && !adm.stopped) {
				try {
					adm.log.wait(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (queue.isEmpty()) {
				adm.pushes.removeElement(queue);
				return null;
			}
			Object entry = queue.elementAt(0);
			queue.removeElementAt(0);
			return entry;
		}
	}

	void remove() {
		synchronized (adm.log) {
			adm.pushes.removeElement(queue);
		}
		synchronized (adm) {
			if (adm.deadlockOwner == this) {
				adm.deadlockOwner = null;
				adm.notifyAll();
			}
		}
	}
}
