import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

/*
 * Panel laid out by GridBagLayout through one shared set of constraints.
 */
class MaintGuiPanel
    extends Panel 
{
    protected GridBagConstraints constraints;

    /* Constructor
     */
    public MaintGuiPanel () {
	setLayout (new GridBagLayout ());
	constraints = new GridBagConstraints ();
	constraints.insets.right = constraints.insets.left = 4;
	constraints.insets.top = constraints.insets.bottom = 4;
	constraints.weightx = 100.0;
	constraints.weighty = 100.0;
	constraints.anchor = GridBagConstraints.WEST;
	constraints.fill = GridBagConstraints.NONE;
    }

    /* Add a component; anchor and fill carry over from the previous add.
     */
    protected void add (Component c, int x, int y, int xBlocks, int yBlocks) {
	constraints.gridx = x;
	constraints.gridy = y;
	constraints.gridwidth = xBlocks;
	constraints.gridheight = yBlocks;
	add (c, constraints);
    }
}
