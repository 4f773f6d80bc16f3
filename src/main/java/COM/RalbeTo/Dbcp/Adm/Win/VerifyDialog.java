package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

/**
 * Modal message box. A question has Yes and No, any other message Ok; the result is true only for
 * Yes or Ok, so closing the window counts as No.
 */
public class VerifyDialog extends Dialog implements ActionListener {
	protected Button yes;
	protected boolean result = false;

	public VerifyDialog(Frame frame, Point loc, String title, String msg, boolean question) {
		super(frame, title, true);
		addWindowListener(new DialogCloser(this));
		setLayout(new BorderLayout(5, 5));
		// Each line of the message gets its own label.
		Panel text = new Panel(new GridLayout(0, 1));
		StringTokenizer st = new StringTokenizer(msg == null ? "" : msg, "\n");
		while (st.hasMoreTokens())
			text.add(new Label("  " + st.nextToken() + "  ", Label.CENTER));
		add(text, BorderLayout.CENTER);
		Panel buttons = new Panel();
		yes = new Button(question ? "Yes" : "Ok");
		yes.addActionListener(this);
		buttons.add(yes);
		if (question) {
			Button no = new Button("No");
			no.addActionListener(this);
			buttons.add(no);
		}
		add(buttons, BorderLayout.SOUTH);
		pack();
		setSize(Math.max(getSize().width, 250), getSize().height + 10);
		setLocation(loc.x + 40, loc.y + 50);
	}

	public void actionPerformed(ActionEvent e) {
		result = (e.getSource() == yes);
		setVisible(false);
	}

	public static boolean showDialog(Frame frame, String title, String msg, boolean question) {
		return showDialog(frame, (frame != null) ? frame.getLocation() : new Point(), title, msg, question);
	}

	public static boolean showDialog(Frame frame, Point loc, String title, String msg, boolean question) {
		VerifyDialog d = new VerifyDialog(frame, loc, title, msg, question);
		d.show();
		d.dispose();
		return d.result;
	}
}
