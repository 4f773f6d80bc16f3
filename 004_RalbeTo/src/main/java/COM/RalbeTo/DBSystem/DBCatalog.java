package COM.RalbeTo.DBSystem;

import java.math.BigDecimal;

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
	public static final String[] FILES = {"t1.tab", "t2.tab", "t3.tab"};
	public static final int[] RECL = {97, 93, 101};
	public static final int[] VARS = {7, 8, 8};
	public static final KeyDescr[][] COLUMNS = {TABLES_COLUMNS, COLUMNS_COLUMNS, TYPES_COLUMNS};

	static KeyDescr name(int disp) {
		return new KeyDescr((byte)69,10,disp,true);
	}

	static KeyDescr num(int disp) {
		return new KeyDescr((byte)19,5,disp,true);
	}

	/**
	 * A reader of catalog table 0 (systables), 1 (syscolumns) or 2 (sysdatatypes), made in stnt
	 * and chained on its head.
	 */
	public static DBTable open(DBStnt stnt, int which) throws DBException {
		DBTable t = new DBMetaVariable(new DBTableId("definition_schema",99,0L,4),"",FILES[which],2048,RECL[which],
			VARS[which],RECL[which],null,COLUMNS[which],null,stnt.session.catMeta).makeTable(stnt,0);
		t.link = stnt.head;
		stnt.head = t;
		t.open(1);
		return t;
	}

	/**
	 * The value read from a slot of type: numbers, decimals and date-times are kept there as
	 * text.
	 */
	public static Value load(Value v, byte type) {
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
				return new ValueDescr(type,(o instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date)o).getTime())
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
