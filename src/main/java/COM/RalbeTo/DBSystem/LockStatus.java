package COM.RalbeTo.DBSystem;

/**
 * The response of a lock session, kept to be posted again by set().
 */
public class LockStatus {
	public LockSession lockSession;
	protected int lockResponse;

	public LockStatus(Object handle) {
		lockSession = (LockSession)handle;
		lockResponse = lockSession.lockResponse;
	}

	public void set() {
		lockSession.response(lockResponse);
	}
}
