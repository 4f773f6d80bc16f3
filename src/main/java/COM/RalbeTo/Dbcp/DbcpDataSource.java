package COM.RalbeTo.Dbcp;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * JNDI named Data Source for the JDBC Driver
 */
public class DbcpDataSource extends DbcLogin implements DataSource, Referenceable {

	/**
	 * To save a DbcpDataSource using JNDI, configure a Context with the DbcpDataSource. For example:<br> 
	 * <code>Context ctx = new InitialContext(System.getProperties());</code><br> 
	 * <code>ctx.bind("jdbc/mydatasource", ds);</code><br> 
	 * <code>DataSource ds = (DataSource) ctx.lookup("jdbc/mydatasource");</code><br> 
	 *  
	 * @return Returns a Reference to this DbcpDataSource object.
	 * @throws NamingException
	 */
	public Reference getReference() throws javax.naming.NamingException {
		// Lookup rebuilds the data source through the factory class named here, which receives
		// only the string addresses added below.
		Reference ref = new Reference(this.getClass().getName(), "COM.RalbeTo.Dbcp.DbcpObjectFactory", null);
		ref.add(new StringRefAddr("url", getUrl()));
		ref.add(new StringRefAddr("networkProtocol", getNetworkProtocol()));
		ref.add(new StringRefAddr("serverName", getServerName()));
		// A StringRefAddr holds only text, so the port is stored as its decimal string; e.g. 1234
		// becomes "1234".
		ref.add(new StringRefAddr("portNumber", String.valueOf(getPortNumber())));
		ref.add(new StringRefAddr("user", getUser()));
		ref.add(new StringRefAddr("password", getPassword()));
		ref.add(new StringRefAddr("schemaName", getSchemaName()));
		ref.add(new StringRefAddr("catalogName", getCatalogName()));
		ref.add(new StringRefAddr("options", getOptions()));
		ref.add(new StringRefAddr("driverPackage", getDriverPackage()));
		return ref;
	}
}
