/*
 * Wraps a dialog link to a server; closing it drops the link from its environment, then closes its
 * driver.
 */
package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.Dbcp.Server.ClientEnvironment;
import COM.RalbeTo.Dbcp.Server.DialogLink;
import COM.RalbeTo.Dbcp.Server.LinkDriver;

/**
 * An administration link to a server.
 */
public class AdmLink extends DialogLink {

	public AdmLink(ClientEnvironment env, LinkDriver driver, String server) {
		super(env, driver, server);
	}

	public void close() {
		env.remove(this);
		driver.close();
	}
}
