package COM.RalbeTo.Dbcp.Adm.Win;

import java.sql.Timestamp;

/** A connect of a session. */
public interface Connect {

	public String getConnectString();

	public Long getId();

	public Session getParent();

	public Timestamp getTimestamp();
}
