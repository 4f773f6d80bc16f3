/**
 * An installable unit: the criteria of its files, its texts, its state. The action is 1 install,
 * 2 replace or 3 uninstall; exists is 0 not, 1 partially or 2 fully installed; the size is in KB.
 * A unit is selected by default when it is mandatory.
 */
public class SetupUnit {
    /**
     * Given by the caller and handed back unchanged by getCriteria; nothing in this class reads
     * it.
     */
    protected SetupAction criteria;
    protected String name;
    protected String title;
    /**
     * The array itself is stored and returned by getDescription, not a copy, so later changes to
     * it show here.
     */
    protected String[] description;
    protected boolean mandatory;
    /**
     * Starts equal to mandatory in the shorter constructors; setSelected can still clear it for a
     * mandatory unit, as no check is made.
     */
    protected boolean selected;
    protected int action;
    /**
     * Zero (not installed) until setExists is called.
     */
    protected int exists;
    /**
     * Zero until setSize is called.
     */
    protected long size;

    public SetupUnit (SetupAction criteria, String name, String title, String[] description,
        boolean mandatory) {
        // The action defaults to install (1) and the selection to the mandatory flag.
        this (criteria, name, title, description, mandatory, 1, mandatory);
    }

    public SetupUnit (SetupAction criteria, String name, String title, String[] description,
        boolean mandatory, int action) {
        // Keeps the given action but still selects the unit only when it is mandatory.
        this (criteria, name, title, description, mandatory, action, mandatory);
    }

    public SetupUnit (SetupAction criteria, String name, String title, String[] description,
        boolean mandatory, int action, boolean selected) {
        this.criteria = criteria;
        this.name = name;
        this.title = title;
        this.description = description;
        this.mandatory = mandatory;
        this.action = action;
        this.selected = selected;
    }

    public SetupAction getCriteria () {
        return criteria;
    }

    public String getName () {
        return name;
    }

    public String getTitle () {
        return title;
    }

    public String[] getDescription () {
        return description;
    }

    public boolean getMandatory () {
        return mandatory;
    }

    public boolean getSelected () {
        return selected;
    }

    public void setSelected (boolean selected) {
        this.selected = selected;
    }

    public long getSize () {
        return size;
    }

    public void setSize (long size) {
        this.size = size;
    }

    /**
     * A plain unit is never a group.
     */
    public boolean isGroup () {
        return false;
    }

    public int getAction () {
        return action;
    }

    /**
     * The value is not checked against the 1 to 3 range.
     */
    public void setAction (int action) {
        this.action = action;
    }

    public int getExists () {
        return exists;
    }

    public void setExists (int exists) {
        this.exists = exists;
    }
}
