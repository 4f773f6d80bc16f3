/*
 * Tracks one named counter: next either records an absolute reading or turns a running total into
 * a per-sample increment, and current and smooth report it for plotting.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

class MonitorStatistic extends MonitorNamed {
    long prior = 0, increment = 0;
    public String label;
    /**
     * Field initializers run after super(name), so name is set here; names starting with "memory."
     * in any case are absolute.
     */
    public boolean absolute = name.length() > 7
	&& name.substring(0, 7).equalsIgnoreCase("memory.");

    public MonitorStatistic(String name) {
	super(name);
	label = this.name;
	int n;
	// For example, "cache.hits" becomes "Cache Hits".
	if ((n = label.indexOf('.')) > 0)
	    label = new StringBuffer(label.substring(0, n)).append(' ')
		.append(capitalize(label.substring(n + 1))).toString(); 
	label = capitalize(label);
    }
    protected String capitalize(String v) {
	return new StringBuffer(String.valueOf(Character.toTitleCase(v.charAt(0))))
	    .append(v.substring(1)).toString();
    }
    public long current() {
	return (absolute ? prior : increment);
    }
    public long next(long value) {
	long output;
	if (absolute) {
	    output = value;
	    prior = value;
	} else {
	    // For example, readings 100 then 130 return 30.
	    output = value - prior;
	    increment = output;
	    prior = value;
	}
	return output;
    }
    /**
     * For example, increment 50, cycle 500 and tick 1000 give 25. tick must not be zero.
     */
    public long smooth(int cycle, int tick) {
	return absolute ? prior : (increment * cycle / tick);
    }
    public String toString() {
	return label;
    }
}
