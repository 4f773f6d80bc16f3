/**
 * A unit made of units; its files are theirs. multiple lets several of them be chosen at once.
 */
public class SetupGroup extends SetupUnit {
    protected SetupUnit[] units;
    protected boolean multiple;

    public SetupGroup (SetupUnit[] units, String name, String title, String[] description,
        boolean mandatory, boolean multiple, int action) {
        super (criteria (units), name, title, description, mandatory, action);
        this.units = units;
        this.multiple = multiple;
    }

    static SetupAction criteria (SetupUnit[] units) {
        SetupAction[] actions = new SetupAction[units.length];
        for (int i = 0; i < units.length; i++) {
            actions[i] = units[i].getCriteria ();
        }
        return new SetupBlock (actions, true, false);
    }

    public boolean isGroup () {
        return true;
    }

    public SetupUnit[] getUnits () {
        return units;
    }

    public boolean getMultiple () {
        return multiple;
    }
}
