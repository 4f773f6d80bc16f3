import java.awt.Button;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * This dialog displays information about the database to be dropped and asks for confirmation.
 */
class MaintGuiDropDialog
    extends MaintGuiDatabaseDialog
    implements ActionListener
{
    protected Button drop;

    /* Constructor
     */
    public MaintGuiDropDialog (MaintGui parent, MaintDatabase db) {
	super (parent, db, "Drop Database from List", 2);

	int n = 1;
	Component c;
	c = new Label ("Drop Selected Database from List?");
	c.setBackground (SystemColor.control);
	constraints.anchor = GridBagConstraints.CENTER;
	add (c, 0, n++, 2, 1);

	drop = new Button ("Drop");
	drop.addActionListener (this);
	drop.addKeyListener (this);
	add (drop, 0, n, 1, 1);
	Button cancel = new Button ("Cancel");
	cancel.addActionListener (this);
	cancel.addKeyListener (this);
	add (cancel, 1, n++, 1, 1);

	setSize (400, 320);
    }

    /* See which button was pressed and take an appropriate action.
     */
    public void actionPerformed (ActionEvent e) {
	Object obj = e.getSource ();
	// Any source other than the Drop button just closes the dialog. Drop closes it after the drop,
	// because enterKey always returns true.
	if (obj != drop  ||  enterKey (obj)) {
	    setVisible (false);
	}
    }

    /* Perform the drop.
     */
    protected boolean enterKey (Object obj) {
	MaintDatabase db0 = db.getDatabase ();
	// The database is dropped before the list is searched, so it is dropped even when it is not
	// listed.
	parent.ctl.drop (db0);
	int i = parent.databaseList.findObject (db0);
	// A negative index means the database is not in the list, so nothing is removed.
	if (i >= 0)
	    parent.databaseList.removeLine (i);
	return (true);
    }
}
