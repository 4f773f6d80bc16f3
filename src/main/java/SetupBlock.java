/**
 * Combines actions: all true selects the entries that every action selects (AND), all false those
 * that any action selects (OR). include false inverts the result.
 */
public class SetupBlock extends SetupCriteria {
    protected SetupAction[] actions;
    protected boolean include;
    protected boolean all;

    public SetupBlock (SetupAction[] actions, boolean include, boolean all) {
        this.actions = actions;
        this.include = include;
        this.all = all;
    }

    public SetupBlock (SetupAction action, boolean include, boolean all) {
        this (new SetupAction[] {action}, include, all);
    }

    SetupCriteria find (SetupMap map, String name) {
        SetupCriteria found = null;
        for (int i = 0; i < actions.length; i++) {
            SetupCriteria c = actions[i].find (map, name);
            if (all && c == null) {
                found = null;
                break;
            }
            if (found == null) {
                found = c;
                if (!all && c != null) {
                    break;
                }
            }
        }
        return include? found : (found == null? this : null);
    }
}
