/*
 * Runs the class DDL commands (create class, drop class, and schema drop of classes) for the
 * ExecDDL dispatcher that init stores in ddlMain, so init must run before exec. exec maps the
 * command keyword to a code through ddTable. createClass checks a Java class's name, bytes and
 * supertypes, then stores one catalog row through dctInsert. dropClass walks dependent catalog
 * rows with afdScan, dstScan and vfdScan, then removes the class with dctPurge. Each of these
 * helpers pops its keys from the ValueStack into system.bind slots, builds its plan once, caches
 * it on the DTSystem and runs it through ExecDDLx.
 */
package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBCatalog;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBMeta;
import COM.RalbeTo.DBSystem.DBMetaKeyed;
import COM.RalbeTo.DBSystem.DBMetaObject;
import COM.RalbeTo.DBSystem.DBMetaVariable;
import COM.RalbeTo.DBSystem.DBObjLocator;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.DBTable;
import COM.RalbeTo.DBSystem.DBUserCatalog;
import COM.RalbeTo.DBSystem.ExecBlock;
import COM.RalbeTo.DBSystem.ExecDelete;
import COM.RalbeTo.DBSystem.ExecExec;
import COM.RalbeTo.DBSystem.ExecIndex;
import COM.RalbeTo.DBSystem.ExecInsert;
import COM.RalbeTo.DBSystem.ExecProd;
import COM.RalbeTo.DBSystem.Executable;
import COM.RalbeTo.DBSystem.Interpretable;
import COM.RalbeTo.DBSystem.KeyDescr;
import COM.RalbeTo.DBSystem.Loadable;
import COM.RalbeTo.DBSystem.StackBuffer;
import COM.RalbeTo.DBSystem.StackCtl;
import COM.RalbeTo.DBSystem.StackLogf;
import COM.RalbeTo.DBSystem.ValueDescr;
import COM.RalbeTo.DBSystem.ValueStack;

import java.lang.reflect.Modifier;
import java.util.Hashtable;

public class ExecDDLc
implements Executable, Loadable
{
	/**
	 * Command code for the schema-wide class drop; ddTable maps the "schema.dropclass" keyword to
	 * it and exec's switch handles it.
	 */
	public final static int SCHEMA_DROP_CLASS = - 1;

	/**
	 * Maps each command keyword to the code that ddlMain.exec returns and exec switches on.
	 */
	public static Hashtable ddTable= new Hashtable();
	/**
	 * Only key presence matters here: createClass rejects a class whose lowercased simple name is
	 * one of these keys.
	 */
	public static Hashtable deviceTab = new Hashtable();
	/**
	 * Package prefixes that checkJava compares case-insensitively; a loaded class whose name
	 * starts with one of them is refused.
	 */
	protected final static String javaTab[] = { "java.","com.firstsql.dbcp",
		"com.firstsql.dtsystem","com.firstsql.dbsystem"};
	/**
	 * Three key parts for the first index of the t12 table, which dctInsert and dctPurge build.
	 */
	protected KeyDescr dctk[] = {
		new KeyDescr((byte) 69, 10, 1, true),
		new KeyDescr((byte) 69, 10, 11, true),
		new KeyDescr((byte) 69, 10, 21, true)
	};
	/**
	 * Six key parts for the n6145 index, used by dstScan and as the second index in dctInsert and
	 * dctPurge.
	 */
	protected KeyDescr dstk[] = {
		new KeyDescr((byte) 69, 10, 51, true),
		new KeyDescr((byte) 69, 10, 61, true),
		new KeyDescr((byte) 69, 10, 71, true),
		new KeyDescr((byte) 69, 10, 1, true),
		new KeyDescr((byte) 69, 10, 11, true),
		new KeyDescr((byte) 69, 10, 21, true)
	};
	/**
	 * Single key part for the third t12 index in dctInsert and dctPurge.
	 */
	protected KeyDescr djtk[] = {
		new KeyDescr((byte) 69, 10, 81, true)
	};
	static
	{
		ddTable.put("createclass", new Integer(DBSession.CREATE_CLASS));
		ddTable.put("dropclass", new Integer(DBSession.DROP_CLASS));
		ddTable.put("schema.dropclass", new Integer(SCHEMA_DROP_CLASS));
		deviceTab.put("con","con");
		deviceTab.put("prn","prn");
		deviceTab.put("lpt1","lpt1");
		deviceTab.put("lpt2","lpt2");
		deviceTab.put("lpt3","lpt3");
		deviceTab.put("lpt4","lpt4");
		deviceTab.put("lpt5","lpt5");
		deviceTab.put("lpt6","lpt6");
		deviceTab.put("lpt7","lpt7");
		deviceTab.put("lpt8","lpt8");
		deviceTab.put("lpt9","lpt9");
		deviceTab.put("com1","com1");
		deviceTab.put("com2","com2");
		deviceTab.put("com3","com3");
		deviceTab.put("com4","com4");
		deviceTab.put("com5","com5");
		deviceTab.put("com6","com6");
		deviceTab.put("com7","com7");
		deviceTab.put("com8","com8");
		deviceTab.put("com9","com9");
	}

	/**
	 * Set only by init; every method reads the session, system and helpers through it.
	 */
	ExecDDL ddlMain;

	protected boolean afdScan(DTSystem system, ValueStack s, boolean frag)
		throws DBException
	{
		// Pops three keys: the top value goes to slot 2, so the first value pushed ends up in slot
		// 0.
		system.bind.putValue(s.popValue(), 2, 0);
		system.bind.putValue(s.popValue(), 1, 0);
		system.bind.putValue(s.popValue(), 0, 0);
		if (system.afd == null)
		{
			// In this mode the plan looks rows up through the n1003 index with ExecIndex;
			// otherwise ExecProd scans every block of t2.tab and filters each row with t2c2.
			boolean native_index = system.session.checkMode(DBSession.MODE_LEVEL_BETA2);
			DBMeta t2index[] = (native_index ?
					new DBMeta[]{new DBMetaKeyed(system.idx, "",
					"n1003.ndx", 512, 79, 0, 0, null,
					1, 3, ddlMain.addk, system.session.indexMeta)} : null);
			DBTable t2table = new DBMetaVariable(system.id, "", "t2.tab",
					2048, 93,
					8, 93, null,
					DBCatalog.COLUMNS_COLUMNS, t2index, system.session.catMeta).makeTable(system, 0);
			// Puts the new table at the front of the system's linked table list before opening it.
			t2table.link = system.head;
			system.head = t2table;
			t2table.open(1);

			// t2c0 to t2c2 each compare one bind slot with COLUMNS_COLUMNS 5, 6 and 7, and each
			// later array joins its comparison to the previous one through StackLogf, so t2c2
			// carries all three tests.
			Interpretable t2c0[]= {
				new StackBuffer(system.bind, 0, 1),
				new StackBuffer(t2table, DBCatalog.COLUMNS_COLUMNS[5], 1),
				DBUserCatalog.makeComp(2)
			};
			Interpretable t2c1[]= {
				new StackBuffer(system.bind, 1, 1),
				new StackBuffer(t2table, DBCatalog.COLUMNS_COLUMNS[6], 1),
				DBUserCatalog.makeComp(2),
				((StackLogf)DBUserCatalog.makeOp(new StackLogf(), 0)).set(t2c0)
			};
			Interpretable t2c2[]= {
				new StackBuffer(system.bind, 2, 1),
				new StackBuffer(t2table, DBCatalog.COLUMNS_COLUMNS[7], 1),
				DBUserCatalog.makeComp(2),
				((StackLogf)DBUserCatalog.makeOp(new StackLogf(), 0)).set(t2c1)
			};
			// The three bind values in order, used as the index key when the native index is
			// chosen.
			Interpretable t2ci[]= {
				new StackBuffer(system.bind, 0, 1),
				new StackBuffer(system.bind, 1, 1),
				new StackBuffer(system.bind, 2, 1)
			};
			// A match yields four columns, which is why dropClass drops four stack entries after a
			// successful afdScan.
			Interpretable afdc[]= {
				new StackBuffer(t2table, DBCatalog.COLUMNS_COLUMNS[0], 1),
				new StackBuffer(t2table, DBCatalog.COLUMNS_COLUMNS[1], 1),
				new StackBuffer(t2table, DBCatalog.COLUMNS_COLUMNS[2], 1),
				new StackBuffer(t2table, DBCatalog.COLUMNS_COLUMNS[3], 1)
			};
			Executable t2prod[]={
					native_index ?
						(Executable)new ExecIndex(t2table, t2table.head, t2ci, t2c2) :
						(Executable)new ExecProd(new Executable[]{new ExecBlock(t2table)}, t2c2, 0)
			};
			// Cached on the system, so later calls only refill the bind slots.
			system.afd = new ExecExec(t2prod[0], afdc);
		}
		return ExecDDLx.scanDB(s, system.afd, frag);
	}
/**
 *
 * Check the inheritance of a class.
 */
	protected boolean checkImplements(Class cls, String e)
	{
		// Gives true when the class itself, a searched superclass, or any interface reached
		// recursively has the name e.
		if (cls.getName().equals(e))
		{
			return true;
		}
		Class superCls = cls.getSuperclass();
		// The superclass is not followed when the session reports that this class's own name
		// passes checkClass.
		if (superCls == null || ddlMain.session.checkClass(cls.getName()))
			; // the superclass is not searched
		else
		{
			if (checkImplements(superCls, e))
			{
				return true;
			}
		}
		Class clsi[] = cls.getInterfaces();
		int i;
		for (i = 0; i < clsi.length; i++)
		{
			if (checkImplements(clsi[i], e))
			{
				break;
			}
		}
		// i is below the length only when the loop broke on a matching interface.
		return (i < clsi.length);
	}
	protected void checkInherits(String inhl[], String inh, Edge e)
		throws DBException
	{
		// A matching entry is set to null, so callers can later check that every listed name was
		// matched.
		for (int i = 0; i < inhl.length; i++)
		{
			if (inh.equals(inhl[i]))
			{
				inhl[i] = null;
				return;
			}
		}
		// A supertype that is not listed must pass the session's checkClass, or the create fails
		// with code -55.
		if (!ddlMain.session.checkClass(inh))
		{
			throw new DDException(-55, e);
		}
	}
	public static boolean checkJava(String cls)
	{
		int clen = cls.length();
		for (int i = 0; i < javaTab.length; i++)
		{
			// Only names longer than a prefix are tested. For example, "java.lang.String" (16
			// chars) is longer than "java." (5), its first five chars match, and the result is
			// false.
			if (clen > javaTab[i].length())
			{
				if (javaTab[i].equalsIgnoreCase(
					cls.substring(0, javaTab[i].length())))
				{
					return false;
				}
			}
		}
		return true;
	}
	protected void createClass(DTSystem system, ValueStack s, Node e)
		throws DBException
	{
		// The requested class name comes from the first edge and the implementing Java class name
		// from the second.
		ddlMain.checkAuthName(ddlMain.system, e.edge[0]);
		String requested = ddlMain.getAuthName(e.edge[0]);
		String implement = e.edge[1].obj.toString();
		String inherits[] = new String[0];
		int ofs = 0;
		// A third edge with op 4 is a list of inherited classes, and ofs becomes 1 only if a
		// fourth edge follows. Any other third edge sets ofs to 1. A nonzero ofs stores no class
		// bytes.
		if (e.edge.length > 2)
		{
			Edge qi = e.edge[2];
			if (qi.op == 4)
			{
				ofs = (e.edge.length <= 3) ? 0 : 1;
				Node inh = (Node) qi.obj;
				inherits = new String[inh.edge.length];
				for (int i = 0; i < inherits.length; i++)
				{
					// Each inherited reference must resolve to a class domain, or the create fails
					// with -58. Six stack entries are then dropped and the next value is popped as
					// the inherited name.
					system.classCtl.loadClassReference(s, inh.edge[i]);
					if (ddlMain.system.session.findDBClassDomain(s) == null)
					{
						throw new DDException(-58, inh.edge[i]);
					}
					ddlMain.stackDrop(s, 6);
					inherits[i] = s.popValue().toString();
				}
			}
			else
			{
				ofs = 1;
			}
		}
// Must conform unicode alphabetic categories.
		boolean unic = true;
		int ilen = implement.length();
		unic = (ilen <= 0) ? false : unic;
		// pch 0 means the next char starts an identifier. For example, "a.b" passes because the
		// dot resets pch, but in "a..b" the second dot must start an identifier and fails.
		for (int i = 0, pch = 0; unic && i < ilen; i++)
		{
			char ch = implement.charAt(i);
			if (pch == 0)
			{
				unic = Character.isJavaIdentifierStart(ch);
				pch = 1;
			}
			else
			{
				if (!(unic = Character.isJavaIdentifierPart(ch)))
				{
// a dot starts the next identifier
					unic = (ch == '.');
					pch = unic ? 0 : 1;
				}
			}
		}
		// Only the part after the last dot is checked against deviceTab, ignoring case. For
		// example, "x.Con" becomes "con" and is rejected with -71, as is any name that failed the
		// loop.
		if (!unic || deviceTab.get(implement.substring(
				implement.lastIndexOf('.') + 1).toLowerCase()) != null)
		{
			throw new DDException(-71, e.edge[1]);
		}
		byte implb[]= ddlMain.session.loadClassBytes(implement);
		if (implb == null)
		{
			throw new DDException(DTSystem.NOT_FOUND, e.edge[1]);
		}
		// Without a session class controller the class cannot be loaded, and the else branch
		// reports NOT_FOUND.
		if (ddlMain.session.classCtl != null)
		{
			Class dbc;
			try
			{ // use forced: check java again (name, super)
				// ClassNotFoundException and LinkageError are both reported as NOT_FOUND on the
				// implementing-class edge.
				dbc = new ForceClassLoader(ddlMain.session.classCtl, implement,
					implb).loadClass(implement);
			}
			catch (ClassNotFoundException ex)
			{
				throw new DDException(DTSystem.NOT_FOUND, e.edge[1]);
			}
			catch (LinkageError ex)
			{
				throw new DDException(DTSystem.NOT_FOUND, e.edge[1]);
			}
			String dbcn = dbc.getName();
			// A requested name that matches a built-in class, or a loaded name under a javaTab
			// prefix, fails with -45.
			if (BaseClassCtl.findBuiltInClass(requested) != null ||
				!checkJava(dbcn))
			{
				throw new DDException(-45, e.edge[1]);
			}
			// For example, requested "Point" and loaded "geo.Point" match, because the part after
			// the last dot is compared ignoring case.
			if (!requested.equalsIgnoreCase(
		     	dbcn.substring(dbcn.lastIndexOf('.') + 1)))
			{
// the simple java class name must match the requested name
				throw new DDException(-42, e.edge[1]);
			}
	     	// checkInherits clears the superclass's entry when it is listed. supn is kept only
	     	// when inherits is non-empty and its first entry was cleared, which means the
	     	// superclass was named first.
	     	Class sup = dbc.getSuperclass();
	     	String supn = null;
			if (sup != null)
			{
				supn = sup.getName();
				checkInherits(inherits, supn, e.edge[1]);
				if (inherits.length == 0 || inherits[0] != null)
				{
					supn = null;
				}
			}
			// Serializable counts whether it is a direct interface or is reached through
			// checkImplements.
			String sern = java.io.Serializable.class.getName();
			boolean has_serializable = false;
			Class dbci[]= dbc.getInterfaces();
			for (int i = 0; i < dbci.length; i++)
			{
				String dbcu = dbci[i].getName();
				has_serializable |= sern.equals(dbcu);
				checkInherits(inherits, dbcu, e.edge[1]);
			}
			has_serializable = has_serializable || checkImplements(dbc, sern);
			// When the list length is not the interface count plus one, every listed name must
			// have been matched to the superclass or an interface, else -56. When the lengths are
			// equal this check is skipped.
			if (inherits.length != dbci.length + 1)
			{
				boolean allFound = true;
				for (int i = 0; i < inherits.length; i++)
				{
					allFound &= (inherits[i] == null);
				}
				if (!allFound)
				{
					throw new DDException(-56, e.edge[1]);
				}
			}
			// Catalog type: 0 for an interface, 1 for an abstract class, 5 for a concrete
			// serializable class, 2 for any other class.
			int klass = 1;
			if (dbc.isInterface())
			{
				klass = 0;
			}
			else
			{
				int flags = dbc.getModifiers();
				if (Modifier.isAbstract(flags))
				{
					klass = 1;
				}
				else if (Modifier.isInterface(flags))
				{
					klass = 1;
				}
				else if (has_serializable)
				{
					klass = 5;
				}
				else
				{
					klass = 2;
				}
			}
			// Row values are pushed in column order. Without a stored superclass that is 5 values,
			// 3 placeholders, the Java name, the bytes, the type and 0, twelve in all, matching
			// the twelve slots dctInsert pops.
			s.pushValue((byte) 69, ddlMain.session.catalogName);
			s.pushValue((byte) 69, ddlMain.session.userDatabase);
			s.pushValue((byte) 69, requested);
			s.pushValue((byte) 69, "java");
			s.pushValue((byte) 69, (byte) 2);
			// The superclass is stored only if findDBClass finds it in the catalog; otherwise the
			// placeholder path below is taken.
			if (supn != null)
			{
				s.pushValue((byte) 69, supn);
				if (ddlMain.session.findDBClass(s) != null)
				{
					ddlMain.stackDrop(s, 6);
				}
				else
				{
					supn = null;
				}
			}
			if (supn == null)
			{
				s.pushValue((byte) 69, (byte) 2);
				s.pushValue((byte) 69, (byte) 2);
				s.pushValue((byte) 69, (byte) 2);
			}
			s.pushValue((byte) 69, dbcn);
			if (ofs != 0)
			{ //no class bytes are stored
				s.pushValue((byte) 69, (byte) 2);
			}
			else
			{
				s.pushValue((byte) 69, new DBObjLocator(ddlMain.system.session, implb));
			}
			s.pushValue((byte) 17, new Long(klass)); //type
			s.pushValue((byte) 17, new Long(0));
			// A false result from the insert means the row already exists, and it is reported on
			// the requested-name edge.
			if (!dctInsert(ddlMain.system, s))
		       	{
				throw new DDException(DTSystem.EXISTS, e.edge[0]);
			}
		}
		else
		{
			throw new DDException(DTSystem.NOT_FOUND, e.edge[1]);
		}
	}
	protected boolean dctInsert(DTSystem system, ValueStack s)
		throws DBException
	{
		// Pops twelve values into slots 11 down to 0, so the first value pushed lands in slot 0.
		system.bind.putValue(s.popValue(), 11, 0);
		system.bind.putValue(s.popValue(), 10, 0);
		system.bind.putValue(s.popValue(), 9, 0);
		system.bind.putValue(s.popValue(), 8, 0);
		system.bind.putValue(s.popValue(), 7, 0);
		system.bind.putValue(s.popValue(), 6, 0);
		system.bind.putValue(s.popValue(), 5, 0);
		system.bind.putValue(s.popValue(), 4, 0);
		system.bind.putValue(s.popValue(), 3, 0);
		system.bind.putValue(s.popValue(), 2, 0);
		system.bind.putValue(s.popValue(), 1, 0);
		system.bind.putValue(s.popValue(), 0, 0);
		// The insert plan declares all three t12 indexes, opens the table with 2 rather than the 1
		// used by the scans, and is cached in system.dcti.
		if (system.dcti == null)
		{
			DBMetaKeyed t12index_0 = new DBMetaKeyed(system.idx, "",
				"n6144.ndx", 512, 39, 0, 0, null,
				1025, dctk, system.session.indexMeta);
			DBMetaKeyed t12index_1 = new DBMetaKeyed(system.idx, "",
				"n6145.ndx", 512, 69, 0, 0, null,
				1025, dstk, system.session.indexMeta);
			DBMetaKeyed t12index_2 = new DBMetaKeyed(system.idx, "",
				"n6146.ndx", 512, 19, 0, 0, null,
				1025, djtk, system.session.indexMeta);
			DBTable t12table = new DBMetaVariable(system.id, "", "t12.tab",
			2048, 105,
			10, 105, new DBMetaObject(system.ido, "", "t12.dat"),
			DBUserCatalog.DOMAINS_COLUMNS, new DBMeta[]{t12index_0, t12index_1, t12index_2}, system.session.catMeta).makeTable(system, 0);
			t12table.link = system.head;
			system.head = t12table;
			t12table.open(2);

			// Bind slot k feeds DOMAINS_COLUMNS[k] for k from 0 to 11.
			Interpretable dcti[]= {
				new StackBuffer(system.bind, 0, 1),
				new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[0], 2),
			new StackBuffer(system.bind, 1, 1),
			new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[1], 2),
			new StackBuffer(system.bind, 2, 1),
			new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[2], 2),
			new StackBuffer(system.bind, 3, 1),
			new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[3], 2),
			new StackBuffer(system.bind, 4, 1),
			new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[4], 2),
			new StackBuffer(system.bind, 5, 1),
			new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[5], 2),
			new StackBuffer(system.bind, 6, 1),
			new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[6], 2),
			new StackBuffer(system.bind, 7, 1),
			new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[7], 2),
			new StackBuffer(system.bind, 8, 1),
			new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[8], 2),
			new StackBuffer(system.bind, 9, 1),
			new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[9], 2),
			new StackBuffer(system.bind, 10, 1),
			new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[10], 2),
			new StackBuffer(system.bind, 11, 1),
			new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[11], 2)
			};
			system.dcti = new ExecInsert(t12table, dcti, ExecDDLx.test, null, null);
		}
		return ExecDDLx.insertDB(s, system.dcti);
	}
	protected boolean dctPurge(DTSystem system, ValueStack s)
		throws DBException
	{
		// Three keys, the first value pushed landing in slot 0, select the rows to delete.
		system.bind.putValue(s.popValue(), 2, 0);
		system.bind.putValue(s.popValue(), 1, 0);
		system.bind.putValue(s.popValue(), 0, 0);
		if (system.dctd == null)
		{
			DBMetaKeyed t12index_0 = new DBMetaKeyed(system.idx, "",
				"n6144.ndx", 512, 39, 0, 0, null,
				1025, dctk, system.session.indexMeta);
			DBMetaKeyed t12index_1 = new DBMetaKeyed(system.idx, "",
				"n6145.ndx", 512, 69, 0, 0, null,
				1025, dstk, system.session.indexMeta);
			DBMetaKeyed t12index_2 = new DBMetaKeyed(system.idx, "",
				"n6146.ndx", 512, 19, 0, 0, null,
				1025, djtk, system.session.indexMeta);
			DBTable t12table = new DBMetaVariable(system.id, "", "t12.tab",
			2048, 105,
			10, 105, new DBMetaObject(system.ido, "", "t12.dat"),
			DBUserCatalog.DOMAINS_COLUMNS, new DBMeta[]{t12index_0, t12index_1, t12index_2}, system.session.catMeta).makeTable(system, 0);
			t12table.link = system.head;
			system.head = t12table;
			t12table.open(2);

			// Builds the same chained comparisons as the scans, here on DOMAINS_COLUMNS 0 to 2,
			// with the bind slots as the index key.
			Interpretable t12c0[]= {
				new StackBuffer(system.bind, 0, 1),
				new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[0], 1),
				DBUserCatalog.makeComp(2)
			};
			Interpretable t12c1[]= {
				new StackBuffer(system.bind, 1, 1),
				new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[1], 1),
				DBUserCatalog.makeComp(2),
				((StackLogf)DBUserCatalog.makeOp(new StackLogf(), 0)).set(t12c0)
			};
			Interpretable t12c2[]= {
				new StackBuffer(system.bind, 2, 1),
				new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[2], 1),
				DBUserCatalog.makeComp(2),
				((StackLogf)DBUserCatalog.makeOp(new StackLogf(), 0)).set(t12c1)
			};
			Interpretable t12ci[]= {
				new StackBuffer(system.bind, 0, 1),
				new StackBuffer(system.bind, 1, 1),
				new StackBuffer(system.bind, 2, 1)
			};

			// Deletes the rows that ExecIndex finds on the first index; the plan is cached in
			// system.dctd.
			system.dctd = new ExecDelete(t12table, new ExecIndex(t12table, t12table.head, t12ci, t12c2), null);
		}
		return ExecDDLx.purgeDB(s, system.dctd, true);
	}
	/**
	 * Returns 0 on success or an error code. The class's three keys stay on the stack:
	 * stackOver(s,0,3) runs before each helper that pops three values, and at the end dctPurge or
	 * stackDrop(s,3) consumes the keys.
	 */
	int dropClass(DTSystem system, ValueStack s, boolean restrict, boolean control)
		throws DBException
	{
		int rc = 0;
		if (control)
		{
			ddlMain.stackOver(s, 0, 3);
			// When the class is found in the catalog, all seven entries of cx run the same
			// StackCtl, and a nonzero mark on the top value ends the loop.
			StackCtl ctl = new StackCtl(3, 2);
			Interpretable cx[] = {
				ctl, ctl, ctl, ctl, ctl, ctl, ctl,
			};
// scan AFD for A-classes:
			boolean afd_scan = restrict;
			while (rc == 0)
			{
				if (afd_scan)
				{
					ddlMain.stackOver(s, 0, 3);
					if (afdScan(system, s, true))
					{
						ddlMain.stackDrop(s, 4);
						rc = -49;
						break;
					}
				}
// Check the class in the catalog:
				ddlMain.stackOver(s, 0, 3);
				if (ddlMain.session.findDBClassDomain(s) != null)
				{
						DBSystem.interpreter(s, cx);
					if (s.peekValue().getMark() != 0)
					{
						break; //scan is over
					}
				}
				else
				{
					rc = 1;
				}
				afd_scan = true;
			}
			ddlMain.stackDrop(s, 3);
		}
		if (rc == 0)
		{
			// Cascade: each dependent domain found by dstScan is dropped recursively, without
			// restrict or control, using the three columns that the scan returns as its keys.
			if (!restrict)
			{
// Scan the domains and drop the dependent classes:
				while (rc == 0)
				{
					ddlMain.stackOver(s, 0, 3);
					if (dstScan(system, s, true))
					{
						rc = dropClass(system, s, false, false);
					}
					else
					{
						break;
					}
				}
// Scan the AFD for the rest A-classes and drop the referenced tables
				while (rc == 0)
				{
					ddlMain.stackOver(s, 0, 3);
					if (afdScan(system, s, true))
					{
						s.pop();
						if (ddlMain.ttFind(system, s))
						{
							rc = ddlMain.dropTableOrView(system, s);
						}
						else
						{
							rc = 1; //missing table object, server error
						}
					}
					else
					{
						break;
					}
				}
			}
			else
			{
				// A restricted drop fails with -57 if any domain or view depends on the class. It
				// drops 3 or 4 entries to match what dstScan and vfdScan return.
				ddlMain.stackOver(s, 0, 3);
				if (dstScan(system, s, true))
				{
					ddlMain.stackDrop(s, 3);
					rc = -57;
				}
				else
				{
					ddlMain.stackOver(s, 0, 3);
					if (vfdScan(system, s, true))
					{
						ddlMain.stackDrop(s, 4);
						rc = -57;
					}
				}
			}
			// Every view still referencing the class is dropped. One returned value is popped and
			// two are adjusted with stackCtl before dropView.
			while (rc == 0)
			{ //find views referencing the class and drop them
				ddlMain.stackOver(s, 0, 3);
				if (vfdScan(system, s, true))
				{
					s.pop();
					ddlMain.stackCtl(s, 1, 3);
					ddlMain.stackCtl(s, 2, 3);
					rc = ddlMain.dropView(system, s, false, false);
				}
				else
				{
					break;
				}
			}
		}
// Drop the catalog references as a last
		if (rc == 0)
		{
			dctPurge(system, s);
		}
		else
		{
			ddlMain.stackDrop(s, 3);
		}
		return rc;
	}
	protected boolean dstScan(DTSystem system, ValueStack s, boolean frag)
		throws DBException
	{
		system.bind.putValue(s.popValue(), 2, 0);
		system.bind.putValue(s.popValue(), 1, 0);
		system.bind.putValue(s.popValue(), 0, 0);
		if (system.dst == null)
		{
			DBMetaKeyed t12index = new DBMetaKeyed(system.idx, "",
				"n6145.ndx", 512, 69, 0, 0, null,
				1, 3, dstk, system.session.indexMeta);
			DBTable t12table = new DBMetaVariable(system.id, "", "t12.tab",
			2048, 105,
			10, 105, new DBMetaObject(system.ido, "", "t12.dat"),
			DBUserCatalog.DOMAINS_COLUMNS, new DBMeta[]{t12index}, system.session.catMeta).makeTable(system, 0);
			t12table.link = system.head;
			system.head = t12table;
			t12table.open(1);

			Interpretable t12c0[]= {
				new StackBuffer(system.bind, 0, 1),
				new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[5], 1),
				DBUserCatalog.makeComp(2)
			};
			Interpretable t12c1[]= {
				new StackBuffer(system.bind, 1, 1),
				new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[6], 1),
				DBUserCatalog.makeComp(2),
				((StackLogf)DBUserCatalog.makeOp(new StackLogf(), 0)).set(t12c0)
			};
			Interpretable t12c2[]= {
				new StackBuffer(system.bind, 2, 1),
				new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[7], 1),
				DBUserCatalog.makeComp(2),
				((StackLogf)DBUserCatalog.makeOp(new StackLogf(), 0)).set(t12c1)
			};
			Interpretable t12ci[]= {
				new StackBuffer(system.bind, 0, 1),
				new StackBuffer(system.bind, 1, 1),
				new StackBuffer(system.bind, 2, 1)
			};
			Interpretable dsti[]={
				new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[0], 1),
				new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[1], 1),
				new StackBuffer(t12table, DBUserCatalog.DOMAINS_COLUMNS[2], 1)
			};
			Executable dstprod = new ExecIndex(t12table, t12table.head, t12ci, t12c2);
			system.dst = new ExecExec(dstprod, dsti);
		}
		return ExecDDLx.scanDB(s, system.dst, frag);
	}
/*
Executes the class commands: create class, drop class and the schema drop of classes.
*/
	public int exec(ValueStack s, int mode)
		throws DBException
	{
		int rc = 0;
		if (mode != 0)
		{
			ddlMain.system.tracel(9,"executing ddlc...");
			ddlMain.system.session.tracel(1, 0, "executing ddlc...");
			Node e = ((Node) ddlMain.edge.obj);
			int cmd = ddlMain.exec(s, ddTable);
			switch (cmd)
			{
			case 0:
			break;
			case DBSession.CREATE_CLASS:
				createClass(ddlMain.system, s, e);
				ddlMain.log(cmd, 0);
			break;
			case DBSession.DROP_CLASS:
				// Pushes the catalog, database and class name as the three keys for dropClass.
				ddlMain.checkAuthName(ddlMain.system, e.edge[0]);
				s.pushValue(
				(byte) 66, ddlMain.session.catalogName);
				s.pushValue(
				(byte) 66, ddlMain.session.userDatabase);
				s.pushValue((byte) 66, ddlMain.getAuthName(e.edge[0]));
				// The drop is restricted when no second edge exists or its value is 0. For
				// example, a second edge with value 1 cascades.
				boolean restrict = ((e.edge.length < 2) ? true :
					(((ValueDescr) e.edge[1].obj).toLong().intValue() == 0));
				// A nonzero code from dropClass is raised as a DDException on the name edge.
				if ((rc = dropClass(ddlMain.system, s, restrict, true)) != 0)
				{
					throw new DDException(rc, e.edge[0]);
				}
				ddlMain.log(cmd, 0);
			break;
			case SCHEMA_DROP_CLASS:
				// The schema drop takes its catalog, schema and name from the first edge instead
				// of the session.
				s.pushValue(
				(byte) 66, ddlMain.getCatalogName(e.edge[0]));
				s.pushValue(
				(byte) 66, ddlMain.getSchemaName(e.edge[0]));
				s.pushValue(
				(byte) 66, ddlMain.getAuthName(e.edge[0]));
				restrict = ((e.edge.length < 2) ? true :
					(((ValueDescr) e.edge[1].obj).toLong().intValue() == 0));
				if ((rc = dropClass(ddlMain.system, s, restrict, true)) != 0)
				{
					throw new DDException (rc, e.edge[0]);
				}
			break;
			default:
				throw new DDException(DTSystem.INVALID, ddlMain.edge);
			}
		}
		return rc;
	}
	public void init(Object para[])
	{
		// para[0] must be the ExecDDL that owns this instance.
		ddlMain = (ExecDDL)para[0];
		ddlMain.system.session.tracel(1, 0,
			"ExecDDLc init(" + ddlMain + ")");
	}
	protected boolean vfdScan(DTSystem system, ValueStack s, boolean frag)
		throws DBException
	{
		// The keys are popped before the mode check, so when that mode is off the stack still
		// shrinks by three and the result is false.
		system.bind.putValue(s.popValue(), 2, 0);
		system.bind.putValue(s.popValue(), 1, 0);
		system.bind.putValue(s.popValue(), 0, 0);
		if (!system.session.checkMode(DBSession.MODE_LEVEL_BETA2))
		{
			return false;
		}
		if (system.vfd == null)
		{
			DBMetaKeyed t13index = new DBMetaKeyed(system.idx, "",
				"n1002.ndx", 512, 69, 0, 0, null,
				1, 3, ddlMain.vfdk, system.session.indexMeta);
			DBTable t13table = new DBMetaVariable(system.id, "", "t13.tab",
				512, 71,
				7, 71,
				null, ddlMain.VIEW_DOMAINS_COLUMNS, new DBMeta[]{t13index}, system.session.catMeta).makeTable(system, 0);
			t13table.link = system.head;
			system.head = t13table;
			t13table.open(1);

			// Compares the keys with VIEW_DOMAINS_COLUMNS 3, 4 and 5 and returns columns 0, 1, 2
			// and 6 of each match, four values, which is why dropClass drops four entries.
			Interpretable t13c0[]= {
				new StackBuffer(system.bind, 0, 1),
				new StackBuffer(t13table, ddlMain.VIEW_DOMAINS_COLUMNS[3], 1),
				DBUserCatalog.makeComp(2)
			};
			Interpretable t13c1[]= {
				new StackBuffer(system.bind, 1, 1),
				new StackBuffer(t13table, ddlMain.VIEW_DOMAINS_COLUMNS[4], 1),
				DBUserCatalog.makeComp(2),
				((StackLogf)DBUserCatalog.makeOp(new StackLogf(), 0)).set(t13c0)
			};
			Interpretable t13c2[]= {
				new StackBuffer(system.bind, 2, 1),
				new StackBuffer(t13table, ddlMain.VIEW_DOMAINS_COLUMNS[5], 1),
				DBUserCatalog.makeComp(2),
				((StackLogf)DBUserCatalog.makeOp(new StackLogf(), 0)).set(t13c1)
			};
			Interpretable t13ci[]= {
				new StackBuffer(system.bind, 0, 1),
				new StackBuffer(system.bind, 1, 1),
				new StackBuffer(system.bind, 2, 1)
			};
			Interpretable vfdi[]={
				new StackBuffer(t13table, ddlMain.VIEW_DOMAINS_COLUMNS[0], 1),
				new StackBuffer(t13table, ddlMain.VIEW_DOMAINS_COLUMNS[1], 1),
				new StackBuffer(t13table, ddlMain.VIEW_DOMAINS_COLUMNS[2], 1),
				new StackBuffer(t13table, ddlMain.VIEW_DOMAINS_COLUMNS[6], 1)
			};
			Executable vfdprod = new ExecIndex(t13table, t13table.head, t13ci, t13c2);
			system.vfd = new ExecExec(vfdprod, vfdi);
		}
		return ExecDDLx.scanDB(s, system.vfd, frag);
	}
}
