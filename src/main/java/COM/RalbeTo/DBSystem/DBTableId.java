package COM.RalbeTo.DBSystem;

/**
 * The identity of a table: its schema, catalog number, table number and kind (typeTab: the kind
 * of data space, 4 for the system catalog). The id packs the catalog number over the table number.
 */
public class DBTableId implements java.io.Serializable {
	public String schema;
	public int dbCatalog;
	public long tableNo;
	public int typeTab;

	public DBTableId(String schema, int dbCatalog, long tableNo, int typeTab) {
		this.schema = schema;
		this.dbCatalog = dbCatalog;
		this.tableNo = tableNo;
		this.typeTab = typeTab;
	}

	public DBTableId(long id) {
		this(null,(int)(id>>>32),id&0xFFFFFFFFL,0);
	}

	public long getId() {
		return ((long)dbCatalog<<32)|(tableNo&0xFFFFFFFFL);
	}
}
