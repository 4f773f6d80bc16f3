package COM.RalbeTo.tools;

import java.io.File;
import java.util.Properties;

/**
 * A logical interface to a suite of utilities used to build a physical database.
 * A Build is performed using a Properties list which contains "options".
 */
public
interface BuildCtl
{
	/**
	 * Builds a physical database.
	 * @param target  The directory in which the physical database is to be built.
	 * @param catalogs  A list of logical catalog names.
	 * @param options  A list of option values which will be used for the build operation.
	 * @return An integer result of the build.
	 * @exception COM.RalbeTo.tools.BuildException  If the build failed.
	 */
	public
	int build(File target, String[] catalogs, Properties options)
	throws BuildException;

	/**
	 * Builds a physical database.
	 * <p>This is similar to build(File, String[], Properties), but allows an
	 * override of the "target" contents.
	 * @param target  The directory in which the physical database is to be built.
	 * @param catalogs  A list of logical catalog names.
	 * @param options  A list of option values which will be used for the build operation.
	 * @param override  A boolean flag indicating whether the contents of the "target" path
	 *                  should be replaced by the generated physical database.
	 * @return An integer result of the build.
	 * @exception COM.RalbeTo.tools.BuildException  If the build failed.
	 */
	public
	int build(File target, String[] catalogs, Properties options, boolean override)
	throws BuildException;

	/**
	 * Builds a physical database, reporting progress to a BuildProgress.
	 * @param target  The directory in which the physical database is to be built.
	 * @param catalogs  A list of logical catalog names.
	 * @param options  A list of option values which will be used for the build operation.
	 * @param override  A boolean flag indicating whether the contents of the "target" path
	 *                  should be replaced by the generated physical database.
	 * @param progress  A BuildProgress used for build progress notification.
	 */
	public
	void build(	File target, String[] catalogs, Properties options,
				boolean override, BuildProgress progress );

	/**
	 * Checks if the name is a valid catalog name.
	 * @param name  A String containing the name to be checked.
	 * @return A boolean true if the name is valid.
	 */
	public
	boolean checkCatalog(String name);

	/**
	 * Checks if each of the names in a list are valid catalog names.
	 * @param catalogs  An array of logical catalog names.
	 * @return The first invalid name found or a null, if all names are valid.
	 */
	public
	String checkCatalogs(String[] catalogs);

	/**
	 * Checks if the list of catalog names contains duplicates.
	 * @param catalogs  An array of logical catalog names.
	 * @return The first duplicate name found or a null.
	 */
	public
	String checkDuplicateCatalog(String[] catalogs);

	/**
	 * Checks if the option name is a valid option identifier.
	 * @param name  A String containing the name to be checked.
	 * @return A boolean true if the name is a valid option identifier.
	 */
	public
	boolean checkOptionName(String name);

	/**
	 * Checks if the name/value pair is a valid option.
	 * @param name  A String containing the name of the option.
	 * @param value  A String containing the value of the option.
	 * @return A boolean true if the name/value pair is a valid option.
	 */
	public
	boolean checkOptionValue(String name, String value);

	/**
	 * Checks if a list of options is valid.
	 * <p>Each entry in the list has the option name as the key
	 * and the option value as the "value".
	 * @param options  A list of name/value pairs.
	 * @return The name of the invalid option; or a null if all names and values are valid.
	 */
	public
	String checkOptions(Properties options);

	/**
	 * Checks if the string is a valid sandbox reference.
	 * @param sandbox  A String containing a sandbox name.
	 * @return The sandbox name, if invalid; a null, if valid.
	 */
	public
	String checkSandboxString(String sandbox);

	/**
	 * Extracts the list of catalog names from a semi-colon separated list.
	 * @see #checkCatalogs
	 * @param list  A semi-colon separated list of logical catalog names.
	 * @return An array of logical catalog names.
	 */
	public
	String[] extractCatalogs(String list);

	/**
	 * Gets the Properties used for parent options.
	 * @see #setParent(File)
	 * @return The Properties used for parent options.
	 */
	public
	Properties getParentOptions();

	/**
	 * Checks if the string is a valid Java identifier.
	 * @param name  A String containing the name to be checked.
	 * @return A boolean true if the name is a valid Java identifier.
	 */
	public
	boolean isJavaIdentifier(String name);

	/**
	 * Checks if the string is a valid Java package specification.
	 * @param name  A String containing the name to be checked.
	 * @return A boolean true if the name is a valid Java package specification.
	 */
	public
	boolean isPackageSpec(String name);

	/**
	 * Sets a parent physical database to be used for default values.
	 * @see #getParentOptions
	 * @param parent  The File of a physical database.
	 * @return A boolean true if the parent could be accessed and set.
	 */
	public
	boolean setParent(File parent);

	/**
	 * Stringizes a list of logical catalog names.
	 * @see #extractCatalogs
	 * @param catalogs  An array of logical catalog names.
	 * @return A semi-colon separated list of logical catalog names
	 *         in the given order.
	 */
	public
	String stringCatalogs(String[] catalogs);

}
