package COM.RalbeTo.DBSystem;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A log file attached to a transaction, with the transaction's chain in it. A backward log
 * (log00001.log) holds the chain of the open transaction under an index slot until it ends. A
 * forward log (the backup journal log00002.log) gets the chain of each ended transaction at its
 * end, linked after the one before; unless flag 0x8000 keeps one chain, the first chain of a run
 * heads a new set (preamble record with the database id and generation, which then rises, and the
 * time).
 */
public class DBImplLog extends DBImplFile implements DBLog {
	protected static Hashtable sets = new Hashtable();	// journal file -> generation of its set
	protected DBTransaction transaction;
	protected int number;
	public DBTableLog tab = new DBTableLog();
	public int flags = 0;
	public int mode = 0;
	public boolean forward = false;
	protected long trans = 0;
	protected Vector pending = new Vector();

	public DBImplLog(DBTransaction transaction, File file, int number) {
		super(transaction,file.getAbsoluteFile().getParentFile(),new DBMetaFile(null,null,file.getName(),512,0,1) {
			protected DBResource makeResource(DBImpl impl) {
				return new DBFileLog(impl);
			}
		});
		this.transaction = transaction;
		this.number = number;
	}

	public String getName() {
		return "log"+number+" "+getPath();
	}

	/**
	 * Opens the file on its first use, and again (at the chain's page) after the engine closed it
	 * down.
	 */
	public void open() throws DBException {
		long ptr = 0;
		if (tab.file!=null && tab.file.file==null) {
			ptr = tab.page!=null ? tab.curPtr : 0;
			tab.file = null;
			tab.page = null;
		}
		if (tab.file==null) {
			tab.init(new Object[] {transaction, this});
			tab.open(DBFile.READWRITE);
			if (ptr>0) {
				tab.fetchBase(ptr,false);
			}
		}
	}

	public void startLog(long trans, int mode) throws DBException {
		this.trans = trans;
		if (!forward) {
			open();
			DBFileLog f = (DBFileLog)tab.file;
			synchronized (f) {
				tab.gen = ++f.logId;
				f.startLog(tab,false);
				tab.beginLog = tab.curPtr;
			}
			put(DBSession.START,flags,this.mode|mode,null);
		}
	}

	public void logCtl(int code, int ctl1, long ctl2, byte[][] data, long sequence) throws DBException {
		if (forward) {
			pending.addElement(DBLogStream.record(code,ctl1,ctl2,trans,data));
		} else {
			put(code,ctl1,ctl2,data);
		}
	}

	protected void put(int op, long ctl1, long ctl2, byte[][] data) throws DBException {
		put(DBLogStream.record(op,ctl1,ctl2,trans,data));
	}

	/**
	 * Appends the bytes of a record to the chain, taking new pages as they fill.
	 */
	protected void put(byte[] rec) throws DBException {
		open();
		for (int i=0; i<rec.length; ) {
			byte[] b = tab.putBuffer();
			int used = Value.getInt(b,17);
			if (34+used>=b.length) {
				((DBFileLog)tab.file).alloc(tab);
			} else {
				int n = Math.min(rec.length-i,b.length-34-used);
				Value.move(b,34+used,rec,i,n);
				Value.putInt(used+n,b,17);
				i += n;
			}
		}
	}

	/**
	 * Writes the chain's current page (the pages before it are written as they are left).
	 */
	public void flush() throws DBException {
		if (tab.file!=null) {
			open();
			if (tab.page!=null) {
				tab.file.cleanPage(tab);
			}
		}
	}

	/**
	 * Ends the transaction's records: a backward log ends its chain with op and frees it; a forward
	 * log writes the chain of the transaction with the after images.
	 * @param after the images the transaction wrote: name, offset and bytes
	 */
	public void endLog(int op, Vector after) throws DBException {
		open();
		DBFileLog f = (DBFileLog)tab.file;
		if (!forward) {
			put(op,0,0,null);
			flush();
			synchronized (f) {
				tab.logEnd = tab.curPtr;
				f.stopLog(tab);
				f.removePage(tab);
			}
			return;
		}
		synchronized (f) {
			tab.gen = ++f.logId;
			if (f.startLog(tab,true) && (flags&0x8000)==0) {
				DBCtl ctl = transaction.session.control;
				Long gen = (Long)sets.get(f);
				if (gen==null) {
					sets.put(f,gen = new Long(ctl.getCatalogProp(Catalog.PROP_GEN)));
					ctl.setCatalogProp(Catalog.PROP_GEN,gen.longValue()+1);
				}
				put(DBLogStream.record(DBSession.PREAMBLE,ctl.getCatalogProp(Catalog.PROP_ID),gen.longValue(),
					System.currentTimeMillis(),null));
			}
			tab.beginLog = tab.curPtr;
			put(DBSession.START,flags,mode,null);
			for (Enumeration e = pending.elements(); e.hasMoreElements(); ) {
				put((byte[])e.nextElement());
			}
			for (Enumeration e = after.elements(); e.hasMoreElements(); ) {
				Object[] a = (Object[])e.nextElement();
				byte[][] d = {((String)a[0]).getBytes(), (byte[])a[2]};
				put(DBTransaction.IMAGE,0,((Long)a[1]).longValue(),a[2]!=null ? d : new byte[][] {d[0]});
			}
			put(DBSession.END,0,0,null);
			flush();
			f.storeForward(tab,flags,0,tab.beginLog,tab.curPtr);
			f.removePage(tab);
		}
		pending.removeAllElements();
	}

	/**
	 * Takes the chain that begins at page chain (a prepared one, kept by recovery) as the
	 * transaction's, positioned after its last record, so that endLog ends and frees it.
	 */
	public void resumeLog(long chain, long trans) throws DBException {
		open();
		this.trans = trans;
		for (long p = 1; p>0 && tab.beginLogIndex==0 && tab.fetchBase(p,false)==0; p = Value.getLong(tab.getBuffer(),1)) {
			byte[] b = tab.getBuffer();
			for (int off = 34, end = 34+Value.getInt(b,17)*8; off<end && end<=b.length; off += 8) {
				if (Value.getLong(b,off)==chain) {
					tab.beginLogIndex = p;
					tab.beginLogOffset = off;
				}
			}
		}
		tab.beginLog = chain;
		for (long p = chain; p>0 && tab.fetchBase(p,true)==0; p = Value.getLong(tab.getBuffer(),1)) {
		}
	}

	/**
	 * @return the first pages of the chains that the index pages hold
	 */
	public Vector chains() throws DBException {
		Vector v = new Vector();
		open();
		for (long p = 1; p>0 && tab.fetchBase(p,false)==0; p = Value.getLong(tab.getBuffer(),1)) {
			byte[] b = tab.getBuffer();
			for (int off = 34, end = 34+Value.getInt(b,17)*8; off<end && end<=b.length; off += 8) {
				if (Value.getLong(b,off)>0) {
					v.addElement(new Long(Value.getLong(b,off)));
				}
			}
		}
		return v;
	}

	public void remove() throws DBException {
		if (tab.file!=null) {
			tab.remove();
		}
	}
}
