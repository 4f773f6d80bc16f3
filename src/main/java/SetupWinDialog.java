/*
 * Builds the dialog's rows in one GridBagLayout column, the text and then a centered Ok button,
 * packed and centered over the parent. showDialog runs it for a single message: the dialog is
 * modal, so setVisible blocks until it is hidden, and only then is it disposed.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal dialog of the setup window on a GridBagLayout. Given text, it shows it (as labels, or
 * in a text area when area is set) above an Ok button. Enter on a button presses it, Escape and
 * closing hide the dialog.
 */
public class SetupWinDialog extends Dialog implements ActionListener, KeyListener {
    protected Frame parent;
    protected GridBagConstraints constraints = new GridBagConstraints ();
    protected Button ok;

    public SetupWinDialog (Frame parent, String title, String[] text, int inset, boolean area,
        boolean resizable) {
        super (parent, title, true);
        this.parent = parent;
        setLayout (new GridBagLayout ());
        setBackground (SystemColor.control);
        setResizable (resizable);
        // One inset value serves all four sides of every cell.
        constraints.insets = new Insets (inset, inset, inset, inset);
        addWindowListener (new WindowAdapter () {
            public void windowClosing (WindowEvent e) {
                setVisible (false);
            }
        });
        // With null text, nothing is added, packed or placed, and sizing the dialog is left to the
        // subclass.
        if (text != null) {
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.WEST;
            if (area) {
                StringBuffer b = new StringBuffer ();
                for (int i = 0; i < text.length; i++) {
                    b.append (text[i]).append ('\n');
                }
                // The area has one row more than there are lines, at most 20: 5 lines give 6 rows,
                // while 50 lines give 20 rows and scroll.
                TextArea t = new TextArea (b.toString (), Math.min (text.length + 1, 20), 64,
                    TextArea.SCROLLBARS_VERTICAL_ONLY);
                t.setEditable (false);
                add (t, constraints);
            }
            else {
                for (int i = 0; i < text.length; i++, constraints.gridy++) {
                    add (new Label (text[i]), constraints);
                }
            }
            // The Ok button takes the row after the last label, or the row after the area.
            constraints.gridy++;
            constraints.anchor = GridBagConstraints.CENTER;
            ok = new Button ("Ok");
            ok.addActionListener (this);
            // The key listener sits on Ok only, so Enter and Escape act while Ok has focus.
            ok.addKeyListener (this);
            add (ok, constraints);
            pack ();
            setLocationRelativeTo (parent);
        }
    }

    public void actionPerformed (ActionEvent e) {
        if (e.getSource () == ok) {
            setVisible (false);
        }
    }

    public void keyPressed (KeyEvent e) {
        if (e.getKeyCode () == KeyEvent.VK_ENTER && e.getSource () instanceof Button) {
            // Enter is turned into an action event that carries the button's label, so it takes
            // the same path as a click.
            actionPerformed (new ActionEvent (e.getSource (), ActionEvent.ACTION_PERFORMED,
                ((Button) e.getSource ()).getLabel ()));
        }
        else if (e.getKeyCode () == KeyEvent.VK_ESCAPE) {
            setVisible (false);
        }
    }

    // keys act when pressed
    public void keyReleased (KeyEvent e) {
    }

    public void keyTyped (KeyEvent e) {
    }

    public static void showDialog (Frame parent, String title, String message) {
        Dialog dialog = new SetupWinDialog (parent, title, new String[] {message}, 4, false, false);
        dialog.setVisible (true);
        // Frees the dialog's resources once the modal call has returned.
        dialog.dispose ();
    }
}
