package COM.RalbeTo.DBSystem;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * The layout of the catalog tables as Build makes them, and the forms values take in the slots
 * of a row.
 */
public class DBCatalog {
	/**
	 * systables (t1.tab): catalog, schema, name, type, blkl, recl, var_count, rec_alloc,
	 * data_space, file_name, file_type, obj_data_space, obj_file_name, obj_file_type.
	 */
	public static final KeyDescr[] TABLES_COLUMNS = {
		name(1), name(11), name(21), new KeyDescr((byte)17,2,71,true), num(73), num(78), num(83),
		num(88), name(31), name(41), new KeyDescr((byte)17,2,93,true), name(51), name(61),
		new KeyDescr((byte)17,2,95,true)
	};
	/**
	 * syscolumns (t2.tab): catalog, schema, table, column, position, domain catalog, schema and
	 * name, default, is_nullable, disp.
	 */
	public static final KeyDescr[] COLUMNS_COLUMNS = {
		name(1), name(11), name(21), name(31), num(81), name(41), name(51), name(61), name(71),
		new KeyDescr((byte)17,2,86,true), num(88)
	};
	/**
	 * sysdatatypes (t3.tab): catalog, schema, table, column, data_type, flags, precision, scale,
	 * width, collation catalog, schema and name.
	 */
	public static final KeyDescr[] TYPES_COLUMNS = {
		name(1), name(11), name(21), name(31), name(41), num(81), num(86), num(91), num(96),
		name(51), name(61), name(71)
	};
	/**
	 * sysindexes (t5.tab): index catalog, schema, name, table catalog, schema, name, parent
	 * catalog, schema, name, mode, type, blkl, recl, data_space, file_name, file_type, obj
	 * data_space, file_name, file_type.
	 */
	public static final KeyDescr[] INDEXES_COLUMNS = {
		name(1), name(11), name(21), name(71), name(81), name(91), name(101), name(111), name(121),
		num(131), num(136), num(141), num(146), name(31), name(41), new KeyDescr((byte)17,2,151,true),
		name(51), name(61), new KeyDescr((byte)17,2,153,true)
	};
	/**
	 * sysindkeys (t6.tab): index catalog, schema, name, key_name, position, key_flag.
	 */
	public static final KeyDescr[] INDKEYS_COLUMNS = {
		name(1), name(11), name(21), name(31), num(41), new KeyDescr((byte)17,2,46,true)
	};
	/**
	 * sysviews (t7.tab, t7.dat): catalog, schema, name, view_definition, check_option,
	 * is_updateable.
	 */
	public static final KeyDescr[] VIEWS_COLUMNS = {
		name(1), name(11), name(21), name(31), name(41), new KeyDescr((byte)17,2,51,true)
	};
	/**
	 * sysviewtables (t8.tab): view catalog, schema, name, table catalog, schema, name,
	 * is_updateable; systableprivileges (t10.tab): grantor, grantee, table catalog, schema, name,
	 * privilege_type, is_grantable.
	 */
	public static final KeyDescr[] GRANTS_COLUMNS = {
		name(1), name(11), name(21), name(31), name(41), name(51), new KeyDescr((byte)17,2,61,true)
	};
	/**
	 * syscolumnprivileges (t11.tab): grantor, grantee, table catalog, schema, name, column_name,
	 * privilege_type, is_grantable.
	 */
	public static final KeyDescr[] COLUMN_GRANTS_COLUMNS = {
		name(1), name(11), name(21), name(31), name(41), name(51), name(61), new KeyDescr((byte)17,2,71,true)
	};
	protected static final String[] FILES = {"t1.tab", "t2.tab", "t3.tab", "t5.tab", "t6.tab", "t7.tab", "t8.tab", "t10.tab", "t11.tab",
		"t4.tab", "t12.tab"};
	protected static final int[][] SIZES = {{2048,97,7}, {2048,93,8}, {2048,101,8}, {2048,155,13}, {512,48,4},
		{512,53,5}, {512,63,6}, {512,63,6}, {512,73,7}, {512,46,4}, {2048,105,10}};
	protected static final KeyDescr[][] COLUMNS = {TABLES_COLUMNS, COLUMNS_COLUMNS, TYPES_COLUMNS, INDEXES_COLUMNS, INDKEYS_COLUMNS,
		VIEWS_COLUMNS, GRANTS_COLUMNS, GRANTS_COLUMNS, COLUMN_GRANTS_COLUMNS};
	/**
	 * The names Build gives the catalog tables (in the order of FILES) and their columns.
	 */
	public static final String[] NAMES = {
		"systables table_catalog table_schema table_name table_type table_blkl table_recl table_var_count table_rec_alloc"
			+ " table_data_space table_file_name table_file_type obj_data_space obj_file_name obj_file_type",
		"syscolumns table_catalog table_schema table_name column_name ordinal_position domain_catalog domain_schema"
			+ " domain_name column_default is_nullable column_disp",
		"sysdatatypes table_or_domain_catalog table_or_domain_schema table_or_domain_name column_name data_type data_flags"
			+ " data_precision data_scale data_width collation_catalog collation_schema collation_name",
		"sysindexes index_catalog index_schema index_name table_catalog table_schema table_name parent_catalog parent_schema"
			+ " parent_name index_mode index_type index_blkl index_recl index_data_space index_file_name index_file_type"
			+ " obj_data_space obj_file_name obj_file_type",
		"sysindkeys index_catalog index_schema index_name key_name ordinal_position key_flag",
		"sysviews table_catalog table_schema table_name view_definition check_option is_updateable",
		"sysviewtables view_catalog view_schema view_name table_catalog table_schema table_name is_updateable",
		"systableprivileges grantor grantee table_catalog table_schema table_name privilege_type is_grantable",
		"syscolumnprivileges grantor grantee table_catalog table_schema table_name column_name privilege_type is_grantable",
		"sysusers user_name user_password user_catalog user_schema privilege",
		"sysdomains domain_catalog domain_schema domain_name domain_type domain_default super_catalog super_schema super_name"
			+ " class_name class_code class_mode class_evaluation"
	};
	/**
	 * The indexes of the catalog tables: table, file, record length, unique, key columns.
	 */
	protected static final Object[][] KEYS = {
		{new Integer(0), "n2048.ndx", new Integer(39), new Integer(1), new int[] {0,1,2}},
		{new Integer(1), "n2049.ndx", new Integer(49), new Integer(1), new int[] {0,1,2,3}},
		{new Integer(1), "n1003.ndx", new Integer(79), new Integer(1), new int[] {5,6,7,0,1,2,3}},
		{new Integer(2), "n2050.ndx", new Integer(49), new Integer(1), new int[] {0,1,2,3}},
		{new Integer(3), "n2051.ndx", new Integer(39), new Integer(1), new int[] {0,1,2}},
		{new Integer(3), "n2052.ndx", new Integer(39), new Integer(0), new int[] {3,4,5}},
		{new Integer(3), "n2053.ndx", new Integer(39), new Integer(0), new int[] {6,7,8}},
		{new Integer(4), "n2054.ndx", new Integer(44), new Integer(1), new int[] {0,1,2,4}},
		{new Integer(5), "n4096.ndx", new Integer(39), new Integer(1), new int[] {0,1,2}},
		{new Integer(6), "n4097.ndx", new Integer(69), new Integer(1), new int[] {0,1,2,3,4,5}},
		{new Integer(6), "n4098.ndx", new Integer(69), new Integer(1), new int[] {3,4,5,0,1,2}},
		{new Integer(7), "n4100.ndx", new Integer(69), new Integer(1), new int[] {2,3,4,0,5,1}},
		{new Integer(7), "n4101.ndx", new Integer(69), new Integer(1), new int[] {2,3,4,1,5,0}},
		{new Integer(8), "n4102.ndx", new Integer(79), new Integer(1), new int[] {2,3,4,0,6,1,5}}
	};

	public static KeyDescr name(int disp) {
		return new KeyDescr((byte)69,10,disp,true);
	}

	static KeyDescr num(int disp) {
		return new KeyDescr((byte)19,5,disp,true);
	}

	/**
	 * The description of catalog table 0 (systables), 1 (syscolumns), 2 (sysdatatypes), 3
	 * (sysindexes), 4 (sysindkeys), 5 (sysviews), 6 (sysviewtables), 7 (systableprivileges) or 8
	 * (syscolumnprivileges), 9 (sysusers) or 10 (sysdomains) as Build makes it, with its indexes when keys is set.
	 */
	public static DBMetaVariable meta(int which, DBSession session, boolean keys) {
		DBTableId id = new DBTableId("definition_schema",99,0L,4);
		Vector k = new Vector();
		for (int i=0; keys && i<KEYS.length; i++) {
			if (((Integer)KEYS[i][0]).intValue()==which) {
				int[] c = (int[])KEYS[i][4];
				KeyDescr[] kd = new KeyDescr[c.length];
				for (int j=0; j<c.length; j++) {
					kd[j] = COLUMNS[which][c[j]];
				}
				k.addElement(new DBMetaKeyed(id,"",(String)KEYS[i][1],512,((Integer)KEYS[i][2]).intValue(),0,0,null,
					((Integer)KEYS[i][3]).intValue(),kd,session.catMeta));
			}
		}
		DBMeta[] km = new DBMeta[k.size()];
		k.copyInto(km);
		int[] sz = SIZES[which];
		return new DBMetaVariable(id,"",FILES[which],sz[0],sz[1],sz[2],sz[1],which==1 || which==5 || which==10 ? new DBMetaObject(id,"",FILES[which].replace(".tab",".dat")) : null,
			which<9 ? COLUMNS[which] : which==9 ? DBUserCatalog.USERS_COLUMNS : DBUserCatalog.DOMAINS_COLUMNS,keys ? km : null,session.catMeta);
	}

	/**
	 * A table of catalog table which (see meta), made in stnt, chained on its head and opened in
	 * mode (read only: without its indexes).
	 */
	public static DBTable open(DBStnt stnt, int which, int mode) throws DBException {
		DBTable t = meta(which,stnt.session,mode!=1).makeTable(stnt,0);
		t.link = stnt.head;
		stnt.head = t;
		t.open(mode);
		return t;
	}

	/**
	 * The value read from a slot of type: numbers, decimals and date-times are kept there as
	 * text.
	 */
	public static Value load(Value v, byte type) {
		if (v==null) {
			return new ValueDescr(type,(byte)1);
		}
		if (v.getMark()==0 && v instanceof ValueDescr && ((ValueDescr)v).obj instanceof DBObjLocator) {
			return v;	// read when used, as the type it is read as
		}
		if (v.getMark()!=0 || v.getRaw()==null) {
			return v.getMark()!=0 ? v : new ValueDescr(type,(byte)1);
		}
		Object o = v.getRaw();
		if (!(o instanceof String)) {
			return v;
		}
		String t = ((String)o).trim();
		switch (type) {
		case 33:
		case 34:
			return new ValueDescr(type,Double.valueOf(t));
		case 49:
			return new ValueDescr(type,new BigDecimal(t));
		case 81:
			return new ValueDescr(type,java.sql.Date.valueOf(t));
		case 97:
			return new ValueDescr(type,java.sql.Time.valueOf(t));
		case 113:
			return new ValueDescr(type,java.sql.Timestamp.valueOf(t));
		default:
			return v;
		}
	}

	/**
	 * The value converted for a slot of type and len.
	 */
	public static Value store(Value v, byte type, int len) throws DBException {
		if (v.getMark()!=0) {
			return new ValueDescr(type,v.getMark());
		}
		if (v instanceof ValueDescr && ((ValueDescr)v).obj instanceof DBObjLocator) {
			return new ValueDescr(type,(byte)0,(DBObjLocator)((ValueDescr)v).obj);	// read as the slot's type
		}
		Object o = v.getRaw();
		String t = o.toString().trim();
		try {
			switch (type) {
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				Object n = StackOp.number(o);
				if (n instanceof BigDecimal && ((BigDecimal)n).scale()>0) {
					n = ((BigDecimal)n).setScale(0,BigDecimal.ROUND_DOWN);
				}
				long l = ((Number)n).longValue();
				if (len<9 && (l>>(8*len-9))!=0 && (l>>(8*len-9))!=-1) {
					throw new DBException(DBException.DBCHECK,"value out of range: "+l);
				}
				return new ValueDescr(type,new Long(l));
			case 33:
			case 34:
				return new ValueDescr(type,String.valueOf(((Number)StackOp.number(o)).doubleValue()));
			case 49:
				return new ValueDescr(type,new BigDecimal(t).toString());
			case 81:
				return new ValueDescr(type,(o instanceof java.util.Date ? new java.sql.Date(((java.util.Date)o).getTime())
					: java.sql.Date.valueOf(t.length()>10 ? t.substring(0,10) : t)).toString());
			case 97:
				return new ValueDescr(type,(o instanceof java.util.Date ? new java.sql.Time(((java.util.Date)o).getTime())
					: java.sql.Time.valueOf(t)).toString());
			case 113:
				return new ValueDescr(type,(o instanceof java.sql.Timestamp ? (java.sql.Timestamp)o
					: o instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date)o).getTime())
					: java.sql.Timestamp.valueOf(t.length()==10 ? t+" 00:00:00" : t)).toString());
			case 65:
				if (t.length()>=len) {
					throw new DBException(DBException.DBDATA_SUBSTR,"value too long: "+t);
				}
			default:
				return new ValueDescr(type,o instanceof Number || o instanceof java.util.Date ? t : o);
			}
		} catch (IllegalArgumentException e) {
			throw new DBException(DBException.DBCHECK,"invalid value: "+t);
		}
	}
}
