/**
 * A group whose units are offered for install, while full lists every unit it is made of (the
 * components behind a choice of configurations).
 */
public class SetupModule extends SetupGroup {
    protected SetupUnit[] full;

    public SetupModule (SetupUnit[] units, String name, String title, String[] description,
        SetupUnit[] full, boolean multiple) {
        super (units, name, title, description, false, multiple, 1);
        this.full = full;
    }

    public SetupUnit[] getFull () {
        return full;
    }
}
