import java.awt.Button;
import java.awt.GridBagConstraints;

/*
 * Select the database from the list or enter one in text.
 */
class MaintGuiDatabaseSelect
    extends MaintGuiPanel 
{
    protected MaintGuiDatabase db;
    protected Button pick;
    protected Button enter;
    public MaintGui parent;
    public String operation;

    /* Constructor
     */
    public MaintGuiDatabaseSelect (
	MaintGui parent,
	String operation,
	int type)
    {
	this.parent = parent;
	this.operation = operation;

	constraints.anchor = GridBagConstraints.CENTER;
	pick = new Button ("Pick Current from List");
	// The parent frame is the listener for both buttons, so it must tell them apart itself; parent
	// and operation are public so it can read them.
	pick.addActionListener (this.parent);
	add (pick, 0, 0, 1, 1);

	enter = new Button ("Enter URL");
	enter.addActionListener (this.parent);
	add (enter, 1, 0, 1, 1);

	constraints.anchor = GridBagConstraints.WEST;
	db = new MaintGuiDatabase (this.parent.ctl, type);
	add (db, 0, 1, 2, 1);
    }

    public MaintGuiDatabase getDatabase () { return (db);  }
    public void refresh () { db.refresh ();  }
    public void setDatabase (MaintDatabase db) { this.db.setDatabase (db);  }
}
