/**
 * A sub-system of the bundle, found and built by SetupBundle.
 */
public interface SetupConfiguration {
    boolean acceptSerial (String serial);
    boolean needSerial ();
    SetupMap getDbMap ();
    SetupMap getHomeMap ();
    SetupPath getHomePath ();
    SetupPath getInstallPath ();
    String getPrefix ();
    String[] getSerials ();
    SetupSystem getSystem ();
    void init (SetupBundle bundle);
}
