/*
 * Rebuilds a DbcpDataSource from a JNDI Reference. A Reference naming that class gets a new data
 * source, and each string address it carries replaces the matching field's default. Anything else
 * yields null, so JNDI can try other factories.
 */
package COM.RalbeTo.Dbcp;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Rebuilds a DbcpDataSource from the Reference its getReference gave.
 */
public class DbcpObjectFactory implements ObjectFactory {

    /**
     * @return the data source, or null when obj is not a reference to one
     */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
        throws Exception {
        // Both tests must pass: obj must be a Reference, and its class name must be
        // DbcpDataSource's. A reference to any other class gets null, not an exception.
        if (!(obj instanceof Reference)
            || !DbcpDataSource.class.getName().equals(((Reference) obj).getClassName())) {
            return null;
        }
        Reference ref = (Reference) obj;
        DbcpDataSource ds = new DbcpDataSource();
        // Each field starts at the new data source's own default and changes only when the
        // reference carries that address with non-null content.
        ds.url = get(ref, "url", ds.url);
        ds.networkProtocol = get(ref, "networkProtocol", ds.networkProtocol);
        ds.serverName = get(ref, "serverName", ds.serverName);
        // The default port is turned into text, so a missing address parses back to the same
        // number. Non-numeric content throws NumberFormatException out of getObjectInstance.
        ds.portNumber = Integer.parseInt(get(ref, "portNumber", "" + ds.portNumber));
        ds.user = get(ref, "user", ds.user);
        ds.password = get(ref, "password", ds.password);
        ds.schemaName = get(ref, "schemaName", ds.schemaName);
        ds.catalogName = get(ref, "catalogName", ds.catalogName);
        ds.options = get(ref, "options", ds.options);
        ds.driverPackage = get(ref, "driverPackage", ds.driverPackage);
        return ds;
    }

    protected static String get(Reference ref, String type, String dflt) {
        RefAddr a = ref.get(type);
        // The content is cast to String, so every address read here must carry a string.
        return (a != null && a.getContent() != null ? (String) a.getContent() : dflt);
    }
}
