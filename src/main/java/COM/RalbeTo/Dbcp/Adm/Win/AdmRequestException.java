package COM.RalbeTo.Dbcp.Adm.Win;

/**
 * An administration request that could not reach the server.
 */
public class AdmRequestException extends Exception {

	public AdmRequestException(String message) {
		super(message);
	}
}
