package COM.RalbeTo.DBSystem;

/**
 * Reads the rows of a table whose index keys equal the values that keys pushes (all of them in
 * the index's order when keys is null), and that pass test.
 */
public class ExecIndex implements Executable {
	protected DBTable tab;
	protected KeyedAccess key;
	protected Interpretable[] keys;
	protected Interpretable[] test;
	protected Value[] save;

	public ExecIndex(DBTable tab, KeyedAccess key, Interpretable[] keys, Interpretable[] test) {
		this.tab = tab;
		this.key = key;
		this.keys = keys;
		this.test = test;
	}

	/**
	 * @return 0 for a row, 2 at the end; a failed lock is an error
	 */
	static int status(int rc, DBTable tab) throws DBException {
		if (rc>2) {
			throw new DBException(rc,"row of "+tab.getName()+" not available");
		}
		return rc==0 ? 0 : 2;
	}

	public int exec(ValueStack s, int mode) throws DBException {
		int rc;
		if (mode==0 && keys==null) {
			save = new Value[0];
			rc = key.first(tab,true);
		} else if (mode==0) {
			DBSystem.interpreter(s,keys);
			save = ExecUpdate.popRow(s,key.lcount);
			for (int i=0; i<save.length; i++) {
				s.pushValue(DBCatalog.store(save[i],key.keyExp[i].type,key.keyExp[i].len));
			}
			rc = key.getKey(s,tab,true);
		} else {
			rc = key.next(tab,true);
		}
		for (; rc==0; rc = key.next(tab,true)) {
			for (int i=0; i<save.length; i++) {
				KeyDescr k = key.keyExp[i];
				if ((DBCatalog.load(tab.getValue(k.type,k.disp,k.len),k.type).compare(save[i])&0x22)==0) {
					return 2;
				}
			}
			if (ExecProd.test(s,test)) {
				return 0;
			}
		}
		return status(rc==1 || rc==3 ? 2 : rc,tab);
	}
}
