package COM.RalbeTo.Dbcp.Adm;

import java.util.Properties;

/**
 * A server run in this process.
 */
public interface AdmImmediate {

	public String getSignOn();

	public boolean startupServer(String host, AdmDescr[] ports, AdmDescr[] databases,
		Properties properties);

	/**
	 * @param port "&lt;n&gt;"
	 * @return 0 started, 9 recovery required, else the failure code (see getErrorText)
	 */
	public int startPort(String port);

	public String getErrorText();

	/**
	 * @return 0, or the failure code of closing down a database
	 */
	public int shutdownServer();

	/**
	 * Waits until the server is shut down.
	 */
	public void joinServer();
}
