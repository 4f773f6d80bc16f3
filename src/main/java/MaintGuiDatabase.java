/*
 * Displays a database's number, name, URL, id, generation, mode, and either its timestamp or the
 * holder of its lock, in a bordered grid panel. The constructor lays out one row per item with n
 * as the row counter. setDatabase fills every field from the given database, and refresh rereads
 * the stored database before showing it again.
 */
import COM.RalbeTo.Dbcp.Adm.Win.Border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Label;
import java.util.Date;

/*
 * A Panel that displays informational data about a Database.
 */
class MaintGuiDatabase
    extends MaintGuiPanel 
{
    protected Border border;
    protected Label number;
    protected Label name;
    protected MaintGuiText url;
    protected MaintGuiText id;
    protected MaintGuiText gen;
    protected MaintGuiText mode;
    protected MaintGuiText status;
    protected Label statusLabel;
    MaintCtl ctl;
    MaintDatabase db = null;

    /* Constructor
     */
    public MaintGuiDatabase (MaintCtl ctl, int type) {
	this.ctl = ctl;
	border = new Border (this, new Insets (0, 0, 0, 0), type);

	Font f = new Font ("SansSerif", Font.BOLD, 12);
	Component c;
	int n = 0;

	// Number & name
	number = new Label ();
	add (number, 0, n, 2, 1);
	name = new Label ();
	// Only the name label stretches horizontally, and fill is reset right after so later rows keep
	// their natural width.
	constraints.fill = GridBagConstraints.HORIZONTAL;
	add (name, 2, n++, 2, 1);
	constraints.fill = GridBagConstraints.NONE;

	// URL
	c = new Label ("URL:");
	c.setFont (f);
	add (c, 0, n, 1, 1);
	url = new MaintGuiText ("", 255);
	add (url, 1, n++, 3, 1);

	// Id
	c = new Label ("Id:");
	c.setFont (f);
	add (c, 0, n, 1, 1);
	id = new MaintGuiText ("", 125);
	add (id, 1, n++, 3, 1);

	// Generation
	c = new Label ("Gen:");
	c.setFont (f);
	add (c, 0, n, 1, 1);
	gen = new MaintGuiText ("", 125);
	add (gen, 1, n++, 3, 1);

	// Mode
	c = new Label ("Mode:");
	c.setFont (f);
	add (c, 0, n, 1, 1);
	mode = new MaintGuiText ("", 255);
	add (mode, 1, n++, 3, 1);

	// Timestamp or Locked
	statusLabel = new Label ("Timestamp:");
	statusLabel.setFont (f);
	add (statusLabel, 0, n, 1, 1);
	status = new MaintGuiText ("", 255);
	add (status, 1, n++, 3, 1);
    }

    /* Return database that is being displayed.
     */
    public MaintDatabase getDatabase () { return (db);  }

    /* Draw border
     */
    public void paint (Graphics g) {
	super.paint (g);
	Insets insets = border.getInsets ();
	Dimension r = getSize ();
	g.setColor (Color.black);
	border.paint (g, r);
    }

    /* Refresh.
     */
    public void refresh () {
	if (db != null) {
	    db.read ();
	    setDatabase (db);
	}
    }

    /* Set database to display.
     */
    public void setDatabase (MaintDatabase db0) {
	db = db0;
	boolean valid = (db != null  &&  db.isValid ());
	// Number and id are shown only when positive: number 7 reads "#7", while 0 leaves the label
	// blank.
	number.setText (valid  &&  db.getNumber () > 0
	  ? "#"+db.getNumber () : "");
	// The label was laid out empty; let it grow in place.
	number.setSize (number.getPreferredSize ());
	name.setText (valid ? db.getName () : "");
	// URL and mode need only a non-null database, while the other fields also need isValid, so an
	// invalid database still shows its location and state.
	url.setText (db != null ? ctl.formatURL (db.getURL (), 42) : "");
	id.setText (valid  &&  db.getId () > 0 ? String.valueOf (db.getId ()) : "");
	gen.setText (valid ? String.valueOf (db.getGen ()) : "");
	mode.setText (db != null ? db.getStateString () : "");

	if (valid) {
	    // An empty lock string means unlocked, so the label reads Timestamp and the value is the
	    // stored milliseconds formatted by ctl.format; otherwise the label switches to Locked By.
	    if (db.getLocked ().equals ("")) {
		statusLabel.setText ("Timestamp:");
		status.setText (ctl.format (new Date (db.getTimestamp ())));
	    }
	    else {
		statusLabel.setText ("Locked By:");
		status.setText (db.getLocked ());
	    }
	} else {
	    // The label is reset too, because a previous database may have left it as Locked By.
	    statusLabel.setText ("Timestamp:");
	    status.setText ("");
	}
    }
}
