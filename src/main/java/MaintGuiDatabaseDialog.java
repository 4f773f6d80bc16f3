import java.awt.GridBagConstraints;

/*
 * Base dialog class for displaying information about a database.
 */
abstract class MaintGuiDatabaseDialog
    extends MaintGuiDialog
{
    /**
     * Field initializers run after the superclass constructor has set parent, so parent.ctl is
     * available here.
     */
    MaintGuiDatabase db = new MaintGuiDatabase (parent.ctl, 1);

    /* Constructor
     */
    public MaintGuiDatabaseDialog (
	MaintGui parent,
	MaintDatabase db,
	String title,
	int w)
    {
	super (parent, title);
	this.db.setDatabase (db);
        constraints.anchor = GridBagConstraints.CENTER;
	// The panel spans w columns, so subclasses lay out their rows beneath it across the same w
	// columns.
	add (this.db, 0, 0, w, 1);
    }
}
