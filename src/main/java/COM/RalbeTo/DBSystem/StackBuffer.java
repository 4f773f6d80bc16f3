package COM.RalbeTo.DBSystem;

/**
 * Moves a value between the stack and a slot of a buffer or a table's current row: mode 1 pushes
 * it, mode 2 pops into it (converted to the slot's type).
 */
public class StackBuffer implements Interpretable {
	protected Bufferable buf;
	protected byte type;
	protected int disp;
	protected int len;
	protected int mode;

	public StackBuffer(Bufferable buf, int idx, int mode) {
		this.buf = buf;
		disp = idx;
		this.mode = mode;
	}

	public StackBuffer(DBTable tab, ColDescr col, int mode) {
		buf = tab;
		type = col.type;
		disp = col.disp;
		len = col.len;
		this.mode = mode;
	}

	public void exec(ValueStack s) throws DBException {
		if (mode==1) {
			s.pushValue(DBCatalog.load(buf.getValue(type,disp,len),type));
		} else {
			buf.putValue(type==0 ? s.popValue() : DBCatalog.store(s.popValue(),type,len),disp,len);
		}
	}
}
