/*
 * Shows a progress window for building a physical database in a chosen directory, and hands the
 * build itself to parent.ctl.build, passing this object as the receiver of progress events. The
 * constructor lays out the path, a message line and Stop/Finish buttons, and progress rewrites the
 * message line for each event.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.Point;
import java.awt.SystemColor;
import java.io.File;

/*
 * Create a physical database, Thread.
 */
class MaintGuiBuild
    extends MaintGuiProgress 
{
    /**
     * Directory the build targets, which is also shown in the window's first row.
     */
    protected File path;
    protected MaintDatabase db;
    protected String catalogs[];
    protected String options;

    /* Constructor
     */
    public MaintGuiBuild (
	MaintGui parent,
	File dir,
	String catalogs[],
	String options,
	boolean override,
	MaintDatabase db)
    {
	super (parent, "Build Physical Database", "Build", override);

	path = dir;
	this.catalogs = catalogs;
	this.db = db;
	this.options = options;

	Component c;

	c = new Label ("Building");
	c.setFont (BOLD_FONT);
	c.setBackground (SystemColor.control);
	add (c, 0, 0, 1, 1);
	add (new MaintGuiText (path.toString(), 255), 1, 0, 2, 1);

	msg = new MaintGuiText ("", 400);
	constraints.anchor = GridBagConstraints.CENTER;
	add (msg, 0, 1, 3, 1);

	stopButton = new Button ("Stop Build");
	stopButton.addActionListener (this);
	constraints.anchor = GridBagConstraints.WEST;
	add (stopButton, 1, 2, 1, 1);

	finishButton = new Button ("Finish");
	finishButton.addActionListener (this);
	constraints.anchor = GridBagConstraints.WEST;
	finishButton.setEnabled (false);
	add (finishButton, 2, 2, 1, 1);

	setSize (450, 200);
	Point parentLoc = parent.getLocation ();
	setLocation (parentLoc.x+150, parentLoc.y+150);
    }

    /* Execute the build command
     */
    protected void exec () {
	// The catalogs, options string and override flag come unchanged from the dialog that created
	// this window, and this object is passed as the progress callback.
	parent.ctl.build (path, db, catalogs, options, override, this);
    }

    /* Indicate progress
     */
    public boolean progress (
	int which, String file, int n, long i, long j, boolean isCopy)
    {
	// MAIN_START is exempt, so the opening message is always shown; once stop() reports true, any
	// other event returns false without touching the text.
	if (which != MAIN_START  &&  stop ())
	    return (false);

	switch (which) {
	    case MAIN_START: // building
		msg.setText ("Building"
		  + (file != null ? " "+file : "") + "...");
		break;
	    // Besides updating the text, a finished build is written to the control log.
	    case MAIN_STOP: // built
		msg.setText ("Physical Database Built"
		  + (file != null ? " @ "+file : "") + ".");
		parent.ctl.log ("Physical Database Built", true);
		break;
	    case ITEM_START: // adding a catalog
		msg.setText ("Adding Catalog "
		  + (file != null ? " "+file : "") + "...");
		break;
	}
	return (true);
    }
}
