/**
 * A selection of bundle entries: SetupCriteria picks the entries of one map, SetupBlock combines
 * actions.
 */
public abstract class SetupAction {
    /**
     * Returns the criteria that selects the entry name of the map, or null when it is not selected.
     */
    abstract SetupCriteria find (SetupMap map, String name);
}
