/**
 * Selects the entries of one map by name: type 1 all, 2 name starts with the pattern, 3 name ends
 * with it, 4 name equals it. Negated criteria select the other entries of the same map. An entry
 * whose criteria has replace false is not written over when it exists (a database, a user's
 * property file).
 */
public class SetupCriteria extends SetupAction {
    protected SetupMap map;
    protected int type;
    protected String pattern;
    protected boolean negate;
    protected boolean replace = true;

    protected SetupCriteria () {
    }

    public SetupCriteria (SetupMap map, int type, String pattern, boolean negate) {
        this (map, type, pattern, negate, true);
    }

    public SetupCriteria (SetupMap map, int type, String pattern, boolean negate, boolean replace) {
        this.map = map;
        this.type = type;
        this.pattern = pattern;
        this.negate = negate;
        this.replace = replace;
    }

    SetupCriteria find (SetupMap map, String name) {
        if (map != this.map || !map.getEnabled ()) {
            return null;
        }
        boolean match = type == 1 || (type == 2 && name.startsWith (pattern)) ||
            (type == 3 && name.endsWith (pattern)) || (type == 4 && name.equals (pattern));
        return match != negate? this : null;
    }

    public boolean getReplace () {
        return replace;
    }
}
