package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.Vector;

/**
 * A scrolling list of lines under a title, without a heading.
 */
public class ScrollComponent extends ListComponent {

	/**
	 * @param line the line highlighted at the start
	 */
	public ScrollComponent(Vector lines, String title, int line) {
		super(lines, title, null);
		highlight = line;
	}

	/**
	 * Adds a line and shows it.
	 */
	public void appendLine(Object o) {
		super.appendLine(o);
		select(textVector.size() - 1);
	}
}
