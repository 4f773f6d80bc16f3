/*
 * Keeps a numbered list of maintenance databases that is saved in maint.prop under the user's home
 * directory, and copies whole databases between locations while rewriting the copy's header state.
 * init loads the properties, rebuilds the list, opens the append-mode log and reads the log,
 * product and trace settings; close writes all of it back and ends the log, so init comes before
 * other calls and close ends the session. The public copy locks the source and calls the protected
 * copy, which checks both header states, picks the new header state, streams every file and may
 * replay journal sets through restore. Other helpers validate names, options and sandbox strings
 * and format listing columns.
 */
import COM.RalbeTo.DBSystem.CatalogHeader;
import COM.RalbeTo.DBSystem.ClassCtl;
import COM.RalbeTo.DBSystem.DBLogRecover;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.Value;
import COM.RalbeTo.tools.BuildManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

/* Implementation of the MaintCtl database control class. */

public class MaintCtlImplementation implements MaintCtl
{
	/**
	 * Saved database keys take the form prefix, number, suffix, for example "database.3.url"; init
	 * cuts the number out using the two length constants.
	 */
	public static final String CATALOG_PREFIX = "database.";
	public static final String URL_SUFFIX = ".url";
	public static final int CATALOG_PREFIX_LEN = CATALOG_PREFIX.length();
	public static final int URL_SUFFIX_LEN = URL_SUFFIX.length();
	/**
	 * Option kinds, stored as the values of optionsTab; checkOptionValue picks its validation rule
	 * by kind.
	 */
	public static final int SANDBOX = 1;
	public static final int NUMERIC = 2;
	public static final int ON_OFF = 3;
	public static final int OTHER = 4;
	/**
	 * Maps each recognized option name to its kind; filled once in the static block and shared by
	 * all instances.
	 */
	protected static Hashtable optionsTab = new Hashtable();
	/**
	 * Modifier names and, at the same index in modifierToState, the mode each stands for;
	 * findModifier, modifierName and stateToModifier rely on the two arrays staying aligned, e.g.
	 * "backup" at index 2 maps to mode 4.
	 */
	protected String modifiers[] = {"standby", "replica", "backup", "image", "readonly"};
	protected int modifierToState[] = {2, 3, 4, 1, 5};
	/**
	 * Reused 64 KiB buffer for copying files other than the headers; shared by every copy made on
	 * this instance.
	 */
	protected byte buffer[] = new byte[65536];
	protected DateFormat format = DateFormat.getInstance();
	/**
	 * Next number handed to a newly added database; static, restored from and saved to the
	 * "database.number" property.
	 */
	protected static long number = 0;
	protected Vector databases = new Vector();
	/**
	 * Selected database; cleared whenever it is dropped or fails to read again.
	 */
	protected MaintDatabase current = null;
	protected int lineSize = 79;
	/**
	 * Databases locked by this instance; the lock methods release any earlier one before storing
	 * the new one.
	 */
	protected MaintDatabase lockedSourceDatabase = null;
	protected MaintDatabase lockedTargetDatabase = null;
	protected String utility;
	protected String logProperty;
	protected String productProperty;
	protected PrintWriter logWriter;
	/**
	 * Properties written back by close; init fills it only with non-database entries, because
	 * close regenerates the database keys from the list.
	 */
	protected Properties saveProp;
	/**
	 * Trace writer; only setOut assigns it, and only while trace is on, so copy prints its
	 * diagnostics only in trace mode.
	 */
	public  PrintWriter out;
	public  PrintWriter debugOut;
	public  boolean trace;
	/**
	 * Shared empty table that marks a whole package in the directory built by parseSandboxString.
	 */
	protected static final Hashtable emptyHash = new Hashtable();
	protected ClassCtl classCtl = null;
	/**
	 * Turns false once loading or calling the class control throws, after which parseSandboxString
	 * returns null without trying again.
	 */
	protected boolean classCtlFound = true;
	// ".lck" is the header lock file, which a copy must neither read nor replace
	private static String defaultSourceExclude[] = {".log", ".lck"};
	/**
	 * Exclusions for a backup restore, passed both as the source's exclusion list and to the
	 * target through set.
	 */
	private static String restoreExclude[] = {".log", ".hdr", ".bak", ".lck"};

/**
 * Registers every accepted option name with its kind; checkOptionName rejects any name not entered
 * here.
 */
static
	{
	optionsTab.put("sandbox", new Integer(SANDBOX));
	Integer numeric = new Integer(NUMERIC);
	Integer other = new Integer(OTHER);
	optionsTab.put("pool.thread", numeric);
	optionsTab.put("pool.xa", numeric);
	optionsTab.put("database.classes", other);
	optionsTab.put("database.lib", other);
	optionsTab.put("auto.commit", new Integer(ON_OFF));
	}

	// utility routines

public MaintDatabase add(String url) throws MalformedURLException
	{
	// make returns the listed instance when an equal database is already registered, so contains
	// then sees it and the call returns null instead of adding a duplicate.
	MaintDatabase database = make(url);
	if (databases.contains(database)) database = null;
	else if (database.read())
		{
		// A readable new database takes the next number; unreadable ones are not added and null is
		// returned.
		database.setNumber(number++);
		databases.addElement(database);
		}
	else database = null;
	return database;
	}

public void build(File dir, MaintDatabase parent, String catalogs[], String options,
	boolean override, MaintProgress progress)
	{
	// Logs the directory and the catalogs joined by ';' before MaintBuild does the work.
	log("Build " + dir, true);
	log("Logical Catalogs=" + stringCatalogs(catalogs), false);
	MaintBuild builder = new MaintBuild();
	builder.build(dir, parent, catalogs, options, override, progress);
	}	// end build()

public void build(File dir, MaintDatabase parent, String catalogs[], boolean override, MaintProgress progress)
	{
	// Same build with no options string.
	build(dir, parent, catalogs, null, override, progress);
	}

// build sorted vector (shallow copy)

protected Vector build(Vector vector, Enumeration elements)
	{
	// Each element goes through insert, so the vector stays in ascending toString order; elements
	// are shared, not copied.
	while (elements.hasMoreElements())
		insert(vector, elements.nextElement());
	return vector;
	}

public String center(String string, int width)
	{
	// Strings at least as wide as width are cut to width by format.
	if (string.length() >= width) string = format(string,  width);
	else
		{
		int n = width - string.length();
		// The spare space is split with the odd space on the right; e.g. "Gen" at width 8 gives n
		// = 5, two spaces before and three after.
		string = fill(fill(new StringBuffer(), n / 2).append(string), n - n / 2).toString();
		}
	return string;
	}

public boolean checkCatalog(String catalog)
	{
	// A catalog name must be nonempty and free of ';', '@', apostrophe and '='; ';' is the
	// separator used by extractCatalogs and stringCatalogs.
	return (catalog.length() > 0
		&& catalog.indexOf(';') < 0
		&& catalog.indexOf('@') < 0
		&& catalog.indexOf('\'') < 0
		&& catalog.indexOf('=') < 0);
	}

public String checkCatalogs(String catalogs[])
	{
	// Returns the first failing name, or null when every name passes, which includes an empty
	// array.
	String catalog = null;
	for (int i = 0; i < catalogs.length; i++)
		if (!checkCatalog(catalogs[i]))
			{
			catalog = catalogs[i];
			break;
			}
	return catalog;
	}

public String checkDuplicateCatalog(String catalogs[])
	{
	// Returns the first name that appears again later, or null; the outer loop stops once one is
	// found, e.g. {"a","b","a"} gives "a".
	String catalog = null;
	for (int i = 0; i < catalogs.length && catalog == null; i++)
		for (int j = i + 1; j < catalogs.length; j++)
			if (catalogs[i].equals(catalogs[j]))
				{
				catalog = catalogs[i];
				break;
				}
	return catalog;
	}

protected boolean checkModifier(String name, String modifier)
	{
	// True when name neither equals the keyword nor starts with it plus a space; the test is case
	// sensitive.
	return !name.equals(modifier) && !name.startsWith(modifier + " ");
	}

public int checkName(String name)
	{
	// Returns -1 for text with ':' or '/', 1 when the name is or begins with a keyword, 0
	// otherwise; e.g. "backup daily" gives 1 but "backups" gives 0.
	int code = 0;
	if (name.indexOf(':') >= 0 || name.indexOf('/') >= 0)
		{
		// check for a URL
		code = -1;
		}
	else
		{
		boolean isOK =
			checkModifier(name, "to")
			&& checkModifier(name, "from")
			&& checkModifier(name, "override");
		for (int i = 0; isOK && i < modifiers.length; i++)
			isOK = checkModifier(name, modifiers[i]);
		if (!isOK) code = 1;
		}
	return code;
	}

public boolean checkOptionName(String name)
	{
	return optionsTab.get(name) != null;
	}

public boolean checkOptionValue(String name, String value)
	{
	Integer param = (Integer)optionsTab.get(name);
	// An unknown option name or a null value fails before any kind-specific check.
	boolean isOK = param != null && value != null;
	if (isOK)
		switch (param.intValue())
			{
			case SANDBOX:
				// Sandbox values pass when checkSandboxString finds no error.
				isOK = checkSandboxString(value) == null;
				break;
			case NUMERIC:
				try
					{
					// Any int that parseInt accepts passes, negatives included.
					Integer.parseInt(value);
					}
				catch (NumberFormatException exc)
					{
					isOK = false;
					}
				break;
			case ON_OFF:
				// Only lowercase "on" or "off".
				isOK = value.equals("on") || value.equals("off");
				break;
			default:
				// Free-text kinds only forbid ';'.
				isOK = value.indexOf(';') < 0;
			}
	return isOK;
	}

public String checkSandboxString(String sandbox)
	{
	// Returns null when valid, otherwise an error text. The accepted form is comma-separated
	// package names, each optionally followed by a parenthesized comma list of class names, e.g.
	// "a.b,c(D,E)". An empty string passes, and a trailing comma ends the loop without another
	// check.
	int length = sandbox.length();
	for (int i = 0; i < length; )
		{
		// j is the next '(' and k the next ','; when the '(' comes first the package name stops
		// there. Tracing "c(D,E)": j = 1, k = 3, so k becomes 1 and the package is "c".
		int j = sandbox.indexOf('(', i), k = sandbox.indexOf(',', i), l;
		if (k < 0) k = length;
		// a package with a class list ends at the left parenthesis
		if (j >= 0 && k >= j) k = j;
		else j = -1;
		String packageName = sandbox.substring(i, k);
		// A leading or doubled comma yields an empty package name and fails here.
		if (!isPackageSpec(packageName)) return "Invalid package name: " + packageName;
		if (j < 0)
			{
			i = k + 1;
			continue;
			}
		i = j + 1;
		// The class list runs to the next ')', which must be followed by a comma or the end of the
		// string; e.g. in "c(D,E)" k = 5 and the list is "D,E".
		if ((k = sandbox.indexOf(')', i)) < 0) return
			"Missing right parenthesis: " + sandbox.substring(i - 1);
		else if (k + 1 < length && sandbox.charAt(k + 1) != ',') return "Invalid construct: " + sandbox.substring(k);
		String classList = sandbox.substring(i, k);
		i = k + 1;
		// Steps past the comma that separates this package from the next.
		if (i < length && sandbox.charAt(i) == ',') i++;
		// An empty list "()" checks nothing and passes; an empty name from "D,,E" fails the
		// identifier test.
		for (int m = 0; m < classList.length(); m = l + 1)
			{
			if ((l = classList.indexOf(',', m)) < 0) l = classList.length();
			String className = classList.substring(m, l);
			if (!isJavaIdentifier(className)) return "Invalid class name: " + className;
			}
		}
	return null;
	}

public void close()
	{
	// Held locks are released before anything is saved.
	unlockTargetDatabase();
	unlockSourceDatabase();
	// Database keys are rebuilt from the current list, so dropped databases are not written again.
	saveProp.put(CATALOG_PREFIX + "number", String.valueOf(number));
	for (int i = 0; i < databases.size(); i++)
		{
		MaintDatabase database = (MaintDatabase)databases.elementAt(i);
		String prop = CATALOG_PREFIX + database.getNumber();
		saveProp.put(prop + URL_SUFFIX, database.getURL());
		String catalog;
		if ((catalog = database.getName()) != null) saveProp.put(prop + ".name", catalog);
		}
	if (logProperty != null) saveProp.put("log", logProperty);
	if (productProperty != null) saveProp.put("product", productProperty);
	if (trace) saveProp.put("trace", "y");
	// Failure to write the file is ignored.
	try
		{
		OutputStream file =
			new FileOutputStream(new File(new File(System.getProperty("user.home")), "maint.prop"));
		try
			{
			saveProp.save(file, "FirstSQL/J Maint Properties");
			}
		finally
			{
			file.close();
			}
		}
	catch (IOException exc)
		{
		}
	// The end entry is logged after saving, then the log writer is closed.
	log("End:   " + utility, true);
	if (logWriter != null) logWriter.close();
	}

public void copy(MaintDatabase from, MaintDatabase to, int modifier, boolean isTo, boolean force,
	MaintProgress progress)
	{
	// Copies default to online.
	copy(from, to, modifier, isTo, force, progress, true);
	}

public void copy(MaintDatabase from, MaintDatabase to, int modifier, boolean isTo, boolean force,
	MaintProgress progress, boolean online)
	{
	// A negative modifier asks the protected copy to infer the type. Otherwise the modifier index
	// is mapped through modifierToState, e.g. index 0 ("standby") becomes type 2 and index 3
	// ("image") becomes type 1.
	int state = modifier < 0 ? 0 : modifierToState[modifier];
	// lockSourceDatabase drops any previous source lock; failure aborts with the
	// source-unavailable code.
	if (lockSourceDatabase(from))
		{
		// an archive reads through its own jar or zip source
		MaintSource source = ((MaintReadDatabase)from).source != null ? ((MaintReadDatabase)from).source
			: new MaintFileSource();
		// Gives the source database the transfer object the copy will read.
		from.set(source);
		// The result is a state string when the source header must change, or null otherwise or on
		// failure.
		String gen = copy(source, to.getURL(), state, isTo, force, progress, online);
		if (out != null) out.println("copy: " + gen);
		// The new source state is written while the source lock is still held.
		if (gen != null) from.writeGenLocked(gen);
		// A registered target (number above 0) is read again; if it no longer reads and it is the
		// current database, current is cleared.
		if (to.getNumber() > 0 && !to.read() && to == getCurrent())
			setCurrent(null);
		unlockSourceDatabase();
		}
	else progress.abort(MaintProgress.ABORT_SOURCE_UNAVAILABLE, null);
	}

protected String copy(MaintSource from, String to, int type, boolean isTo, boolean force,
	MaintProgress progress, boolean online)
	{
	// Sources normally skip the log and lock files; only a backup restore swaps in restoreExclude
	// and also hands it to the target.
	String exclude[] = defaultSourceExclude, restore[] = null;
	boolean fileRollForward = false;
	// connect to from database
	MaintReadDatabase dbFrom = new MaintReadDatabase(this, from);
	// The source header must be readable, or the copy aborts before anything else.
	if (!dbFrom.read())
		{
		progress.abort(MaintProgress.ABORT_SOURCE_ACCESS, null);
		return null;
		}
	// connect to to database
	URL toURI;
	try
		{
		toURI = MaintFile.makeURL(null, to);
		}
	catch (MalformedURLException exc)
		{
		progress.abort(MaintProgress.ABORT_TARGET_URL, exc);
		return null;
		}
	// makeSource returns null when no transfer class can be made; the target is then treated as
	// absent.
	MaintSource toFile = makeSource(toURI);
	MaintReadDatabase dbTo;
	if (toFile != null)
		{
		dbTo = new MaintReadDatabase(this, toFile);
		if (dbTo.read())
			{
			// An existing target with a nonempty lock string is in use and the copy aborts.
			if (!dbTo.getLocked().equals("")) // target database is locked
				{
				progress.abort(MaintProgress.ABORT_TARGET_LOCKED, null);
				return null;
				}
			}
		else dbTo = null;
		}
	else dbTo = null;
	// do trace if required
	if (out != null)
		{
		out.println("type=" + type +
			" to=" + isTo +
			" override=" + force +
			" online=" + online);
		out.println("Source: " + from);
		out.println("  state=" + Value.toHex(dbFrom.getState(), 4));
		out.println("  id=" + dbFrom.getId());
		out.println("  gen=" + dbFrom.getGen());
		out.println("  copy=" + dbFrom.getCopy());
		out.println("  timestamp=" + dbFrom.getTimestamp());
		out.println("Target: " + toURI);
		out.println("  state=" + (dbTo == null ? null : Value.toHex(dbTo.getState(), 4)));
		out.println("  id=" + (dbTo == null ? null : String.valueOf(dbTo.getId())));
		out.println("  gen=" + (dbTo == null ? null : String.valueOf(dbTo.getGen())));
		out.println("  copy=" + (dbTo == null ? null : String.valueOf(dbTo.getCopy())));
		out.println("  timestamp=" + (dbTo == null ? null : String.valueOf(dbTo.getTimestamp())));
		}
	// determine from and to status
	int stateTo = dbTo != null ? dbTo.getState() : 0;
	int modeTo = stateTo & 0xf;
	long idTo = dbTo != null ? dbTo.getId() : 0, genTo = dbTo != null ? dbTo.getGen() : 0,
		copyTo = dbTo != null ? dbTo.getCopy() : 0;
	String jrnFileTo = dbTo != null ? dbTo.getJournalForward() : "";
	int stateFrom = dbFrom.getState();
	int modeFrom = stateFrom & 0xf;
	long idFrom = dbFrom.getId(), genFrom = dbFrom.getGen(), copyFrom = dbFrom.getCopy();
	String jrnFileFrom = dbFrom.getJournalForward();
	int toGen = 0;
	// A source with mode 0 gets a fresh identity: mode and state 1, gen and copy 1, id from the
	// current milliseconds times 1000 plus the URL hash remainder (-999 to 999), and toGen 1 so a
	// source state string is returned.
	if (modeFrom == 0)
		{
		modeFrom = 1;
		stateFrom = 1;
		idFrom =
			System.currentTimeMillis() * 1000 + dbFrom.getURL().hashCode() % 1000;
		genFrom = 1;
		copyFrom = 1;
		jrnFileFrom = "";
		toGen = 1;
		}
	// state written into the header of the copy
	long idTemp = idFrom, genTemp = genFrom, copyTemp = copyFrom, copyNew;
	String jrnTemp = "";
	int stateType;
	// index of the modifier shown in the log
	int modifier = -1;
	// A target in mode 5 is never overwritten, in either direction.
	if (modeTo == 5)
		{
		progress.abort(MaintProgress.ABORT_TARGET_READONLY, null);
		return null;
		}
	if (isTo) // to case
		{
		// determine destination type if not explicit
		if (type == 0)
			{
			switch (modeTo)
				{
				case 2:
				case 3:
				case 4:
					type = modeTo;
					break;
				default:
					if (dbTo == null || progress.override(MaintProgress.OVERRIDE_TARGET_ACTIVE, null, force))
						{
						type = 4;
						modifier = 3;
						online = false;
						}
					else
						return null;
				}
			}
		switch (type)
			{
			case 1: // image copy of from
				{
				// Image copies accept a mode 1 source, asking for an override when any 0xf0 bit is
				// set, or a mode 5 source.
				switch (modeFrom)
					{
					case 1:
							if ((stateFrom & 0xf0) != 0)
								{
								if (!progress.override(MaintProgress.OVERRIDE_SOURCE_OVERRIDE, null, force))
									return null;
								}
							break;
					case 5:
						break;
					default:
						progress.abort(MaintProgress.ABORT_SOURCE_INVALID, null);
						return null;
					}
				// check compatibility between from and to
				if (dbTo != null &&
					(modeTo != 1 ||
					 copyTo != 1L ||
					 idFrom / 1000 != idTo / 1000))
					{
					if (!progress.override(MaintProgress.OVERRIDE_TARGET_OVERRIDE, null, force)) return null;
					}
				// update to database
				stateType = type;
				// The new id keeps the source id above the last three digits and adds the target
				// URL hash remainder; e.g. source id 5000123 with remainder 7 gives 5000007. toGen
				// is left as it was, so the source usually stays untouched.
				idTemp = idFrom / 1000 * 1000 + toURI.hashCode() % 1000;
				genTemp = 1;
				copyNew = 1;
				jrnTemp = jrnFileTo;
				modifier = 3;
				}
			break;
			case 2: // standby copy of from
				{
				switch (modeFrom)
					{
					case 1:
					case 2:
							if (
								(stateFrom & 0xf0) != 0 &&
								!progress.override(MaintProgress.OVERRIDE_SOURCE_OVERRIDE, null, force))
								return null;
							// Bit 0x200 is set on a source by a replica copy and bit 0x100 by a
							// standby copy; each blocks the other kind.
							if ((stateFrom & 0x200) != 0)
								{
								progress.abort(MaintProgress.ABORT_STANDBY_REPLICA, null);
								return null;
								}
							if (modeTo == type)
								{
								// check whether target is the prior copy of the source
								boolean isSame = idTemp == idTo &&
									copyTemp + 1 == copyTo &&
									((stateTo & 0xf0) != 0 && (stateFrom & 0xf0) == 0 ?
										genTemp == genTo + 1
										: genTemp == genTo);
								if (!isSame && !progress.override(MaintProgress.OVERRIDE_STANDBY_MISMATCH, null, force)) return null;
								}
							else if (dbTo != null &&
								!progress.override(modeTo == 1 ? MaintProgress.OVERRIDE_TARGET_ACTIVE : MaintProgress.OVERRIDE_STANDBY_INVALID, null, force)) return null;
							// The copy number advances, the header gets bit 0x800, and the source
							// is marked with 0x100 and reported back through toGen.
							copyNew = copyTemp + 1;
							stateType = type | 0x800;
							toGen = 1;
							stateFrom |= 0x100;
							modifier = 0;
							online = false;
							break;
					default:
						progress.abort(MaintProgress.ABORT_SOURCE_INVALID, null);
						return null;
					}
				}
			break;
			case 3: // replica copy of from
				{
				switch (modeFrom)
					{
					case 1:
					case 2:
					case 3:
							if ((stateFrom & 0xf0) != 0
								&& !progress.override(MaintProgress.OVERRIDE_SOURCE_OVERRIDE, null, force))
								return null;
							// Mirror of the standby case: a source carrying 0x100 is refused and
							// the source is marked with 0x200.
							if ((stateFrom & 0x100) != 0)
								{
								progress.abort(MaintProgress.ABORT_REPLICA_STANDBY, null);
								return null;
								}
							if (modeTo == type)
								{
								// check whether target is the prior copy of the source
								boolean isSame = idTemp == idTo &&
									copyTemp + 1 == copyTo &&
									((stateTo & 0xf0) != 0 && (stateFrom & 0xf0) == 0 ?
										genTemp == genTo + 1
										: genTemp == genTo);
								if (!isSame && !progress.override(MaintProgress.OVERRIDE_REPLICA_MISMATCH, null, force)) return null;
								}
							else if (dbTo != null &&
								!progress.override(modeTo == 1 ? MaintProgress.OVERRIDE_TARGET_ACTIVE : MaintProgress.OVERRIDE_REPLICA_INVALID, null, force)) return null;
							copyNew = copyTemp + 1;
							stateType = type | 0x800;
							toGen = 1;
							stateFrom |= 0x200;
							modifier = 1;
							online = false;
							break;
					default:
						progress.abort(MaintProgress.ABORT_SOURCE_INVALID, null);
						return null;
					}
				}
			break;
			case 4: // backup copy of from
				{
				// Backups are taken only from a mode 1 source.
				if (modeFrom != 1)
					{
					progress.abort(MaintProgress.ABORT_SOURCE_INVALID, null);
					return null;
					}
				if ((stateFrom & 0xf0) != 0 && !progress.override(MaintProgress.OVERRIDE_SOURCE_OVERRIDE, null, force)) return null;
				if (modeTo == type)
					{
					// Mismatch when the ids differ, the target copy is not one above the source
					// copy, or the source gen is behind the target gen.
					if ((idTemp != idTo || copyTemp + 1 != copyTo || genTemp < genTo)
						&& !progress.override(MaintProgress.OVERRIDE_BACKUP_MISMATCH, null, force)) return null;
					}
				else if (dbTo != null &&
					!progress.override(modeTo == 1 ? MaintProgress.OVERRIDE_TARGET_ACTIVE : MaintProgress.OVERRIDE_BACKUP_INVALID, null, force)) return null;
				copyNew = copyTemp + 1;
				stateType = type;
				jrnTemp = jrnFileFrom;
				// The source is updated only if it had any 0x4400 bits, which are cleared; an
				// online backup adds 0x800 to the header and 0x400 to the source and always
				// updates the source.
				toGen = (stateFrom & 0x4400) == 0 ? 0 : 1;
				stateFrom &= ~0x4400;
				if (online)
					{
					stateType |= 0x800;
					toGen = 1;
					stateFrom |= 0x400;
					}
				if (modifier < 0) modifier = 2;
				}
			break;
			case 5: // readonly copy of from
				{
				switch (modeFrom)
					{
					case 1:
							// A mode 1 source with 0xf0 bits aborts; otherwise it falls through to
							// the mode 5 case.
							if ((stateFrom & 0xf0) != 0)
								{
								progress.abort(MaintProgress.ABORT_SOURCE_INVALID, null);
								return null;
								}
					case 5:
							break;
					default:
						progress.abort(MaintProgress.ABORT_SOURCE_INVALID, null);
						return null;
					}
				// target is new database
				if (dbTo != null && !progress.override(MaintProgress.OVERRIDE_TARGET_OVERRIDE, null, force)) return null;
				stateType = type;
				// The readonly copy gets a new id from the current milliseconds and the target URL
				// hash remainder, gen and copy 1, and the target's journal.
				idTemp = System.currentTimeMillis() * 1000 / 1000 * 1000 + toURI.hashCode() % 1000;
				genTemp = 1;
				copyNew = 1;
				jrnTemp = jrnFileTo;
				modifier = 4;
				}
			break;
			default:
				progress.abort(MaintProgress.ABORT_NOT_SUPPORTED, null);
				return null;
			}
		}
	else // from case
		{
		// Restores require the target to be mode 1 with no 0xf0 bits; a missing target has mode 0
		// and so also needs the override.
		if (modeTo != 1 || (stateTo & 0xf0) != 0)
				{
			if (!progress.override(MaintProgress.OVERRIDE_TARGET_FROM, null, force)) return null;
			}
		// check for type already specified
		if (type == 0)
			{
			// Without an explicit type the source's own mode 2, 3 or 4 decides; a source in any
			// other mode aborts.
			switch (modeFrom)
				{
				case 2:
				case 3:
				case 4:
						type = modeFrom;
					break;
				default:
					progress.abort(MaintProgress.ABORT_SOURCE_ACTIVE, null);
					return null;
				}
			}
		switch (type)
			{
			case 2: // standby restore to to
				switch (modeFrom)
					{
					case 2:
						{
						if ((stateFrom & 0xf0) != 0)
							if (!progress.override(MaintProgress.OVERRIDE_SOURCE_OVERRIDE, null, force)) return null;
						// check compatibility between from and to
						boolean isSame =
							idTemp == idTo &&
							copyTemp == copyTo + 1 &&
							((stateTo & 0xf0) == 0 ?
								genTemp == genTo
								: genTemp == genTo + 1);
						if (!isSame)
							if (!progress.override(MaintProgress.OVERRIDE_STANDBY_MISMATCH, null, force)) return null;
						// The header takes one less than the source copy number and a fixed state,
						// and the source state is replaced by a fixed value that is written back.
						copyNew = copyTemp - 1;
						stateType = 257;
						jrnTemp = jrnFileTo;
						toGen = 1;
						stateFrom = 2050;
						modifier = 0;
						online = false;
						}
					break;
					default:
						progress.abort(MaintProgress.ABORT_SOURCE_INVALID, null);
						return null;
					}
				break;
			case 3: // replica restore to to
				switch (modeFrom)
					{
					case 3:
						{
						if ((stateFrom & 0xf0) != 0)
							if (!progress.override(MaintProgress.OVERRIDE_SOURCE_OVERRIDE, null, force)) return null;
						// check compatibility between from and to
						boolean isSame =
							idTemp == idTo &&
							copyTemp == copyTo + 1 &&
							((stateTo & 0xf0) == 0 ?
								genTemp == genTo
								: genTemp == genTo + 1);
						if (!isSame)
							if (!progress.override(MaintProgress.OVERRIDE_REPLICA_MISMATCH, null, force)) return null;
						// Same as the standby restore with the replica fixed states.
						copyNew = copyTemp - 1;
						stateType = 513;
						jrnTemp = jrnFileTo;
						toGen = 1;
						stateFrom = 2051;
						modifier = 1;
						online = false;
						}
					break;
					default:
						progress.abort(MaintProgress.ABORT_SOURCE_INVALID, null);
						return null;
					}
				break;
			case 4: // backup restore
				{
				// The restore exclusion list is used for both the source and the target.
				exclude = restore = restoreExclude;
				if (modeFrom != type)
					{
					progress.abort(MaintProgress.ABORT_SOURCE_INVALID, null);
					return null;
					}
				// Same id, source copy one above the target's, and the source gen not past the
				// target gen.
				boolean isSame =
					idTemp == idTo &&
					copyTemp == copyTo + 1 &&
					genFrom <= genTo;
				if (!isSame && !progress.override(MaintProgress.OVERRIDE_BACKUP_MISMATCH, null, force)) return null;
				// Journals are replayed only when the target has bit 0x4000 and the backup has bit
				// 0x800.
				fileRollForward = (stateTo & 0x4000) != 0 && (stateFrom & 0x800) != 0;
				copyNew = copyTemp - 1;
				// The restored header keeps the target's gen, gets state 1 and the backup's
				// journal; a backup holding 0x800 has it cleared and is reported back.
				genTemp = genTo;
				stateType = 1;
				jrnTemp = jrnFileFrom;
				if ((stateFrom & 0x800) != 0)
					{
					stateFrom &= ~0x800;
					toGen = 1;
					}
				if (modifier < 0) modifier = 2;
				}
			break;
			default:
				progress.abort(MaintProgress.ABORT_NOT_SUPPORTED, null);
				return null;
			}
		}
	long total = 0;
	// copy database
	try
		{
		// Exclusions must be set before open.
		from.set(exclude);
		from.open();
		MaintTarget targetFile = makeTarget(toURI);
		// The source is closed before aborting, because the finally below is not reached on this
		// path.
		if (targetFile == null)
			{
			from.close();
			progress.abort(MaintProgress.ABORT_TARGET_CREATE, null);
			return null;
			}
		targetFile.set(restore);
		try
			{
			try
				{
				targetFile.open();
				try
					{
					MaintCopyDatabase copyDb = new MaintCopyDatabase();
					// A false from progress stops the copy quietly with null; the finally blocks
					// still close target and source.
					if (!progress.progress(MaintProgress.MAIN_START, null, 0, 0, 0, true)) return null;
					log("Copy database", true);
					// The log always lists the source URL first and the target second, whatever
					// the direction.
					log("++" + (isTo ? from.getURL() : to), false);
					log((isTo ? "To" : "From") + (modifier < 0 ? "" : " " + modifiers[modifier] +
						(online ? " online" : "")), false);
					log("++" + (isTo ? to : from.getURL()), false);
					// copy contents of source to target
					for (String fileName; (fileName = from.getNextFile()) != null; )
						{
						if (!progress.progress(MaintProgress.ITEM_START, fileName, 0, total, 0, true)) return null;
						InputStream fromStream = from.getInputStream();
						OutputStream toStream = targetFile.getOutputStream(fileName);
						// Both header files are rewritten by MaintCopyDatabase with the new state
						// string; a negative byte count means the header copy failed.
						if (fileName.equals(CatalogHeader.HEADER_FILE) || fileName.equals(CatalogHeader.BACKUP_FILE))
							{
							// the header copy gets the new state
							String state =
								makeStateString(idTemp, stateType, genTemp, copyNew, jrnTemp);
							long bytes = copyDb.copy(fromStream, toStream, state);
							if (bytes >= 0) total += bytes;
							else
								{
								progress.abort(MaintProgress.ABORT_HDR_FAILURE, null);
								return null;
								}
							}
						else
							{
							int nbr;
							// Other files are copied through the shared buffer and their bytes
							// added to total.
							while ((nbr = fromStream.read(buffer)) >= 0)
								{
								toStream.write(buffer, 0, nbr);
								total += nbr;
								}
							}
						}
					}
				catch (IOException exc) { progress.abort(MaintProgress.ABORT_COPY_FAILURE, exc); return null; }
				finally
					{
					// The target is closed whether or not the copy succeeded; a close failure is
					// reported as a copy failure.
					try
						{
						targetFile.close();
						}
					catch (IOException exc)
						{
						progress.abort(MaintProgress.ABORT_COPY_FAILURE, exc);
						return null;
						}
					}
				}
			catch (IOException exc)
				{
				progress.abort(MaintProgress.ABORT_TARGET_CREATE, exc);
				return null;
				}
			}
		finally
			{
			// Errors closing the source are ignored.
			try
				{
				from.close();
				}
			catch (IOException exc)
				{
				}
			}
		}
	catch (IOException exc)
		{
		progress.abort(MaintProgress.ABORT_SOURCE_ACCESS, exc);
		return null;
		}
	// do roll forward
	if (fileRollForward)
		{
		// Replay works on the target as a directory database under a target lock, from the
		// backup's gen up to the target's gen.
		MaintDatabase full = new MaintDatabaseDir(this, toURI, 0, null);
		if (!lockTargetDatabase(full))
			{
			progress.abort(MaintProgress.ABORT_REDO_FAILURE, null);
			return null;
			}
		long genRc = restore(full, idTemp, genTo, genFrom, force, progress);
		// A failed replay stores the negative gen with 0x30 added to the state; a positive result
		// stores that gen; 0 leaves the header as copied.
		if (genRc < 0) // roll forward failed
			full.writeGenLocked(makeStateString(idTemp, stateType | 0x30, genRc, copyNew, jrnTemp));
		else if (genRc > 0 &&
			!full.writeGenLocked(makeStateString(idTemp, stateType, genRc, copyNew, jrnTemp)))
			{
			progress.abort(MaintProgress.ABORT_REDO_FAILURE, null);
			genRc = -1;
			}
		unlockTargetDatabase();
		if (genRc < 0) return null;
		}
	progress.progress(MaintProgress.MAIN_STOP, null, 0, total, 0, true);
	log("Done.  " + total + " bytes copied", true);
	String sb = null;
	// When the source must change, its state gains bit 0x40000000 and is returned with its id,
	// gen, copy and journal for the caller to write back.
	if (toGen != 0)
		{
		sb = makeStateString(idFrom, stateFrom | 0x40000000, genFrom, copyFrom, jrnFileFrom);
		}
	return sb;
	}	// end copy()

public Enumeration databases()
	{
	// Enumerates the live list, not a copy.
	return databases.elements();
	}

public Vector deriveSandbox(Vector sandbox)
	{
	// Builds a new vector of each package's derive() result, in the same order.
	Vector sandboxNoExclude = new Vector();
	int n = sandbox.size();
	sandboxNoExclude.ensureCapacity(n);
	for (int i = 0; i < n; i++)
		sandboxNoExclude.addElement(((MaintPackage)sandbox.elementAt(i)).derive());
	return sandboxNoExclude;
	}	// end deriveSandbox()

public boolean drop(MaintDatabase database)
	{
	boolean drop = false;
	if (database != null)
		{
		// When the removed database held the highest issued number, the counter steps back so that
		// number is reused; e.g. number 6 and dropping #5 gives the next add 5.
		drop = databases.removeElement(database);
		if (drop && database.getNumber() + 1 == number) number--;
		if (database == current)
			current = null;
		}
	return drop;
	}

public boolean exists(String name) throws MalformedURLException
	{
	// Relies on MaintDatabaseDir equality, and a name that is not a valid URL throws.
	return databases.contains(new MaintDatabaseDir(this, name, 0, null));
	}

public String[] extractCatalogs(String catalogList)
	{
	Vector catalogs = new Vector();
	String catalog;
	int i;
	// Splits on ';' keeping empty pieces, so "a;;b" gives {"a","","b"} and "" gives {""}; the
	// result always has at least one element.
	do
		{
		i = catalogList.indexOf(';');
		if (i < 0)
			catalog = catalogList;
		else
			{
			catalog = catalogList.substring(0, i);
			catalogList = catalogList.substring(i + 1);
			}
		catalogs.addElement(catalog);
		} while (i >= 0);
	String array[] = new String[catalogs.size()];
	catalogs.copyInto(array);
	return array;
	}

protected StringBuffer fill(StringBuffer sb, int length)
	{
	// Zero or negative lengths append nothing.
	while (length-- > 0)
		sb.append(' ');
	return sb;
	}

public int findModifier(String modifier)
	{
	int number = -1;
	// Case-insensitive; returns the index into modifiers or -1.
	for (int i = 0; i < modifiers.length && number < 0; i++)
		if (modifiers[i].equalsIgnoreCase(modifier))
			number = i;
	return number;
	}

public String format(long value, int length)
	{
	// Numbers are right aligned.
	return formatRight(String.valueOf(value), length);
	}

public String format(String value, int length)
	{
	// Longer text is cut, shorter text padded on the right.
	if (value.length() > length)
		value = value.substring(0, length);
	else
		value = fill(new StringBuffer(value), length - value.length()).toString();
	return value;
	}

public String format(Date date)
	{
	return format.format(date);
	}

public String format(Date date, int length)
	{
	return format(format(date), length);
	}

public String formatRight(String value, int length)
	{
	if (value.length() > length)
		value = value.substring(0, length);
	else
		value = fill(new StringBuffer(), length - value.length()).append(value).toString();
	return value;
	}

public String formatURL(String value, int length)
	{
	// Long URLs keep the first 8 characters, "..." and the last length minus 11, so the result is
	// exactly length; e.g. 21 keeps 8 + 3 + 10. This arithmetic assumes length is at least 11.
	if (value.length() > length)
		{
		StringBuffer sb = new StringBuffer(value.substring(0, 8));
		sb.append("...");
		sb.append(value.substring(value.length() - (length - 11)));
		value = sb.toString();
		}
	else
		value = format(value, length);
	return value;
	}

public MaintDatabase get(String name)
	{
	MaintDatabase database = null;
	// Returns the first listed database with that name, or null.
	for (int i = 0; i < databases.size(); i++)
		if (name.equals((database = (MaintDatabase)databases.elementAt(i)).getName()))
			return database;
	return null;
	}

public MaintDatabase getCurrent()
	{
	return current;
	}	// end getCurrent()

public int getInt(String name, int defaultValue)
	{
	int value = defaultValue;
    try
		{
		// A missing property reaches parseInt as null and throws, giving the default; negative
		// values also give the default.
		value = Integer.parseInt(getString(name));
		}
    catch (NumberFormatException nfe)
		{
		}
	return value < 0 ? defaultValue : value;
	}	// end getInt()

public int getLineSize()
	{
	return lineSize;
	}	// end getLineSize()

public int getMode()
	{
	// Mode 1 when no product is set or it starts with "ent" in any case, else 2.
	int mode = 1;
	if (productProperty != null &&
		!productProperty.toLowerCase().startsWith("ent"))
		mode = 2;
	return mode;
	}	// end getMode()

public String getString(String name)
	{
	return saveProp.getProperty(name);
	}	// end getString()

// Initialize host

public void init(String utility)
	{
	// Restarts the list so init can be called again.
	databases.removeAllElements();
	this.utility = utility;
	Properties prop = new Properties();
	saveProp = new Properties();
	// A missing or unreadable file leaves the properties empty.
	try
		{
		InputStream file =
			new FileInputStream(new File(new File(System.getProperty("user.home")), "maint.prop"));
		try
			{
			prop.load(file);
			}
		finally
			{
			file.close();
			}
		}
	catch (IOException exc)
		{
		}
	Vector numbers = new Vector();
	for (Enumeration props = prop.keys(); props.hasMoreElements(); )
		{
		try
			{
			String name = (String)props.nextElement();
			// Only "database.N.url" keys are collected here; other database keys are dropped from
			// saveProp because close regenerates them.
			if (name.startsWith(CATALOG_PREFIX))
				{
				if (name.endsWith(URL_SUFFIX))
					try
						{
						Long number = new Long(name.substring(CATALOG_PREFIX_LEN,
							name.length() - URL_SUFFIX_LEN));
						int i = 0;
						while (i < numbers.size() && number > (Long)numbers.elementAt(i)) i++;
						numbers.insertElementAt(number, i);
						}
					catch (NumberFormatException exc)
						{
						}
				}
			else
				{
				// Other keys with nonempty values are kept for saving.
				String value = prop.getProperty(name);
				if (value != null && value.length() > 0)
					saveProp.put(name, value);
				}
			}
		catch (NoSuchElementException exc)
			{
			}
		}
	for (int i = 0; i < numbers.size(); i++)
		{
		Long number = (Long)numbers.elementAt(i);
		String keyPrefix = CATALOG_PREFIX + number;
		String url, name;
		// Each URL becomes a database with its saved number and name; it is added even when read
		// fails.
		if ((url = prop.getProperty(keyPrefix + URL_SUFFIX)) != null)
			{
			prop.remove(keyPrefix + URL_SUFFIX);
			try
				{
				if ((name = prop.getProperty(keyPrefix + ".name")) != null)
					prop.remove(keyPrefix + ".name");
				MaintDatabase database = make(url);
				database.setNumber(number.longValue());
				database.setName(name);
				database.read();
				databases.addElement(database);
				}
			catch (MalformedURLException exc)
				{
				}
			}
		}
	String numberKey = CATALOG_PREFIX + "number", value;
	if ((value = prop.getProperty(numberKey)) != null)
		{
		prop.remove(numberKey);
		try
			{
			number = Long.parseLong(value);
			}
		catch (NumberFormatException exc)
			{
			}
		}
	// The counter is raised above the highest loaded number, the last one after sorting; e.g. a
	// saved 3 with database 7 loaded gives 8.
	long databaseNumber =
		databases.size() > 0 ? ((MaintDatabase)databases.elementAt(databases.size() - 1)).getNumber() : 0;
	if (number <= databaseNumber) number = databaseNumber + 1;
	logProperty = prop.getProperty("log");
	saveProp.remove("log");
	try
		{
		// The log opens in append mode with autoflush, by default as maint.log in the working
		// directory; failure leaves logWriter null and log does nothing.
		String name = logProperty != null ? logProperty : "maint.log";
		logWriter =
			new PrintWriter(
				new FileWriter(name, true),
				true);
		log("Begin: " + utility, true);
		}
	catch (IOException exc)
		{
		}
	productProperty = prop.getProperty("product");
	saveProp.remove("product");
	// isYes reads saveProp, so trace must be read before its key is removed.
	trace = isYes("trace", false);
	saveProp.remove("trace");
	if (trace) debugOut = new PrintWriter(System.err, true);
	// When a trace writer is set, the remaining options are printed.
	if (out != null)
		{
		for (Enumeration props = saveProp.keys(); props.hasMoreElements(); )
			{
			String option = (String)props.nextElement();
			out.println(">>" + option + "=" + saveProp.getProperty(option));
			}
		}
	}	// end init()

// enter value into vector sorted

protected void insert(Vector vector, Object value)
	{
	String valueString = value.toString();
	int i = 0;
	// Inserts before the first element whose string is equal or greater, so equal values go ahead
	// of existing ones.
	for (i = 0; i < vector.size(); i++)
		if (valueString.compareTo(vector.elementAt(i).toString()) <= 0)
			break;
	if (i >= vector.size()) vector.addElement(value);
	else vector.insertElementAt(value, i);
	}	// end insert()

public boolean isJavaIdentifier(String name)
	{
	int length;
	// Nonempty, with a valid start character and valid part characters after it.
	boolean valid = (length = name.length()) > 0
		&& Character.isJavaIdentifierStart(name.charAt(0));
	for (int i = 1; valid && i < length; i++)
		valid = Character.isJavaIdentifierPart(name.charAt(i));
	return valid;
	}

public boolean isPackageSpec(String name)
	{
	int length;
	boolean valid = (length = name.length()) > 0;
	// Each dot-separated part must be an identifier without '$'; a leading or doubled dot gives an
	// empty part, which fails.
	for (int i = 0, j; valid && i < length; i = j + 1)
		{
		if ((j = name.indexOf('.', i)) < 0)
			j = length;
		String subName = name.substring(i, j);
		valid = isJavaIdentifier(subName) && subName.indexOf('$') < 0;
		}
	return valid;
	}

public boolean isYes(String prop, boolean defaultValue)
	{
	// Any value starting with y or Y counts as yes; a missing key uses the default.
	return saveProp.getProperty(prop, defaultValue ? "y" : "n").toLowerCase().startsWith("y");
	}	// end isYes()

public synchronized boolean lockSourceDatabase(MaintDatabase database)
	{
	// The previous source lock is released first, so after a failed lock none is held.
	unlockSourceDatabase();
	boolean isLocked = database.lockDatabase();
	if (isLocked) lockedSourceDatabase = database;
	return isLocked;
	}	// end lockSourceDatabase()

public synchronized boolean lockTargetDatabase(MaintDatabase database)
	{
	// Same rule for the target lock.
	unlockTargetDatabase();
	boolean isLocked = database.lockDatabase();
	if (isLocked) lockedTargetDatabase = database;
	return isLocked;
	}	// end lockTargetDatabase()

public void log(String message, boolean isTimestamp)
	{
	if (isTimestamp)
		message = "<<" + format(new Date()) + ">>" + message;
	if (logWriter != null) logWriter.println(message);
	}	// end log()

public MaintDatabase make(String url) throws MalformedURLException
	{
	MaintDatabase database = null;
	URL toURI = MaintFile.makeURL(null, url);
	// A path ending in .jar or .zip, in any case, becomes an archive database if a source can be
	// built, otherwise a directory database.
	url = toURI.getFile().toLowerCase();
	boolean isJar = url.endsWith(".jar");
	if (isJar || url.endsWith(".zip"))
		{
		MaintSource sourceFile = makeSource(toURI);
		if (sourceFile != null)
			database = new MaintDatabaseArchive(this, sourceFile, isJar ? "jar" : "zip");
		}
	if (database == null)
		database = new MaintDatabaseDir(this, toURI, 0, null);
	// An equal database already in the list is returned instead, so callers share its state.
	int i = databases.indexOf(database);
	if (i >= 0) database = (MaintDatabase)databases.elementAt(i);
	return database;
	}	// end make()

protected MaintTransfer make(URL url, String jarClassName, String zipClassName, String dirClassName)
	{
	MaintTransfer transfer = null;
	String fileURLString = url.getFile().toLowerCase();
	boolean isJar = fileURLString.endsWith(".jar");
	try
		{
		// Transfer classes are loaded by unqualified name; for jars the jar class is tried first
		// and any failure falls back to the zip class.
		if (isJar || fileURLString.endsWith(".zip"))
			{
			if (isJar) try
				{
				transfer = (MaintTransfer)Class.forName(jarClassName).newInstance();
				}
			catch (Throwable exc)
				{
				}
			if (transfer == null) transfer = (MaintTransfer)Class.forName(zipClassName).newInstance();
			transfer.set(new MaintFile(url));
			}
		else
			{
			transfer = (MaintTransfer)Class.forName(dirClassName).newInstance();
			transfer.set(new MaintDir(url));
			}
		}
	catch (Throwable exc)
		{
		// Any failure, including a missing class or a bad cast, returns null.
		transfer = null;
		}
	return transfer;
	}

public String makeSandboxString(Vector sandbox, Vector sandboxNoExclude)
	{
	// sort sandbox
	sandbox = sort(sandbox);
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < sandbox.size(); i++)
		{
		MaintPackage pp = (MaintPackage)sandbox.elementAt(i);
		int j;
		// Looks up the same package in the derived list by MaintPackage equality.
		MaintPackage px = (j = sandboxNoExclude.indexOf(pp)) < 0 ? null :
			(MaintPackage)sandboxNoExclude.elementAt(j);
		String packageName = pp.getName();
		if (!pp.isAll())
			{
			boolean isPartial = false;
			for (j = 0; j < pp.size(); j++)
				{
				Object o = pp.elementAt(j);
				// Only classes missing from the derived package are written, e.g. package p with A
				// and B against a derived p holding A gives "p(B)".
				if (px == null || !px.contains(o))
					{
					if (isPartial) sb.append(',');
					else
						{
						isPartial = true;
						if (sb.length() > 0) sb.append(',');
						sb.append(packageName).append('(');
						}
					sb.append(o);
					}
				}
			if (isPartial) sb.append(')');
			}
		else if (px == null || !px.isAll())
			{
			if (sb.length() > 0) sb.append(',');
			sb.append(packageName);
			}
		}
	return sb.toString();
	}	// end makeSandboxString()

protected MaintSource makeSource(URL url)
	{
	return (MaintSource)make(url, "MaintJarSource", "MaintZipSource", "MaintFileSource");
	}

public String makeStateString(long id, int state, long gen, long copy, String journal)
	{
	// Fields joined by ';', with the journal only when nonempty; e.g. (5, 1, 2, 3, "") gives
	// "5;1;2;3".
	return id + ";" + state + ";" + gen + ";" + copy +
		(journal.equals("") ? "" : ";" + journal);
	}	// end makeStateString()

protected MaintTarget makeTarget(URL url)
	{
	return (MaintTarget)make(url, "MaintJarTarget", "MaintZipTarget", "MaintFileTarget");
	}

public String modifierList()
	{
	// Lists the keywords in the order checkName tests them.
	StringBuffer sb = new StringBuffer("to, from, override");
	for (int i = 0; i < modifiers.length; i++)
		sb.append(", ").append(modifiers[i]);
	return sb.toString();
	}

public String modifierName(int modifier)
	{
	// Negative modifiers read as "none".
	return modifier < 0 ? "none" : modifiers[modifier];
	}	// end modifierName()

public Vector parseSandboxString(Vector sandbox, String sandboxString)
	{
	Hashtable directory = null;
	// The existing sandbox becomes a table from package name to a table of its classes, the shared
	// empty table meaning the whole package; a null sandbox gives a null directory.
	if (sandbox != null)
		{
		int n = sandbox.size();
		directory = new Hashtable(n);
		for (int i = 0; i < n; i++)
			{
			MaintPackage pp = (MaintPackage)sandbox.elementAt(i);
			Hashtable classList;
			if (!pp.isAll())
				{
				int m = pp.size();
				classList = new Hashtable(m);
				for (int j = 0; j < m; j++)
					{
					Object key = pp.elementAt(j);
					classList.put(key, key);
					}
				}
			else
				classList = emptyHash;
			directory.put(pp.getName(), classList);
			}
		}
	Hashtable parsed = null;
	if (classCtlFound)
		{
		try
			{
			// the class control is loaded on first use
			if (classCtl == null)
				classCtl = (ClassCtl)Class.forName("COM.RalbeTo.DBSystem.DBClassCtl").newInstance();
			// The class control parses the string against that directory; its result is turned
			// back into a sorted vector, or null is returned.
			parsed = classCtl.parseSandboxString(directory, sandboxString);
			}
		catch (Throwable exc)
			{
			classCtlFound = false;
			return null;
			}
		}
	return parsed != null ? vectorize(parsed) : null;
	}

public String progressMessage(int code, Throwable exception)
	{
	String text;
	switch (code)
		{
		case MaintProgress.ABORT_SOURCE_UNAVAILABLE:
			text = "Unable to lock source database for copy";
			break;
		case MaintProgress.ABORT_NOT_SUPPORTED:
			text = "This copy operation is not currently supported";
			break;
		case MaintProgress.ABORT_SOURCE_ACCESS:
			text = "Unable to access source database";
			break;
		case MaintProgress.ABORT_TARGET_CREATE:
			text = "Unable to create source database";
			break;
		case MaintProgress.ABORT_COPY_FAILURE:
			text = "Failure during copy";
			break;
		case MaintProgress.ABORT_HDR_FAILURE:
			text = "Failure copying Database Header";
			break;
		case MaintProgress.ABORT_TARGET_URL:
			text = "Invalid Target URL";
			break;
		case MaintProgress.ABORT_TARGET_LOCKED:
			text = "Target database is locked by another process";
			break;
		case MaintProgress.ABORT_SOURCE_INVALID:
			text = "Source database is not valid for this copy";
			break;
		case MaintProgress.OVERRIDE_SOURCE_OVERRIDE:
			text = "Source database is not valid for copy";
			break;
		case MaintProgress.ABORT_REPLICA_STANDBY:
			text = "Source database has a standby and can't have replica";
			break;
		case MaintProgress.ABORT_STANDBY_REPLICA:
			text = "Source database has a replica and can't have standby";
			break;
		case MaintProgress.ABORT_SOURCE_ACTIVE:
			text = "Source database is active";
			break;
		case MaintProgress.OVERRIDE_TARGET_FROM:
			text = "Target database is not valid for from";
			break;
		case MaintProgress.OVERRIDE_STANDBY_INVALID:
			text = "Target database is not standby copy";
			break;
		case MaintProgress.OVERRIDE_REPLICA_INVALID:
			text = "Target database is not replica copy";
			break;
		case MaintProgress.OVERRIDE_BACKUP_INVALID:
			text = "Target database is not backup copy";
			break;
		case MaintProgress.OVERRIDE_TARGET_ACTIVE:
			text = "Target database is active";
			break;
		case MaintProgress.OVERRIDE_STANDBY_MISMATCH:
			text = "Target database isn't the prior standby copy of the source";
			break;
		case MaintProgress.OVERRIDE_REPLICA_MISMATCH:
			text = "Target database isn't the prior replica copy of the source";
			break;
		case MaintProgress.OVERRIDE_BACKUP_MISMATCH:
			text = "Target database isn't the prior backup copy of the source";
			break;
		case MaintProgress.ABORT_REDO_INVALID:
			text = "No valid roll forward log found";
			break;
		case MaintProgress.ABORT_TARGET_READONLY:
			text = "Target database is readonly";
			break;
		case MaintProgress.OVERRIDE_REDO_INCOMPLETE:
			text = "Unable to roll forward all generations";
			break;
		case MaintProgress.ABORT_REDO_FAILURE:
			text = "Failure during roll forward";
			break;
		case MaintProgress.OVERRIDE_TARGET_OVERRIDE:
			text = "Target database exists";
			break;
		case MaintProgress.ABORT_DUPLICATE_IN_LIST:
			text = "The logical database list contains a duplicate name";
			break;
		case MaintProgress.ABORT_INVALID_NAME:
			text = "An invalid database name was specified";
			break;
		default:
			// Codes not listed here go to BuildManager, whose text is returned without the
			// exception suffix added below.
			return BuildManager.progressMessage(code, exception);
		}
	// The exception is appended, and with tracing on its stack trace goes to debugOut.
	if (exception != null) text += " -- " + exception;
	if (debugOut != null && exception != null) exception.printStackTrace(debugOut);
	return text;
	}	// end progressMessage()

public void putInt(String name, int value)
	{
	// Stored values are saved when close runs.
	saveProp.put(name, String.valueOf(value));
	}

public void putString(String name, String value)
	{
	saveProp.put(name, value);
	}

public void refresh()
	{
	// Each database is read again; an unreadable current one is deselected but kept in the list.
	for (int i = 0; i < databases.size(); i++)
		if (!((MaintDatabase)databases.elementAt(i)).read() &&
			current == databases.elementAt(i)) current = null;
	}	// end refresh()

protected long restore(MaintDatabase database, long physicalId, long maxGen, long minGen,
	boolean override, MaintProgress progress)
	{
	// get log file information
	MaintLog logFile = new MaintLog((MaintDatabaseDir)database);
	// Journal sets come from the first log file of type 2; with no parse or no such file the list
	// stays empty.
	MaintLogSet logSets[] = new MaintLogSet[0];
	if (logFile.parse())
		{
		MaintLogFile files[] = logFile.getFiles();
		MaintLogFile logLog = null;
		for (int i = 0; logLog == null && i < files.length; i++)
			if (files[i].getType() == 2)
				logLog = files[i];
		if (logLog != null)
			{
			MaintLogSet sets[] = logLog.getSets();
			if (sets != null) logSets = sets;
			}
		}
	// build list of journal files to roll forward
	long gen = minGen;
	// Walks the sets in order, keeping those with the target id, gen at least the running gen and
	// mode bits 0xc000 equal to 0x4000, and moves the running gen past each kept one; e.g. minGen
	// 5 with gens 5, 6, 4 keeps 5 and 6 and ends at 7.
	for (int i = 0; i < logSets.length; i++)
		{
		MaintLogSet logSet = logSets[i];
		if (logSet.getId() == physicalId
			&& logSet.getGen() >= gen
			&& (logSet.getMode() & 0xc000) == 0x4000)
			gen = logSet.getGen() + 1;
		else logSets[i] = null;
		}
	// perform roll forward using journal files
	if (gen > minGen)
		{
		// When the usable sets reach past a nonzero maxGen, override code 22 is asked. Only sets
		// whose next generation is at most maxGen (any, for a maxGen of 0) are then replayed.
		if (maxGen != 0 && maxGen < gen &&
			!progress.override(MaintProgress.OVERRIDE_REDO_INCOMPLETE, null, override)) return 0;
		try
			{
			// One statement with bits 0xff00 cleared from its lock mask replays every set, sharing
			// the table and key maps; any throwable aborts and returns -1.
			DBSession session = new MaintSession((MaintDatabaseDir)database);
			DBStnt stnt = new DBStnt(null);
			session.addStnt(stnt);
			stnt.lockMask &= ~0xff00;
			Hashtable tables = new Hashtable();
			Hashtable keys = new Hashtable();
			DBLogRecover logRecover = new DBLogRecover();
			for (int i = 0; i < logSets.length; i++)
				if (logSets[i] != null)
					{
					MaintLogSet logSet = logSets[i];
					long nextGen = logSet.getGen() + 1;
					if (maxGen == 0 || nextGen <= maxGen)
						{
						progress.progress(MaintProgress.RESTORE_GEN, null, 0, nextGen, 0, true);
						log("  Restore Generation " + nextGen, false);
						logSet.restore(stnt, logRecover, tables, keys);
						}
					}
			session.remove();
			}
		catch (Throwable exc)
			{
			progress.abort(MaintProgress.ABORT_REDO_FAILURE, exc);
			return -1;
			}
		}
	// Returns the gen reached when maxGen is 0, otherwise maxGen; a declined override returns 0 so
	// copy leaves the header alone.
	return maxGen == 0 ? gen : maxGen;
	}	// end restore()

public boolean setCurrent(MaintDatabase current)
	{
	// Null always succeeds and clears the selection; other values are kept only if that same
	// object is in the list, otherwise nothing is selected and false is returned.
	boolean set = current == null;
	this.current = null;
	for (int i = 0; !set && i < databases.size(); i++)
		if (set = current == databases.elementAt(i))
			this.current = current;
	return set;
	}	// end setCurrent()

public void setLineSize(int lineSize)
	{
	this.lineSize = lineSize;
	}

public void setOut(PrintWriter out)
	{
	// Ignored unless trace is on.
	if (trace) this.out = out;
	}

// sort packages into package and class order

protected Vector sort(Vector sandbox)
	{
	Vector sorted = new Vector();
	sorted.ensureCapacity(sandbox.size());
	Enumeration elements = sandbox.elements();
	while (elements.hasMoreElements())
		{
		MaintPackage sp = (MaintPackage)elements.nextElement();
		// sort sandbox
		MaintPackage ssp = new MaintPackage(sp.getName(), sp.isAll());
		ssp.ensureCapacity(sp.size());
		if (!ssp.isAll()) build(ssp, sp.elements());
		insert(sorted, ssp);
		}
	return sorted;
	}	// end sort()

public int stateToModifier(int state)
	{
	// State 0 counts as 1, "image"; e.g. 4 gives index 2 and an unknown state gives -1.
	if (state == 0) state = 1;
	int code = -1, i = 0;
	while (i < modifierToState.length)
		if (modifierToState[i++] == state)
			{
			code = --i;
			break;
			}
	return code;
	}

public String stringCatalogs(String catName[])
	{
	StringBuffer catList = new StringBuffer();
	// Joins with ';' as extractCatalogs expects.
	for (int i = 0; i < catName.length; i++)
		{
		if (i > 0) catList.append(';');
		catList.append(catName[i]);
		}
	return catList.toString();
	}

public String stringOptions(Properties options)
	{
	StringBuffer sb = new StringBuffer();
	// key=value pairs joined by ';'; null when there are no options or none have values.
	if (options != null)
		for (Enumeration props = options.propertyNames(); props.hasMoreElements(); )
			{
			String key = (String)props.nextElement();
			if (options.getProperty(key) != null)
				{
				if (sb.length() > 0) sb.append(';');
				sb.append(key).append('=').append(options.getProperty(key));
				}
			}
	return sb.length() > 0 ? sb.toString() : null;
	}	// end stringOptions()

public String toHeading()
	{
    // Column widths match toMarker, e.g. "Physical Id" centered in 17 adds three spaces on each
    // side.
    return
  		"Number" + center("Physical Id", 17) +
		" " + center("Mode", 4) +
		" " + center("Gen", 8) +
		" " + center("Locked/Timestamp", 19) +
		" " + center("Name/URL", 21);
	}	// end toHeading()

public String toLogHeading()
	{
    return
  		center("Log Type", 13) +
		" " + center("Gen", 8) +
		" " + center("Timestamp", 19);
	}	// end toLogHeading()

public String toMarker()
	{
	// 79 characters, the default lineSize.
	return "====== ================ ==== ======== =================== =====================";
	}	// end toMarker()

public synchronized boolean unlockSourceDatabase()
	{
	MaintDatabase database = lockedSourceDatabase;
	// The field is cleared first, so a second call returns false.
	lockedSourceDatabase = null;
	return database != null && database.unlockDatabase();
	}	// end unlockSourceDatabase()

public synchronized boolean unlockTargetDatabase()
	{
	MaintDatabase database = lockedTargetDatabase;
	lockedTargetDatabase = null;
	return database != null && database.unlockDatabase();
	}	// end unlockTargetDatabase()

	// Convert hashtable directory to vector of packages
	// Makes shallow copy of each package

protected Vector vectorize(Hashtable directory)
	{
	Vector sandbox = new Vector();
	for (Enumeration names = directory.keys(); names.hasMoreElements(); )
		{
		String name = (String)names.nextElement();
		Hashtable packageIn = (Hashtable)directory.get(name);
		// An empty class table marks a whole package; class names and packages are inserted in
		// sorted order.
		MaintPackage packageOut = new MaintPackage(name, packageIn.size() == 0);
		build(packageOut, packageIn.keys());
		insert(sandbox, packageOut);
		}
	return sandbox;
	}	// end vectorize()

}	// end class MaintCtlImplementation
