/*
 * Shows the lines read-only in a resizable, scrolling text area above an Ok button, blocks until
 * the viewer is hidden, then disposes it.
 */
import java.awt.Dialog;
import java.awt.Frame;

/**
 * A modal viewer of lines of text.
 */
public class SetupWinTextDialog extends SetupWinDialog {

    public SetupWinTextDialog (Frame parent, String title, String[] lines) {
        super (parent, title, lines, 4, true, true);
    }

    public static void showDialog (SetupWin parent, String title, String[] lines) {
        Dialog dialog = new SetupWinTextDialog (parent, title, lines);
        dialog.setVisible (true);
        dialog.dispose ();
    }
}
