package COM.RalbeTo.DTSystem;

/**
 * A relation used by a table expression and the table that reads it.
 */
public class DTRelTab {
	public DTRel rel;
	public DTTable table;

	public DTRelTab (DTRel rel, DTTable table) {
		this.rel = rel;
		this.table = table;
	}
}
