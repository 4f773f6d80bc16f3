/*
 * Writes a DDL statement's text to the session's transaction log against the table's id, but only
 * when the call is not a directive and a transaction is open.
 */
package COM.RalbeTo.DBSystem;

public class LogDDL {
	protected DBSession session;
	protected String ddl;

	public LogDDL(DBSession session,String ddl) {
		this.session = session;
		this.ddl = ddl;
	}

	public void log(int logId,long tableNo,boolean directive) throws DBException {
		byte[] ddlLog;

		if (directive == false && session.transaction != null) {
			ddlLog = new byte[ddl.length()];
			// The deprecated getBytes keeps only the low eight bits of each char.
			ddl.getBytes(0,ddlLog.length,ddlLog,0);
			session.transaction.logCtl(16394,logId,
			  new DBTableId(null,session.catalog.dbCatalog,tableNo,
			  1).getId(),new byte[][] {ddlLog});
		}
	}
}
