package COM.RalbeTo.Dbcp.Adm;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The registered administration drivers, and the server of this process.
 */
public class AdmManager {
	protected static Vector drivers = new Vector();

	/**
	 * @return a new in-process server, or null when it cannot be loaded
	 */
	public static AdmImmediate getAdmImmediate() {
		try {
			return (AdmImmediate) Class.forName("COM.RalbeTo.Dbcp.Adm.Administrator").newInstance();
		} catch (Throwable e) {
			return null;
		}
	}

	public static void registerDriver(DbcpAdmDriver driver) {
		drivers.addElement(driver);
	}

	/**
	 * @return the environment of the first driver that takes the URL, or null
	 */
	public static AdmEnvironment getEnvironment(String url, Properties info) throws SQLException {
		for (int i = 0; i < drivers.size(); i++) {
			AdmEnvironment env = ((DbcpAdmDriver) drivers.elementAt(i)).getEnvironment(url, info);
			if (env != null)
				return env;
		}
		return null;
	}
}
