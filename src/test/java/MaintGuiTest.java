/*
 * Tests the maintenance GUI end to end by starting this class again in a separate JVM, whose main
 * posts synthetic AWT events to the real frame and dialogs. The parent then checks the child's
 * exit code, printed lines and the files left in the temp directory. The JUnit methods only build
 * the child command and check results, while main and sandbox run inside the child. Every step
 * there waits through the polling helpers dialog and button, which loop until a matching window or
 * enabled button shows. A daemon watchdog ends the child with code 3 after 90 seconds, so a stuck
 * dialog cannot hang the build.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.TextEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives MaintGui in its own JVM, under xvfb-run when this one has no display: builds a database
 * from the Build dialog, adds it, is refused it a second time, copies it to a .zip from the Copy
 * card and exits, which saves the list and the bounds to maint.prop.
 */
class MaintGuiTest {
	/**
	 * JUnit makes a fresh directory for each test; it becomes the child's user.home and working
	 * directory, so maint.prop and the databases land there.
	 */
	@TempDir
	Path tmp;

	@Test
	void buildAddCopyExit() throws Exception {
		List<String> cmd = new ArrayList<>();
		// With no display in this JVM, the child is wrapped in xvfb-run; -a picks a free server
		// number so parallel runs do not collide.
		if (GraphicsEnvironment.isHeadless()) cmd.addAll(List.of("xvfb-run", "-a"));
		// Same java executable and classpath, running this class's main with tmp as the only
		// argument, which selects the build, add and copy path rather than sandbox.
		cmd.addAll(List.of(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + tmp,
				"-cp", System.getProperty("java.class.path"), "MaintGuiTest", tmp.toString()));
		Process p = new ProcessBuilder(cmd).directory(tmp.toFile()).redirectErrorStream(true).start();
		// All output is read before waitFor so the child never blocks on a full pipe; stderr is
		// merged so exception traces appear in assertion messages.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		assertTrue(out.contains("duplicate refused") && out.contains("copied"), out);
		assertTrue(new File(tmp.toFile(), "copy.zip").length() > 0, out);
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(new File(tmp.toFile(), "maint.prop"))) { prop.load(in); }
		// maint.prop is written by the child when it exits: the first list entry must end with db1
		// and the window bounds must be stored.
		assertTrue(prop.getProperty("database.1.url", "").endsWith("db1") && prop.getProperty("bounds.width") != null, out);
	}

	/**
	 * Child entry point: a[0] is the temp directory, and a second argument switches to the sandbox
	 * scenario. Handlers run on the AWT event thread while this code runs on main, so each posted
	 * event is followed by polling.
	 */
	public static void main(String[] a) throws Exception {
		Thread t = new Thread(() -> {
			// An interrupt only cuts the wait short; timeout is still printed and the exit with
			// code 3 still happens.
			try { Thread.sleep(90000); } catch (InterruptedException e) { }
			System.out.println("timeout");
			System.exit(3);
		});
		// Daemon, so this thread alone does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		String db1 = new File(a[0], "db1").getPath();
		MaintGui gui = new MaintGui(new String[0]);
		// The sandbox scenario does not show the main window and exits 0 itself, so the build path
		// never runs.
		if (a.length > 1) { sandbox(gui); System.exit(0); }
		gui.show();
		click(gui.build);
		Dialog d = dialog("Build Physical Database");
		type(fields(d).get(0), db1);
		click(button(d, "Start Build"));
		// Finish is searched in every showing window, because the build progress is not shown in
		// the dialog d.
		click(button(null, "Finish"));
		while (d.isVisible()) Thread.sleep(100);
		System.out.println("built " + new File(db1).list().length + " files");
		click(gui.add);
		d = dialog("Add Database to List");
		type(fields(d).get(0), db1);
		click(button(d, "Add"));
		while (d.isVisible() || gui.databaseList.getTotalLines() != 1) Thread.sleep(100);
		click(gui.add);
		d = dialog("Add Database to List");
		type(fields(d).get(0), db1);
		click(button(d, "Add"));
		// The second add of the same path raises the Duplicate Database prompt; answering No keeps
		// one entry, which the printed count shows.
		click(button(dialog("Duplicate Database"), "No"));
		while (d.isVisible()) Thread.sleep(100);
		System.out.println("duplicate refused, " + gui.databaseList.getTotalLines() + " listed");
		click(gui.copy);
		click(gui.copyRight.enter);
		d = dialog("Enter URL for Copy Database");
		type(fields(d).get(0), new File(a[0], "copy.zip").getPath());
		click(button(d, "Enter"));
		while (!gui.copyStart.isEnabled()) Thread.sleep(100);
		click(gui.copyStart);
		// The container of Finish holds the MaintGuiText lines of the result; text joins them with
		// | so they reach the output the parent searches.
		Button finish = button(null, "Finish");
		System.out.println("copied: " + text(finish.getParent()));
		click(finish);
		// Exit is the step that saves the list and the bounds to maint.prop.
		click(gui.exit);
	}

	/** On an empty sandbox list: adds a package and drops it, clicks Selected classes if it is enabled, adds a package again. */
	static void sandbox(MaintGui gui) throws Exception {
		MaintGuiSandboxDialog d = new MaintGuiSandboxDialog(gui, new Vector(), "test");
		// setVisible is posted to the event thread, so this thread keeps running while the dialog
		// is up.
		EventQueue.invokeLater(() -> d.setVisible(true));
		dialog("Database Object Sandbox Settings for test");
		type(d.enterPackage, "java.net");
		click(button(d, "Add Package"));
		click(button(d, "Drop Selected Package"));
		while (d.packages.getTotalLines() != 0) Thread.sleep(100);
		// An empty task run with invokeAndWait lets the events queued before it finish, so the
		// enabled state read next reflects the emptied list.
		EventQueue.invokeAndWait(() -> { });
		boolean selectable = d.selected.isEnabled();
		if (selectable) {
			d.selected.setState(true);
			// setState on an AWT Checkbox fires no listener, so an ItemEvent is posted by hand to
			// reach the dialog's item handling.
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
					new ItemEvent(d.selected, ItemEvent.ITEM_STATE_CHANGED, d.selected.getLabel(), ItemEvent.SELECTED));
		}
		type(d.enterPackage, "java.net");
		click(button(d, "Add Package"));
		while (d.packages.getTotalLines() != 1) Thread.sleep(100);
		EventQueue.invokeAndWait(() -> { });
		System.out.println("emptied: selected " + selectable + ", refilled: all " + d.all.isEnabled());
		click(button(d, "Cancel"));
		while (d.isVisible()) Thread.sleep(100);
	}

	/**
	 * Posts ACTION_PERFORMED straight to the component, with no pointer needed; the handler runs
	 * later on the event thread.
	 */
	static void click(Component c) {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
	}

	/**
	 * The text is set on this thread, then a TextEvent is posted so listeners that react to edits
	 * run.
	 */
	static void type(TextField f, String s) {
		f.setText(s);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new TextEvent(f, TextEvent.TEXT_VALUE_CHANGED));
	}

	/** Waits for a showing dialog with this title. */
	static Dialog dialog(String title) throws InterruptedException {
		// Polls every 100 ms with no limit; only the child's 90-second watchdog ends a wait that
		// never matches.
		while (true) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle())) return (Dialog)w;
			Thread.sleep(100);
		}
	}

	/** Waits for an enabled button with this label in the container, or in any showing window. */
	static Button button(Container in, String label) throws InterruptedException {
		while (true) {
			// With a container given, that same subtree is scanned once for each open window; with
			// null, each window's own tree is scanned.
			for (Window w : Window.getWindows())
				for (Component c : all(in != null ? in : w, new ArrayList<>()))
					if (c instanceof Button && c.isShowing() && c.isEnabled() && label.equals(((Button)c).getLabel())) return (Button)c;
			Thread.sleep(100);
		}
	}

	/**
	 * Fields come back in pre-order component order, so get(0) is the first text field in the
	 * dialog's tree.
	 */
	static List<TextField> fields(Container in) {
		List<TextField> l = new ArrayList<>();
		for (Component c : all(in, new ArrayList<>())) if (c instanceof TextField) l.add((TextField)c);
		return l;
	}

	static String text(Container in) {
		String s = "";
		for (Component c : all(in, new ArrayList<>())) if (c instanceof MaintGuiText) s += ((MaintGuiText)c).text + "|";
		return s;
	}

	/**
	 * Pre-order walk: c is added before its children, into the caller's list, which is returned.
	 */
	static List<Component> all(Component c, List<Component> l) {
		l.add(c);
		if (c instanceof Container) for (Component k : ((Container)c).getComponents()) all(k, l);
		return l;
	}

	/** Emptying the sandbox package list leaves Selected classes disabled (no NPE), and a package added again can go back to All classes. */
	@Test
	void sandboxListEmptiedAndRefilled() throws Exception {
		List<String> cmd = new ArrayList<>();
		// Same launch as buildAddCopyExit but with a second argument, so the child runs sandbox
		// and exits.
		if (GraphicsEnvironment.isHeadless()) cmd.addAll(List.of("xvfb-run", "-a"));
		cmd.addAll(List.of(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + tmp,
				"-cp", System.getProperty("java.class.path"), "MaintGuiTest", tmp.toString(), "sandbox"));
		Process p = new ProcessBuilder(cmd).directory(tmp.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		// This exact line proves Selected classes stayed disabled after emptying and All classes
		// was enabled after refilling.
		assertTrue(out.contains("emptied: selected false, refilled: all true"), out);
		// An exception trace in the merged output fails the test even when the exit code is 0.
		assertFalse(out.contains("Exception"), out);
	}
}
