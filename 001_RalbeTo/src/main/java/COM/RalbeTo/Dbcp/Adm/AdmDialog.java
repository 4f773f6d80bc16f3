package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.Dbcp.Server.ClientEnvironment;
import COM.RalbeTo.Dbcp.Server.LinkDriver;

/**
 * The administration link as AdmEnvironment.getDialog hands it out.
 */
public class AdmDialog extends AdmLink {

	public AdmDialog(ClientEnvironment env, LinkDriver driver, String server) {
		super(env, driver, server);
	}
}
