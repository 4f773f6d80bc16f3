package COM.RalbeTo.DTSystem;

/**
 * A column of a relation with its type.
 */
public class DTAttr {
	public String name;
	public DTRel rel;
	public TypeDescr type;
	/** The text of the column's default, or null. */
	public String dflt;

	public DTAttr (String name, DTRel rel, TypeDescr type) {
		this.name = name;
		this.rel = rel;
		this.type = type;
	}
}
