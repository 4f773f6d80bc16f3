package COM.RalbeTo.DTSystem;

/**
 * A named relation (table, view or index, by type) of a schema (owner) in a catalog.
 */
public class DTRel {
	public String name;
	public String owner;
	public String catalog;
	public int type;

	public DTRel (String name, String owner, String catalog, int type) {
		this.name = name;
		this.owner = owner;
		this.catalog = catalog;
		this.type = type;
	}

	public boolean equals (Object o) {
		if (!(o instanceof DTRel))
			return false;
		DTRel r = (DTRel)o;
		return name.equals(r.name) && owner.equals(r.owner) && catalog.equals(r.catalog);
	}

	public int hashCode () {
		return name.hashCode();
	}

	public String toString () {
		return catalog + "." + owner + "." + name;
	}
}
