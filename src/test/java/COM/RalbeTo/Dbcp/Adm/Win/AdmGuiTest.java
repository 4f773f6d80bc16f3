/*
 * Tests of the administrator tool. The first test builds a database, starts a server process on a
 * free loopback port and writes login.prop into the temp directory. It then reruns this class's
 * main in a child JVM, with adm.path pointing at that directory, and checks the markers the child
 * prints. In the child, main finds buttons by label and dialogs by title, polling for each, and
 * clicks them by posting ActionEvents, so each step waits for what is showing rather than for a
 * fixed time. The other tests drive DeadlockSource and ServerSource directly through an AdmSource
 * whose dialogRequest is answered by a function, with no server listening.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.RalbeTo.Dbcp.Adm.AdmLog;
import COM.RalbeTo.Dbcp.Adm.ServerTest;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.io.*;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.Socket;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the administrator's window in its own JVM (under xvfb-run when this one has no display)
 * against a server on loopback: kills a client's session from the session list, and rolls back
 * one session of a deadlock from DeadlockControl, which lets the other go on.
 */
class AdmGuiTest {
	@TempDir
	File tmp;

	@Test
	void killSessionAndRollBackDeadlock() throws Exception {
		// The database directory built here is the path the server is started on below.
		ServerTest.build(new File(tmp, "db"));
		int port = ServerTest.freePort();
		String java = System.getProperty("java.home") + "/bin/java", cp = System.getProperty("java.class.path");
		// The server's output goes to server.log. The server process is destroyed in the finally
		// block whether the child passes or not.
		Process server = new ProcessBuilder(java, "-cp", cp, "ServerStartup", "localhost", "" + port,
				"firstsql@" + new File(tmp, "db")).redirectErrorStream(true).redirectOutput(new File(tmp, "server.log")).start();
		try {
			// The child gets this directory as adm.path. The file names this server's port, the
			// catalog and the adm user.
			try (Writer w = new FileWriter(new File(tmp, "login.prop"))) { w.write("server=localhost:" + port + "\ncatalog=firstsql\nuser=adm\n"); }
			List<String> cmd = new ArrayList<>();
			// xvfb-run is used only when this JVM has no display. With -a it picks a free display
			// number.
			if (GraphicsEnvironment.isHeadless()) cmd.addAll(List.of("xvfb-run", "-a"));
			// A single argument, the port, sends main down the full window scenario. Two arguments
			// send it to sessionControl instead.
			cmd.addAll(List.of(java, "-Dadm.path=" + tmp, "-cp", cp, getClass().getName(), "" + port));
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			// All output is read before waitFor, so the child never blocks on a full pipe. The
			// output also serves as the failure message.
			String out = new String(p.getInputStream().readAllBytes());
			assertEquals(0, p.waitFor(), out);
			// Each marker is printed by one step of main: three listed sessions, the error code s2
			// gets after its session is killed, and the two outcomes of the deadlock.
			assertTrue(out.contains("listed 3") && out.contains("killed: 28") && out.contains("c3 updated") && out.contains("c1 rolled back: 146"), out);
		} finally {
			server.destroy();
			// The wait for the server to end is bounded to 20 seconds.
			server.waitFor(20, TimeUnit.SECONDS);
		}
	}

	public static void main(String[] a) throws Exception {
		// The watchdog prints "timeout" and exits with status 3 after 90 seconds, so a window that
		// never appears fails the parent's exit-code check instead of hanging. It is a daemon
		// thread, so it never keeps the JVM alive by itself.
		Thread t = new Thread(() -> {
			try { Thread.sleep(90000); } catch (InterruptedException e) { }
			System.out.println("timeout");
			System.exit(3);
		});
		t.setDaemon(true);
		t.start();
		// The sessions test passes a second argument; only the first, the port, is read.
		if (a.length > 1) {
			sessionControl(a[0]);
			System.exit(0);
		}
		while (server(a[0]) == null) Thread.sleep(200);
		EventQueue.invokeLater(() -> AdmFrame.exec(new String[0])); // the login dialog's modal loop runs before the click
		click(button(dialog("Administrator Login"), "Ok"));
		Frame f = null;
		// Spins over Frame.getFrames until a frame titled Administrator is showing. If several
		// match, the last one in the array wins.
		while (f == null || !f.isShowing())
			for (Frame x : Frame.getFrames()) if ("Administrator".equals(x.getTitle())) f = x;
		Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
		String url = "dbcp://localhost:" + a[0] + ";user=adm";
		// Three connections give the three sessions the list must show before the test goes on.
		Connection c1 = DriverManager.getConnection(url), c2 = DriverManager.getConnection(url), c3 = DriverManager.getConnection(url);
		Statement s1 = c1.createStatement(), s2 = c2.createStatement(), s3 = c3.createStatement();
		// Row 1 is used by the kill, and rows 1 and 2 by the deadlock. Both start with v = 0.
		s1.executeUpdate("create table t (id int primary key, v int)");
		s1.executeUpdate("insert into t values (1, 0)");
		s1.executeUpdate("insert into t values (2, 0)");
		c1.commit();
		// c1 and c3 stop auto-committing, so the row locks their updates take are held until the
		// deadlock is resolved.
		c1.setAutoCommit(false);
		c3.setAutoCommit(false);
		// The first Active line is expected to belong to c2, because s2's next update is the one
		// that must fail.
		s2.executeUpdate("update t set v = 2 where id = 1");
		click(button(f, "Sessions"));
		Dialog d = dialog("Session Control");
		ListComponent l = list(d);
		while (l.getTotalLines() < 3) Thread.sleep(100);
		System.out.println("listed " + l.getTotalLines());
		while (!select(l, "Active")) Thread.sleep(100); // the transaction's start comes by the pushed log
		click(button(d, "Open"));
		click(button(dialog("Session Dialog"), "Kill Session"));
		click(button(dialog("Verify kill"), "Yes"));
		while (l.getTotalLines() > 2) Thread.sleep(100);
		// After the kill, s2's update throws and its error code is printed. If nothing is thrown,
		// nothing is printed and the parent's check fails.
		try { s2.executeUpdate("update t set v = 3 where id = 1"); } catch (SQLException e) { System.out.println("killed: " + e.getErrorCode()); }
		// The Session Dialog stays open after the kill, so it is closed before Session Control.
		click(button(dialog("Session Dialog"), "Close"));
		click(button(d, "Close"));
		// c1 now holds row 1 and c3 holds row 2. Next, u1 asks c1 for row 2 and u3 asks c3 for row
		// 1, so each waits on the other.
		s1.executeUpdate("update t set v = 1 where id = 1");
		s3.executeUpdate("update t set v = 3 where id = 2");
		Thread u1 = new Thread(() -> update(s1, 2, "c1")), u3 = new Thread(() -> update(s3, 1, "c3"));
		u1.start();
		// The half-second pause has u1 start waiting before u3 closes the cycle. The parent
		// expects c1 to be the one rolled back.
		Thread.sleep(500);
		u3.start();
		// Yes on the server's alert opens Deadlock Control.
		click(button(dialog("Server Deadlock Alert"), "Yes"));
		d = dialog("Deadlock Control");
		l = list(d);
		while (!select(l, "Deadlock")) Thread.sleep(100);
		click(button(d, "Rollback"));
		click(button(dialog("Verify rollback"), "Yes"));
		// Once c1 is rolled back, c3 gets row 1, so both update threads end.
		u1.join();
		u3.join();
		// The exit is explicit because the open AWT windows would otherwise keep the JVM alive.
		System.exit(0);
	}

	/**
	 * Prints either "<n> updated" or "<n> rolled back: <code>". These are the lines the parent
	 * test looks for.
	 */
	static void update(Statement s, int id, String n) {
		try {
			s.executeUpdate("update t set v = 9 where id = " + id);
			System.out.println(n + " updated");
		} catch (SQLException e) {
			System.out.println(n + " rolled back: " + e.getErrorCode());
		}
	}

	static Object server(String port) {
		// The socket is closed by try-with-resources before the caller sees it. A non-null result
		// only signals that the connect succeeded.
		try (Socket s = new Socket("localhost", Integer.parseInt(port))) { return s; } catch (IOException e) { return null; }
	}

	/** Selects the first line holding text, on the event thread. */
	static boolean select(ListComponent l, String text) throws Exception {
		// textVector is read from the calling thread. The selection itself runs on the event
		// thread, and invokeAndWait returns once its listeners have run. Returns false when no
		// line holds the text yet, so the callers poll.
		for (int i = 0; i < l.getTotalLines(); i++)
			if (l.textVector.elementAt(i).toString().contains(text)) {
				final int k = i;
				EventQueue.invokeAndWait(() -> l.select(k));
				return true;
			}
		return false;
	}

	/**
	 * Returns the first ListComponent in depth-first order, or null if the container holds none.
	 */
	static ListComponent list(Container in) {
		for (Component c : all(in, new ArrayList<>()))
			if (c instanceof ListComponent) return (ListComponent) c;
		return null;
	}

	static void click(Button b) {
		// The ActionEvent is posted with the button as its source and its label as the command.
		// The event thread hands it to the button's listeners, with no native click.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	/**
	 * Polls every 100 ms without a limit; only the watchdog in main bounds the wait.
	 */
	static Dialog dialog(String title) throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && (w.isShowing()) && title.equals(((Dialog) w).getTitle())) return (Dialog) w;
			Thread.sleep(100);
		}
	}

	/**
	 * A button must be showing and enabled to match. Polls every 100 ms like dialog.
	 */
	static Button button(Container in, String label) throws InterruptedException {
		while (true) {
			for (Component c : all(in, new ArrayList<>()))
				if (c instanceof Button && c.isShowing() && c.isEnabled() && label.equals(((Button) c).getLabel())) return (Button) c;
			Thread.sleep(100);
		}
	}

	/**
	 * Adds each child, then that child's descendants, in pre-order. The container passed in is not
	 * added.
	 */
	static List<Component> all(Container c, List<Component> l) {
		for (Component x : c.getComponents()) {
			l.add(x);
			if (x instanceof Container) all((Container) x, l);
		}
		return l;
	}

	/** The list thread, woken for a generation it has listed, waits again, and the release ends it. */
	@Test
	void deadlockListThreadWaitsAgainForAListedGeneration() throws Exception {
		// Every request is answered with an empty string.
		AdmSource adm = adm(c -> "");
		DeadlockSource ds = adm.deadlockSource;
		ds.acquireDeadlock();
		ds.logReceived(detect(adm, 1));
		Thread t = ds.thread;
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		while (ds.deadlockList != 1 || t.getState() != Thread.State.WAITING) Thread.sleep(10);
		// The thread's waited count from ThreadMXBean is the baseline. A new wait by the list
		// thread raises it.
		long waits = mx.getThreadInfo(t.getId()).getWaitedCount();
		ds.logReceived(detect(adm, 1)); // the same generation again, as after a server restart
		// Polls for up to 10 seconds for the count to rise.
		for (long end = System.currentTimeMillis() + 10000; mx.getThreadInfo(t.getId()).getWaitedCount() == waits
				&& System.currentTimeMillis() < end; ) Thread.sleep(10);
		assertTrue(mx.getThreadInfo(t.getId()).getWaitedCount() > waits, "the list thread does not wait again");
		ds.releaseDeadlock();
		// After the release, the thread must end within the 10-second join.
		t.join(10000);
		assertFalse(t.isAlive());
	}

	/** A generation detected while the list of the one before is fetched is listed in turn. */
	@Test
	void deadlockDetectedDuringTheListBeforeIsListed() throws Exception {
		// A Vector, so the list thread's adds and this thread's polling go through its
		// synchronized methods.
		Vector<String> asked = new Vector<>();
		CountDownLatch listing = new CountDownLatch(1);
		AdmSource adm = adm(c -> {
			asked.add(c);
			// The fetch for generation 1 blocks until generation 2 has been logged, so that
			// detection arrives while the earlier list is still in progress.
			if (c.equals("list deadlock 1")) try { listing.await(); } catch (InterruptedException e) { }
			return "";
		});
		DeadlockSource ds = adm.deadlockSource;
		ds.acquireDeadlock();
		ds.logReceived(detect(adm, 1));
		while (!asked.contains("list deadlock 1")) Thread.sleep(10);
		ds.logReceived(detect(adm, 2));
		// Releasing the latch lets the fetch for generation 1 finish. The list for generation 2
		// must then be asked for within 10 seconds.
		listing.countDown();
		for (long end = System.currentTimeMillis() + 10000; !asked.contains("list deadlock 2") && System.currentTimeMillis() < end; )
			Thread.sleep(10);
		assertTrue(asked.contains("list deadlock 2"), asked.toString());
		ds.releaseDeadlock();
	}

	/** A started server that writes much to its error stream runs to its end. */
	@Test
	void serverWritingMuchToItsErrorStreamEnds() throws Exception {
		// A null reply is given to any dialog request; only the ServerSource is used.
		ServerSource s = adm(c -> null).getServerSource();
		Properties p = new Properties();
		// jre and startupClass make the source start Noisy in a fresh JVM instead of a server.
		p.put("jre", System.getProperty("java.home") + "/bin/java");
		p.put("startupClass", Noisy.class.getName());
		s.setStartupProperties(p);
		assertEquals(0, s.startupServer(false));
		// Polls up to 30 seconds for s.thread to become null, which the test reads as the started
		// process having run to its end.
		for (long end = System.currentTimeMillis() + 30000; s.thread != null && System.currentTimeMillis() < end; ) Thread.sleep(100);
		assertNull(s.thread, "the server still runs");
	}

	/** The Session Control dialog releases its window once it is closed. */
	@Test
	void sessionControlReleasesItsWindow() throws Exception {
		List<String> cmd = new ArrayList<>();
		if (GraphicsEnvironment.isHeadless()) cmd.addAll(List.of("xvfb-run", "-a"));
		cmd.addAll(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				getClass().getName(), "" + ServerTest.freePort(), "sessions"));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		assertTrue(out.contains("session control released"), out);
	}

	/** Opens Session Control with no server on the port, closes it and tells whether its window went. */
	static void sessionControl(String port) throws Exception {
		AdmSource adm = new AdmSource("localhost:" + port, null);
		Frame f = new Frame("Administrator");
		EventQueue.invokeLater(() -> SessionControl.showDialog(f, adm, SessionControl.SESSION_CONTROL));
		Dialog d = dialog("Session Control");
		click(button(d, "Close"));
		// isDisplayable turns false once the dialog's native window has been released. Polls up to
		// 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; d.isDisplayable() && System.currentTimeMillis() < end; ) Thread.sleep(100);
		System.out.println("session control " + (d.isDisplayable() ? "kept" : "released"));
	}

	/** An AdmSource on a port where no server listens, whose requests reply answers. */
	static AdmSource adm(Function<String, String> reply) throws Exception {
		// The anonymous subclass answers dialogRequest from the function, so no request goes over
		// the network.
		return new AdmSource("localhost:" + ServerTest.freePort(), null) {
			public String dialogRequest(int kind, String command) {
				return reply.apply(command);
			}
		};
	}

	static LogEvent detect(AdmSource adm, long generation) {
		// Only the generation changes between calls; the other fields are fixed.
		return new LogEvent(adm, new AdmLog("", 0, 0, 2, 10, generation, null)); // sub-op 210
	}

	/** Stands for a server that writes much to its error stream before it ends. */
	public static class Noisy {
		public static void main(String[] a) {
			// Ten thousand lines go to the error stream before the startup line. If that stream
			// were not drained, the process would stall on a full pipe and never end.
			for (int i = 0; i < 10000; i++) System.err.println("error line " + i);
			System.out.println("Server Startup complete");
		}
	}
}
