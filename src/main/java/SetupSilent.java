import java.io.File;
import java.io.IOException;

/**
* This object silently intstalls or removes defined components.
*/
public class SetupSilent implements SetupProgress, SetupCtl {
    /**
     * Unit selection levels for the level parameter. MIN selects the "minimal" unit where the
     * list starts with "standard", and otherwise no optional units. MED selects every optional
     * unit except "direct", and MAX selects them all.
     */
    static final public int MIN = 1;
    static final public int MED = 2;
    static final public int MAX = 3;
    
    /**
     * Bits for the method mask. CLIENT_SERVER is SERVER | CLIENT, and ADM is the separate bit 4.
     */
    static final public int SERVER = 1;
    static final public int CLIENT = 2;
    static final public int CLIENT_SERVER = 3;
    static final public int ADM = 4;
    
    static final int SERIAL_RETRIES = 3;
    
    boolean install;
    
    /**
     * Static, so it is shared by every SetupSilent instance; trace() prints only while this is
     * true.
     */
    protected static boolean trace = false;

    // 
    // install or uninstall the single configuration
    //
    
    protected static String execute (File invoked, 
                                     SetupSilent silent, 
                                     SetupTree tree, 
                                     SetupConfiguration configuration, 
                                     int level,
	                                 boolean install) { // true/false => install/uninstall
                                 
        SetupSystem system;
        String fail = null;
                                     
        silent.trace("     "+ (install?"install":"uninstall") + ": " + configuration.getSystem().getTitle());
                                     
        system = configuration.getSystem ();
        SetupPath installPath = configuration.getInstallPath ();

        String prefix = configuration.getPrefix ();
        
        // The prefix "local" installs straight into invoked. Any other prefix adds a subdirectory,
        // e.g. invoked "C:\Program Files" with prefix "server" gives "C:\Program Files\server".
        if (!prefix.equals ("local")) {
            invoked = new File (invoked, prefix);
        }
        
        // The install path must be set before the sub-system is opened and sized below.
        installPath.setPath (invoked);
        
        // select the sub-system for install/remove
            
        system.setSelected(true);
        
        try {
        	// Both failures return a message before any sizing or extraction, so nothing has been
        	// written yet.
        	if (!system.open (tree)) {
            	return "unable to access sub-system -- " + prefix;
        	}
    	}
    	catch (IOException ioe) {
    	    return "unable to open zip/jar file -- " + ioe;
    	}
        
        // if the home path is disabled during processing, then calculate the required
        //  sizes without it, and then re-enable
        
        boolean skip = false;
        // The home map is disabled only while getRequired runs, and re-enabled only if it was
        // enabled on entry. Moving getRequired outside this pair would count the home path in the
        // sizes.
        SetupMap homeMap = configuration.getHomeMap ();
        if (homeMap != null && homeMap.getEnabled ()) {
            skip = true;
            homeMap.setEnabled (false);
        }
        
        // compute size requirements
        
        system.getRequired (tree); 
        
        // reset the home map, with the appropriate drive selected
        
        if (skip) {
            homeMap.setEnabled (true);
        }
            
        // if the list starts with a "standard unit" then only that 
        //  one is selected (by default)
            
        SetupUnit[] units = system.getUnits();
        
        // Requires at least one unit; an empty array throws here. Names are compared ignoring
        // case, and mandatory units are never changed by this selection.
        if (!units[0].getName ().equalsIgnoreCase ("standard")) {
            for (int i=0; i < units.length; i++) {
                if (!units[i].getMandatory() && 
                    level != SetupSilent.MIN &&
                    (level == SetupSilent.MAX ||
                        !units[i].getName().equalsIgnoreCase("direct"))) {
                    units[i].setSelected(true);
                }
            }
        }
        else {
            boolean minFound = false;
            if (level == SetupSilent.MIN) {
                for (int i=0; !minFound && i < units.length; i++) {
                    // The assignment inside the condition also ends the loop, so only the first
                    // "minimal" unit is selected.
                    if (minFound = units[i].getName().equalsIgnoreCase("minimal")) {
                        units[i].setSelected (true);
                    }
                }
            }
            // "standard" is deselected only when MIN found a "minimal" unit; otherwise it stays
            // the sole default.
            units[0].setSelected (!minFound);
        }
            
        // install or uninstall the application (as appropriate)

        if (install) {
            SetupUnit[] allUnits = system.getUnits ();
            
            SetupCriteria criteria;
            criteria = system.getCriteria (allUnits, 3, true);
            SetupBlock unconditionalTargets = new SetupBlock (criteria, true, false);
            
            // extract the unconditional targets first
            try {
                // Unconditional targets are extracted before the combined action runs. An
                // IOException here neither stops the install nor sets the returned message.
                system.extract (tree, unconditionalTargets);
            } catch (IOException ioe) {
            }   
            
            criteria = system.getCriteria (allUnits, 3, false);
            SetupAction selectedTargets = new SetupBlock (criteria, true, false);
            
            SetupBlock action = new SetupBlock (new SetupAction[] {
                new SetupBlock (system.getTargets (), true, true), unconditionalTargets}, true, true);
        		   
            // Resulting order: selectedTargets first, then the system targets, then the
            // unconditional targets.
            action = new SetupBlock (new SetupAction[] {selectedTargets, action}, true, false);
            tree.execute (new SetupInstall (action, silent), true);
        }
        else {
            SetupBlock action;
            // Uninstall builds its criteria from getFull(), not from the units selected above.
            SetupUnit[] full = system.getFull ();
            SetupCriteria criteria = system.getCriteria (full, false, false);
            action = new SetupBlock (criteria, true, false);
            tree.execute (new SetupDelete (action, true, true, silent, false), true);
        }
        
        // fail is set only by the early returns, so reaching here always returns null.
        return fail;
        

    }

    // 
    // install or uninstall according to the specified encoding
    //
                
    protected static String execute (File invoked, 
                                     File source, 
		                             int method, 
		                             int level,
		                             boolean install) { // true/false => install/uninstall
    
 	    SetupSilent silent;
 	    
        // One instance is created per call and passed as the progress monitor to every
        // configuration.
        silent = new SetupSilent ();
        String fail = null;
        
        // open the source path
               
        SetupTree tree = new SetupTree (silent);
        SetupConfiguration[] configurations = tree.selectBundle (
            "Setup.class", source.toString());
        
        // process the specified configuration(s)
                
        if (configurations == null) {
            // A null result means the jar could not be used.
            return ("unable to use jar file");
        }
        else if (configurations.length > 1) {
        	// Stops at the first configuration that fails. Only the prefixes "adm", "server" and
        	// "client" (exact case) are processed, and only when their bit is in method. E.g.
        	// method 3 handles "server" and "client" and skips "adm".
        	for (int i=0; fail == null && i < configurations.length; i++) {
        		String prefix = configurations[i].getPrefix ();
        		silent.trace ("  " + (i + 1) + "  " + prefix);

        		if (((prefix.equals ("adm") && (method & ADM) != 0) ||
        			(prefix.equals ("server") && (method & SERVER) != 0) ||
        			(prefix.equals ("client") && (method & CLIENT) != 0))) {
        			
        			fail = execute (invoked, silent, tree, configurations[i], 
        					level, install);
        		}
        	}
        }
        else {
            // A single configuration is processed whatever its prefix or the method mask. An
            // empty, non-null array throws here.
            fail = execute (invoked, silent, tree, configurations[0], level, install);
        }
        
        try {
        	// The tree is closed on every path after selectBundle succeeds; a close error does not
        	// change the result.
        	tree.close ();
        }
        catch (IOException ioe) {
        }
        
        return fail;
    }

    /**
    *   Installs the Setup system packaged in the specified Java Archive 
    *   (JAR) file.  The implementation installs the primary system into 
    *   the directory that the jar file resides (e.g. if the jar file 
    *   resides in "C:\Program Files\App\" the entire system 
    *   is installed under "C:\Program Files").  The primary system 
    *   includes all sub-systems under it.
    *
    *   @param source The path name of the JAR file for the primary 
    *                    system component.
    *
    *   @return <b>null</b> on success, else a failure message.
    */
    
    public static String install (File source) {

       // source must have a parent directory. A bare file name yields null here, and the File
       // constructor then throws NullPointerException.
       return install (new File (source.getParent ()), source);   
    }

    /**
    *   Installs the Setup system packaged in the specified Java Archive 
    *   (JAR) file.  The implementation installs the entire system (including
    *   all sub-systems) resulting from extracting the specified archive.
    *
    *   @param invoked Top level path of where system is installed.
    *   @param source The path name of the JAR file for the primary system 
    *                    component.
    *
    *   @return <b>null</b> on success, else a failure message.
    */
    
    public static String install (File invoked, File source) {

       return install (invoked, source, CLIENT_SERVER | ADM);   
    }

    /**
    *   Installs the Setup system packaged in the specified Java Archive 
    *   (JAR) file.  The implementation installs the entire system into 
    *   the specified directory, including selected sub-systems.
    *
    *    @param invoked Top level path of where system is installed.
    *    @param source The path name of the JAR file for the primary system 
    *                    component.
    *    @param method The method bit mask of functions that are to be 
    *                   processed: SERVER, CLIENT, ADM (e.g., SERVER | CLIENT).
    *
    *   @return <b>null</b> on success, else a failure message.
    */
    
    public static String install (File invoked, File source, int method) {
    
      // Defaults unit selection to MED.
      return install (invoked, source, method, MED);
    }

    /**
    *   Installs the Setup system packaged in the specified Java Archive 
    *   (JAR) file.  The implementation installs the entire system into 
    *   the specified directory, including selected sub-systems and
    *   their selected units set according to the minimal setting.
    *
    *   @param invoked Top level path of where system is installed.
    *   @param source The path name of the JAR file for the primary system 
    *                    component.
    *   @param method The method bit mask of functions that are to be 
    *                   processed: SERVER, CLIENT, ADM (e.g., SERVER | CLIENT).
    *   @param level MIN, MED or MAX
    *
    *   @return <b>null</b> on success, else a failure message.
    */
    
    public static String install (File invoked, File source, int method, int level) {
    
      return execute (invoked, source, method, level, true);
    }
    
    /**
    *   Monitor processing.
    *
    *   @param pass Pass that processing occured.
    *   @param unit Unit that processing occured.
    *   @param index Index into block that just finished.
    *   @param completed Number of units that finished.
    *   @param total Total number of units to process.
    *
    *   @return <b>true</b> continues processing, else terminates.
    */

    public boolean progress (String pass, File unit, int index,
        long completed, long total) {
                       
        // Delegates with this object's install field.
        return progress (pass, unit, index, completed, total, install);
    } 

    /**   
    *   Monitor processing.
    *
    *   @param pass Pass that processing occured.
    *   @param unit Unit that processing occured.
    *   @param index Index into block that just finished.
    *   @param completed Number of units that finished.
    *   @param total Total number of units to process.
    *   @param install Ture for installing, else uninstall
    *
    *   @return <b>true</b> continues processing, else terminates.
    */

    public boolean progress (String pass, File unit, int index,
        long completed, long total, boolean install) {
    
        // silently ignore
        
        return true;
    } 

    /**
    *   Shutdown a running process.
    */

    public void shutdown () {
    
        // silently ignore
    }

    public void trace (String text) {
    
        if (trace) {
            System.out.println (text);
        }
    }
    
    /**
    *   Uninstalls the Setup system packaged in the specified Java Archive 
    *   (JAR) file.  The implementation uninstalls the entire system 
    *   from the directory that the jar file resides (e.g. if the 
    *   jar file resides in "C:\Program Files\App\" 
    *   the entire system is uninstalled from "C:\Program Files").
    *   The primary system includes all sub-systems under it.
    *
    *   @return <b>null</b> on success, else a failure message.
    */
    
    public static String uninstall (File source) {

       return uninstall (new File (source.getParent ()), source);   
    }

    /**
    *   Uninstalls the Setup system packaged in the specified Java Archive 
    *   (JAR) file.  The implementation uninstalls the entire system 
    *   from the directory that the jar file resides (e.g. if the 
    *   jar file resides in "C:\Program Files\App\" the
    *   entire system installed under "C:\Program Files").  The 
    *   primary system includes all sub-systems under it.
    *
    *   @return <b>null</b> on success, else a failure message.
    */
    
    public static String uninstall (File invoked, File source) {

       return uninstall (invoked, source, CLIENT_SERVER | ADM);   
    }

    /**
    *   Uninstalls the Setup system packaged in the specified Java Archive 
    *   (JAR) file.  The implementation uninstalls the entire Setup system.
    *
    *    @param invoked Top level path of where system is installed.
    *    @param source The path name of the JAR file for the primary system 
    *                    component.
    *    @param method The method bit mask of functions that are to be 
    *                   processed: SERVER, CLIENT, ADM (e.g., SERVER | CLIENT).
    *
    *   @return <b>null</b> on success, else a failure message.
    */
    
    public static String uninstall (File invoked, File source, int method) {
    
        // The unit selection level is always MED for uninstall.
        return execute (invoked, source, method, MED, false);
    }
}
