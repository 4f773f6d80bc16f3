package COM.RalbeTo.DBSystem;

/**
 * The system catalog of a session: the statement that holds its catalog tables.
 */
public class DBUserCatalog extends DBStnt {
	/**
	 * user_name, user_password, user_catalog, user_schema, privilege (t4.tab, as Build makes it).
	 */
	public static final KeyDescr[] USERS_COLUMNS = {
		new KeyDescr((byte)69,10,1,true),
		new KeyDescr((byte)69,10,11,true),
		new KeyDescr((byte)69,10,21,true),
		new KeyDescr((byte)69,10,31,true),
		new KeyDescr((byte)19,5,41,true)
	};
	/**
	 * sysdomains (t12.tab, t12.dat): catalog, schema, name, domain_type, domain_default, super
	 * catalog, schema and name, class_name, class_code (the class bytes), class_mode,
	 * class_evaluation.
	 */
	public static final KeyDescr[] DOMAINS_COLUMNS = {
		DBCatalog.name(1), DBCatalog.name(11), DBCatalog.name(21), DBCatalog.name(31), DBCatalog.name(41),
		DBCatalog.name(51), DBCatalog.name(61), DBCatalog.name(71), DBCatalog.name(81),
		new KeyDescr((byte)2,10,91,true), new KeyDescr((byte)17,2,101,true), new KeyDescr((byte)17,2,103,true)
	};
	public DBTable user = null;
	public int dbCatalog = 99;
	/** the resources of the catalog tables whose dropped rows name files (tables, indexes) */
	public DBResource tabResource = null, ndxResource = null;

	/**
	 * Opens the users table, which a session in flash mode fills with adm at connect.
	 */
	public DBUserCatalog(DBSession session) {
		super(session);
		try {
			openUser();
		} catch (DBException e) {
			session.tracel(1,0,"users table: "+e);
		}
	}

	protected void openUser() throws DBException {
		if (user==null) {
			DBTable t = new DBMetaVariable(new DBTableId("definition_schema",dbCatalog,0L,4),"","t4.tab",512,46,4,46,
				null,USERS_COLUMNS,null,session.catMeta).makeTable(this,0);
			t.link = head;
			head = t;
			try {
				t.open(1);
			} catch (DBException e) {
				t.remove();
				throw e;
			}
			user = t;
		}
	}

	/**
	 * Finds a user (or a catalog's entry) by name in the users table. When found it pushes the
	 * password, privilege, catalog and schema.
	 */
	public boolean udtSearch(ValueStack stack, String name) throws DBException {
		openUser();
		synchronized (user.getResource()) {
			user.reset();
			while (user.fetchNext(false)==0) {
				if (name.equals(user.getValue((byte)69,1,10).toString())) {
					stack.pushValue(user.getValue((byte)69,11,10));
					stack.pushValue(user.getValue((byte)19,41,5));
					stack.pushValue(user.getValue((byte)69,21,10));
					stack.pushValue(user.getValue((byte)69,31,10));
					user.reset();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Puts on the index chain of an opened table the indexes the catalog has for it and it lacks:
	 * the SQL catalog (DTSystem) knows them; this one has the users table only.
	 */
	public void addDBIndex(DBTable table) throws DBException {
		throw new DBException(DBException.DBENGINEERROR,"no index catalog for "+table.getName());
	}

	/**
	 * @param cond the outcomes that make it true: 1 lower, 2 equal, 4 higher
	 * @return a comparison of the two values on top of the stack
	 */
	public static Interpretable makeComp(int cond) {
		StackOp op = new StackOp();
		op.op = StackOp.COMP;
		op.cond = cond;
		return op;
	}

	/**
	 * @return op, made the operator of code (StackOp.NAMES)
	 */
	public static Interpretable makeOp(Interpretable op, int code) {
		((StackOp)op).op = code;
		return op;
	}
}
