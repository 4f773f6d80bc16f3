/*
 * Base for the tool's modal dialogs. It sets up a GridBagLayout with shared constraints and places
 * each dialog 40 pixels right of and 50 below a given point, which defaults to the parent's
 * location. It closes on Escape, or on Enter when the subclass's enterKey returns true.
 */
import COM.RalbeTo.Dbcp.Adm.Win.DialogCloser;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/*
 * Base dialog class.
 */
abstract class MaintGuiDialog
    extends Dialog 
    implements KeyListener
{
    public static final Font BOLD_FONT =
      new Font ("SansSerif", Font.BOLD, 12);
    public static final Font ITALIC_FONT =
      new Font ("SansSerif", Font.ITALIC, 12);
    protected MaintGui parent;
    protected GridBagConstraints constraints;

    /* Constructor
     */
    public MaintGuiDialog (MaintGui parent, String title) {
	this (parent, title, true);
    }

    /* Constructor
     */
    public MaintGuiDialog (MaintGui parent, String title, boolean doClose) {
	this (parent, title, parent.getLocation (), doClose);
    }

    /* Constructor
     */
    public MaintGuiDialog (MaintGui parent, String title, Point loc) {
	this (parent, title, loc, true);
    }

    /* Constructor
     */
    public MaintGuiDialog (
	MaintGui parent,
	String title,
	Point loc,
	boolean doClose)
    {
	// The true argument makes every dialog modal, and doClose installs a DialogCloser window
	// listener.
	super (parent, title, true);
	if (doClose)
	    addWindowListener (new DialogCloser (this));
	addKeyListener (this);
	this.parent = parent;
	setLayout (new GridBagLayout ());
	constraints = new GridBagConstraints ();
	// These defaults persist across add calls: 5-pixel insets, equal weights, west anchor and no
	// fill. add overwrites only the grid fields, so an anchor or fill a subclass sets stays in
	// force for all later components until it is changed.
	constraints.insets.right = constraints.insets.left = 5;
	constraints.insets.top = constraints.insets.bottom = 5;
	constraints.weightx = 100.0;
	constraints.weighty = 100.0;
	constraints.anchor = GridBagConstraints.WEST;
	constraints.fill = GridBagConstraints.NONE;
	setLocation (loc.x+40, loc.y+50);
    }

    /* Add a component.
     */
    protected void add (Component c, int x, int y, int xBlocks, int yBlocks) {
	constraints.gridx = x;
	constraints.gridy = y;
	constraints.gridwidth = xBlocks;
	constraints.gridheight = yBlocks;
	add (c, constraints);
    }

    /* Do action for enter key from object. Return if dialog should be closed.
     * Return true if it should be closed.
     */
    protected abstract boolean enterKey (Object obj);

    /* Handle ENTER and ESCAPE key events. 
     */
    public void keyPressed (KeyEvent e) { }
    public void keyReleased (KeyEvent e) {
	int code = e.getKeyCode ();
	// The dialog listens on itself, and subclasses also register it on their fields and buttons so
	// keys pressed there reach this handler.
	if (code == KeyEvent.VK_ESCAPE)
	    setVisible (false);
	else if (code == KeyEvent.VK_ENTER  &&  enterKey (e.getSource ()))
	    setVisible (false);
    }
    public void keyTyped (KeyEvent e) { }
}
