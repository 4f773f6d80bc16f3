package COM.RalbeTo.Dbcp.Adm;

/**
 * A startup item: a database (catalog, path, 1 to recover) or a port ("&lt;n&gt;", catalog,
 * 1 for the port's first database).
 */
public class AdmDescr {
	protected String primary;
	protected String secondary;
	protected int flag;

	public AdmDescr(String primary, String secondary, int flag) {
		this.primary = primary;
		this.secondary = secondary;
		this.flag = flag;
	}

	public String getPrimary() {
		return primary;
	}

	public String getSecondary() {
		return secondary;
	}

	public int getFlag() {
		return flag;
	}
}
