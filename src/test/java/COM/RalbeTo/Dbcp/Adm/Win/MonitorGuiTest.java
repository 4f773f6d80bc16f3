/*
 * Tests the Performance Monitor. The test builds a database, starts a server through
 * ServerTest.serve, writes login.prop and mon.prop (tick=1, save.settings=y) and runs this class's
 * main in a child JVM, passing the port and the temp directory. The child adds a Connects plot and
 * makes three connections, then adds and removes a Disconnects plot from the Legend, changes the
 * Connects plot, opens Statistics, sets tick 3 in Options and exits. Afterwards the test checks
 * the printed markers and the tick and plot written back to mon.prop. The helpers match
 * AdmGuiTest's, except that all includes the root, buttons can also be matched by action command,
 * and click sends the action command.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.RalbeTo.Dbcp.Adm.ServerTest;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.io.*;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the Performance Monitor in its own JVM (under xvfb-run when this one has no display)
 * against a server on loopback: logs in, adds a plot that follows a client's connects, changes
 * and deletes plots from the Legend, opens Statistics, sets a tick in Options and exits, which
 * saves the settings to monitor.prop.
 */
class MonitorGuiTest {
	@TempDir
	File tmp;

	@Test
	void loginPlotLegendOptionsExit() throws Exception {
		ServerTest.build(new File(tmp, "db"));
		int port = ServerTest.freePort();
		String java = System.getProperty("java.home") + "/bin/java", cp = System.getProperty("java.class.path");
		Process server = ServerTest.serve("localhost", "" + port, "firstsql@" + new File(tmp, "db"));
		try {
			try (Writer w = new FileWriter(new File(tmp, "login.prop"))) { w.write("server=localhost:" + port + "\ncatalog=firstsql\nuser=adm\n"); }
			// The test expects exiting the monitor to rewrite this file, replacing tick=1 with the
			// value typed in Options.
			try (Writer w = new FileWriter(new File(tmp, "mon.prop"))) { w.write("tick=1\nsave.settings=y\n"); }
			List<String> cmd = new ArrayList<>();
			if (GraphicsEnvironment.isHeadless()) cmd.addAll(List.of("xvfb-run", "-a"));
			// The temp directory goes in twice: as monitor.path for the settings, and as the
			// second argument, where the screenshots are written.
			cmd.addAll(List.of(java, "-Dmonitor.path=" + tmp, "-cp", cp, getClass().getName(), "" + port, tmp.getPath()));
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			assertEquals(0, p.waitFor(), out);
			assertTrue(out.contains("graphed connects") && out.contains("legend 2 -> 1 plots") && out.contains("statistics shown"), out);
			Properties prop = new Properties();
			try (FileInputStream f = new FileInputStream(new File(tmp, "mon.prop"))) { prop.load(f); }
			assertEquals("3", prop.getProperty("tick"), out);
			// The value must be Connects, one comma-free field and the 50 typed in Change Plot.
			// The deleted Disconnects plot must not be what is saved under plot.
			assertTrue(prop.getProperty("plot", "").matches("Connects,[^,]+,50"), out);
		} finally {
			server.destroy();
			server.waitFor(20, TimeUnit.SECONDS);
		}
	}

	public static void main(String[] a) throws Exception {
		Thread t = new Thread(() -> {
			try { Thread.sleep(90000); } catch (InterruptedException e) { }
			System.out.println("timeout");
			System.exit(3);
		});
		t.setDaemon(true);
		t.start();
		// On the event thread the login dialog's modal loop is running before the click below is
		// dispatched; shown from another thread, a click in between would hide it for good.
		EventQueue.invokeLater(() -> Monitor.exec(new String[] {"mon"}));
		click(button(dialog("Performance Monitor Login"), "Ok"));
		Monitor m = null;
		// Polls the open windows for a Monitor instance until it is showing.
		while (m == null || !m.isShowing()) {
			for (Window w : Window.getWindows()) if (w instanceof Monitor) m = (Monitor) w;
			Thread.sleep(100);
		}
		click(button(m, "Add Plot"));
		Dialog d = dialog("Add Plot");
		select(choices(d).get(0), "Connects");
		click(button(d, "Add"));
		// prior is the Connects statistic's baseline. With a baseline of 5, the loop below waits
		// until prior reaches at least 8.
		long before = m.findStatistic("Connects").prior;
		for (int i = 0; i < 3; i++) {
			Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
			Connection c = DriverManager.getConnection("dbcp://localhost:" + a[0] + ";user=adm");
			c.close();
		}
		while (m.findStatistic("Connects").prior < before + 3) Thread.sleep(100);
		System.out.println("graphed connects " + before + " -> " + m.findStatistic("Connects").prior);
		click(button(m, "Add Plot"));
		d = dialog("Add Plot");
		select(choices(d).get(0), "Disconnects");
		click(button(d, "Add"));
		// The pause comes before the screenshot of the frame.
		Thread.sleep(1500);
		shot(m, new File(a[1], "monitor.png"));
		click(button(m, "Legend"));
		d = dialog("Legend for FirstSQL/J Performance Monitor");
		// Two plots are expected at this point: Connects and Disconnects.
		int plots = count(m);
		System.out.println("legend with " + plots + " plots");
		// Every row of the Legend has a Chg button, so the action command picks the Connects row.
		click(command(d, "Chg", "connects"));
		Dialog c = dialog("Change Plot");
		type(fields(c).get(0), "50");
		click(button(c, "Change"));
		while (c.isShowing()) Thread.sleep(100);
		Thread.sleep(300);
		// An empty invokeAndWait returns only after the events queued before it, so the change is
		// handled before Del is clicked.
		EventQueue.invokeAndWait(() -> { });
		click(command(d, "Del", "disconnects"));
		while (count(m) != 1) Thread.sleep(100);
		EventQueue.invokeAndWait(() -> { }); // the legend is rebuilt, with a new Close button
		System.out.println("legend " + plots + " -> " + count(m) + " plots");
		click(button(dialog("Legend for FirstSQL/J Performance Monitor"), "Close"));
		Monitor mon = m;
		// Menu items are not Components, so they cannot be found like the buttons. The test calls
		// the frame's actionPerformed on the event thread, with item 2 of the first menu as the
		// source.
		EventQueue.invokeLater(() -> mon.actionPerformed(new ActionEvent(mon.getMenuBar().getMenu(0).getItem(2), ActionEvent.ACTION_PERFORMED, "")));
		d = dialog("Statistics");
		Thread.sleep(1200);
		shot(d, new File(a[1], "statistics.png"));
		System.out.println("statistics shown");
		click(button(d, "Close"));
		while (d.isShowing()) Thread.sleep(100);
		// Item 3 of the first menu opens Options.
		EventQueue.invokeLater(() -> mon.actionPerformed(new ActionEvent(mon.getMenuBar().getMenu(0).getItem(3), ActionEvent.ACTION_PERFORMED, "")));
		d = dialog("Options");
		type(fields(d).get(0), "3");
		click(button(d, "Ok"));
		while (m.tick != 3000 || d.isShowing()) Thread.sleep(100);
		click(button(m, "Exit"));
	}

	static int count(Monitor m) {
		int n = 0;
		// next() advances the list and reports whether there was another plot; the loop counts
		// them.
		for (MonitorList l = m.graph.getList(); l.next(); ) n++;
		return n;
	}

	static void shot(Component c, File f) throws Exception {
		// Robot captures the component's on-screen rectangle, which needs a real or virtual
		// display, and writes it as PNG.
		javax.imageio.ImageIO.write(new Robot().createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize())), "png", f);
	}

	static void click(Button b) {
		// The action command is sent instead of the label, because the Legend's buttons share
		// labels and are told apart by command.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
	}

	static void type(TextField f, String s) {
		f.setText(s);
		// setText is followed by a posted TextEvent and a keyReleased to every KeyListener on the
		// event thread. The key event always carries '3', whatever s is; listeners that read the
		// field see s.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new TextEvent(f, TextEvent.TEXT_VALUE_CHANGED));
		KeyEvent k = new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_3, '3');
		for (java.awt.event.KeyListener l : f.getKeyListeners()) EventQueue.invokeLater(() -> l.keyReleased(k));
	}

	static void select(Choice c, String item) {
		// A programmatic select fires no ItemEvent in AWT, so one is posted by hand.
		c.select(item);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	/** Waits for a showing dialog with this title. */
	static Dialog dialog(String title) throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) return (Dialog) w;
			Thread.sleep(100);
		}
	}

	static Button button(Container in, String label) throws InterruptedException {
		return command(in, label, null);
	}

	/** Waits for a showing button with this label (and action command, when given). */
	static Button command(Container in, String label, String command) throws InterruptedException {
		while (true) {
			for (Component c : all(in, new ArrayList<>()))
				if (c instanceof Button && c.isShowing() && label.equals(((Button) c).getLabel())
						&& (command == null || command.equals(((Button) c).getActionCommand()))) return (Button) c;
			Thread.sleep(100);
		}
	}

	static List<TextField> fields(Container in) {
		List<TextField> l = new ArrayList<>();
		for (Component c : all(in, new ArrayList<>())) if (c instanceof TextField) l.add((TextField) c);
		return l;
	}

	static List<Choice> choices(Container in) {
		List<Choice> l = new ArrayList<>();
		for (Component c : all(in, new ArrayList<>())) if (c instanceof Choice) l.add((Choice) c);
		return l;
	}

	/**
	 * Pre-order, with c itself first, so a Dialog passed in is part of the list.
	 */
	static List<Component> all(Component c, List<Component> l) {
		l.add(c);
		if (c instanceof Container) for (Component k : ((Container) c).getComponents()) all(k, l);
		return l;
	}
}
