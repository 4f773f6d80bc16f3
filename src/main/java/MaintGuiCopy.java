/*
 * Shows a progress window for copying one database to another in either direction, and hands the
 * work to parent.ctl.copy, passing this object to receive progress events. The to flag sets the
 * layout: when true the source heads the window and the target follows a "To" label, and when
 * false the target heads it and the source follows "From". progress rewrites the message line for
 * each event, and once stop() is true it returns false for any event other than MAIN_START.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.Point;
import java.awt.SystemColor;

/*
 * Copy (backup or restore) a database or a catalog.
 */
class MaintGuiCopy
    extends MaintGuiProgress 
{
    protected String type;
    protected MaintDatabase sourceDb;
    protected MaintDatabase targetDb;
    protected int modifier;
    protected boolean to;
    protected boolean online;

    /* Constructor
     */
    public MaintGuiCopy (
	MaintGui parent,
	MaintDatabase sourceDb,
	MaintDatabase targetDb,
	int modifier,
	boolean to,
	boolean override,
	boolean online)
    {
	// modifierLabel is static because it is called while building the super constructor's
	// arguments, before any field is set.
	super (parent, "Copy " + modifierLabel (parent, modifier, to),
	  "Copy", override);

	this.sourceDb = sourceDb;
	this.targetDb = targetDb;
	this.modifier = modifier;
	this.to = to;
	this.online = online;

	type = parent.modifierName (this.modifier);

	Component c; 

	c = new Label ("Copying");
	c.setFont (BOLD_FONT);
	c.setBackground (SystemColor.control);
	add (c, 0, 0, 1, 1);
	add (new MaintGuiText (
	  (this.to ? this.sourceDb : this.targetDb).getURL (), 255), 1, 0, 2, 1);

	c = new Label ((this.to ? "To " : "From ")+type);
	c.setFont (BOLD_FONT);
	c.setBackground (SystemColor.control);
	add (c, 0, 1, 1, 1);
	add (new MaintGuiText (
	  (this.to ? this.targetDb : this.sourceDb).getURL (), 255), 1, 1, 2, 1);

	msg = new MaintGuiText ("", 400);
	constraints.anchor = GridBagConstraints.CENTER;
	add (msg, 0, 2, 3, 1);

	stopButton = new Button ("Stop Copy");
	stopButton.addActionListener (this);
	constraints.anchor = GridBagConstraints.WEST;
	add (stopButton, 1, 3, 1, 1);

	finishButton = new Button ("Finish");
	finishButton.addActionListener (this);
	constraints.anchor = GridBagConstraints.WEST;
	finishButton.setEnabled (false);
	add (finishButton, 2, 3, 1, 1);

	setSize (450, 200);
	Point parentLoc = parent.getLocation ();
	setLocation (parentLoc.x+150, parentLoc.y+150);
    }

    /* Execute the copy command based on modifier and to.
     */
    protected void exec () {
	parent.ctl.copy (sourceDb, targetDb, modifier, to, override, this, online);
    }

    /* Return local name of modifier.
     */
    protected static String modifierLabel (
	MaintGui parent, int modifier, boolean to)
    {
	String s = parent.modifierName (modifier);
	// Only a "Backup" copy in the from direction is relabelled, so its title reads "Copy Restore";
	// every other name is used as returned.
	return (!to && s.equals ("Backup") ? "Restore" : s);
    }

    /* Indicate the progress of the copy operation.
     */
    public boolean progress (
	int which, String msg0, int n, long i, long j, boolean isCopy)
    {
	if (which != MAIN_START  &&  stop ())
	    return (false);

	switch (which) {
	    case MAIN_START: // copying
		msg.setText ("Copying"
		  +(msg0 != null ? " "+msg0 : "")+"...");
		break;
	    case MAIN_STOP: // done
		// i is a running byte count here and for ITEM_START, where msg0 names the current item;
		// for RESTORE_GEN it is the generation number.
		msg.setText (i+" bytes copied. Done.");
		break;
	    case ITEM_START: // next file
		msg.setText (i+" bytes copied. Copying... "+msg0);
		break;
	    case RESTORE_GEN: // restoring a generation
		msg.setText ("  Restoring generation "+i);
		break;
	}
	return (true);
    }
}
