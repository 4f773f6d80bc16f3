import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The root of a sub-system: its units, the targets always installed, the extracts, the maps of
 * the bundle by name, the paths, the URL of its server, the criteria of its scripts (made
 * executable on platform 1, Unix; 2 is Windows) and the parameter table that the filters read.
 */
public class SetupSystem extends SetupModule {
    protected SetupAction[] targets;
    protected SetupExtract extract;
    protected Hashtable maps;
    protected SetupPath[] paths;
    protected String url;
    protected SetupCriteria[] shells;
    protected int platform;
    protected Hashtable parms = new Hashtable ();
    protected SetupParameter[] parameters = new SetupParameter[0];

    public SetupSystem (SetupUnit[] units, String name, String title, String[] text,
        SetupUnit[] full, SetupAction[] targets, boolean multiple, SetupExtract extract,
        Hashtable maps, SetupPath[] paths, String url, SetupCriteria shell, int platform) {
        this (units, name, title, text, full, targets, multiple, extract, maps, paths, url,
            new SetupCriteria[] {shell}, platform);
    }

    public SetupSystem (SetupUnit[] units, String name, String title, String[] text,
        SetupUnit[] full, SetupAction[] targets, boolean multiple, SetupExtract extract,
        Hashtable maps, SetupPath[] paths, String url, SetupCriteria[] shells, int platform) {
        super (units, name, title, text, full, multiple);
        this.targets = targets;
        this.extract = extract;
        this.maps = maps;
        this.paths = paths;
        this.url = url;
        this.shells = shells;
        this.platform = platform;
    }

    /**
     * Binds the tree to this system's maps, puts the paths into the parameters and finds which
     * units are installed in the install folder: the files of the home maps, which other
     * sub-systems and installs share, do not count. False when the bundle holds none of the maps.
     */
    public boolean open (SetupTree tree) throws IOException {
        if (!tree.open (this)) {
            return false;
        }
        for (int i = 0; i < paths.length; i++) {
            parms.put (paths[i].getKey (), paths[i].getPath ().getAbsolutePath ());
        }
        Vector homes = new Vector ();
        for (Enumeration e = maps.elements (); e.hasMoreElements (); ) {
            SetupMap map = (SetupMap) e.nextElement ();
            if (map.getEnabled () && map.getPath ().getKind () != 1) {
                map.setEnabled (false);
                homes.addElement (map);
            }
        }
        measure (tree, units, false);
        measure (tree, full, false);
        for (int i = 0; i < homes.size (); i++) {
            ((SetupMap) homes.elementAt (i)).setEnabled (true);
        }
        return true;
    }

    /**
     * Sizes every unit (KB) and returns the size of the selected ones.
     */
    public long getRequired (SetupTree tree) {
        measure (tree, units, true);
        measure (tree, full, true);
        SetupStream stream = new SetupStream (getCriteria (units, Integer.MAX_VALUE, false), null);
        tree.execute (stream, false);
        return (stream.size + 1023) / 1024;
    }

    void measure (SetupTree tree, SetupUnit[] units, boolean size) {
        for (int i = 0; i < units.length; i++) {
            if (size) {
                SetupStream stream = new SetupStream (units[i].getCriteria (), null);
                tree.execute (stream, false);
                units[i].setSize ((stream.size + 1023) / 1024);
            }
            else {
                SetupDelete test = new SetupDelete (units[i].getCriteria (), false, false, null, false);
                int n = tree.execute (test, false);
                units[i].setExists (test.count == 0? 0 : test.count < n? 1 : 2);
            }
            if (units[i].isGroup ()) {
                measure (tree, ((SetupGroup) units[i]).getUnits (), size);
            }
        }
    }

    /**
     * The criteria of the units, down to levels of groups: all of them, or only the selected.
     */
    public SetupCriteria getCriteria (SetupUnit[] units, int levels, boolean all) {
        Vector actions = new Vector ();
        collect (units, levels, all, actions);
        SetupAction[] a = new SetupAction[actions.size ()];
        actions.copyInto (a);
        return new SetupBlock (a, true, false);
    }

    /**
     * The criteria of the units, of the selected ones only or of all; deep takes a group's units
     * one by one.
     */
    public SetupCriteria getCriteria (SetupUnit[] units, boolean selected, boolean deep) {
        return getCriteria (units, deep? Integer.MAX_VALUE : 1, !selected);
    }

    void collect (SetupUnit[] units, int levels, boolean all, Vector actions) {
        for (int i = 0; i < units.length; i++) {
            if (all || units[i].getSelected ()) {
                if (units[i].isGroup () && levels > 1) {
                    collect (((SetupGroup) units[i]).getUnits (), levels - 1, all, actions);
                }
                else {
                    actions.addElement (units[i].getCriteria ());
                }
            }
        }
    }

    public void extract (SetupTree tree, SetupAction environ) throws IOException {
        if (extract != null) {
            extract.extract (tree, environ);
        }
    }

    /**
     * One block of every target (the fixed ones and the extracted pages), so that a caller's AND
     * over the returned array keeps each of them.
     */
    public SetupAction[] getTargets () {
        SetupAction target = extract == null? null : extract.getTarget ();
        SetupAction[] all = new SetupAction[targets.length + (target == null? 0 : 1)];
        System.arraycopy (targets, 0, all, 0, targets.length);
        if (target != null) {
            all[targets.length] = target;
        }
        return new SetupAction[] {new SetupBlock (all, true, false)};
    }

    public Hashtable getParms () {
        return parms;
    }

    public SetupParameter[] getParameters () {
        return parameters;
    }

    public void setParameters (SetupParameter[] parameters) {
        this.parameters = parameters;
    }

    public String getUrl () {
        return url;
    }

    SetupMap getMap (String name) {
        return (SetupMap) maps.get (name);
    }

    Enumeration getMaps () {
        return maps.keys ();
    }

    boolean isScript (SetupMap map, String name) {
        for (int i = 0; platform == 1 && i < shells.length; i++) {
            if (shells[i].find (map, name) != null) {
                return true;
            }
        }
        return false;
    }
}
