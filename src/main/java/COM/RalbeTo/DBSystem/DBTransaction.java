package COM.RalbeTo.DBSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The transaction of a session and its logs. A changed row is kept (its before image, or its tag
 * when inserted) for rollback, and goes to the backward logs with its table's description, so that
 * recovery puts back only this transaction's rows. Before a block of another file is first written
 * in a transaction, the block as it is on disk (and the file's length; for a row file only when it
 * is new) go to the backward logs. The logs are forced before a page is written (write-ahead).
 * Commit writes the session's pages, ends the journal chain with the blocks written and then ends
 * the backward chain; recovery undoes the chains that did not end.
 */
public class DBTransaction extends DBStnt {
	public static final int IMAGE = 0x0E, LENGTH = 0x0F, TABLE = 0x10;
	protected static long lastTrans = System.currentTimeMillis();
	protected static ThreadLocal current = new ThreadLocal();

	public boolean active = false;
	public long trans = 0;
	public long curSequence = 0;
	public Vector logs = new Vector();
	protected long flushed = 0;
	protected Vector undo = new Vector();
	protected Hashtable tables = new Hashtable();	// meta of a table whose rows are logged -> its number
	protected Hashtable images = new Hashtable();
	protected Hashtable lengths = new Hashtable();
	protected Hashtable afterTab = new Hashtable();
	protected Vector after = new Vector();
	/**
	 * The chains recovery kept prepared: trans, format id, xid {gtrid, bqual} and first page.
	 */
	public Vector prepared = new Vector();
	protected Vector resumed = null;

	public DBTransaction() {
		super(null);
	}

	/**
	 * Attaches a log file; a failure is reported to the control and leaves the file out.
	 */
	public void attachLog(File file, int flags, int mode, boolean forward) {
		try {
			attachLog(new DBImplLog(this,file,(flags&0x4000)!=0 ? 2 : 1),flags,mode,forward);
		} catch (DBException e) {
			session.control.fail(e);
		}
	}

	/**
	 * @param flags the log's mode in its start records (0x4000: a forward log, the journal)
	 */
	public void attachLog(DBImplLog log, int flags, int mode, boolean forward) throws DBException {
		log.flags = flags;
		log.mode = mode;
		log.forward = forward || (flags&0x4000)!=0;
		logs.addElement(log);
	}

	/**
	 * Takes the transaction as the one of the thread; the log files open on first use.
	 */
	public void open() throws DBException {
		current.set(this);
	}

	public void nextLog() {
		synchronized (DBTransaction.class) {
			trans = ++lastTrans;
		}
		curSequence = 0;
		flushed = 0;
	}

	protected void begin() throws DBException {
		current.set(this);
		if (!active) {
			nextLog();
			for (Enumeration e = logs.elements(); e.hasMoreElements(); ) {
				((DBLog)e.nextElement()).startLog(trans,0);
			}
			active = true;
			DBSystem.statistics.beginTransaction(this);
			logEvent(Catalog.LOG_TRANS_BEGIN);
		}
	}

	/**
	 * Tells the session's control of a begin or end (the server's log, for the administrator).
	 */
	protected void logEvent(int code) {
		if (session!=null && session.control!=null) {
			session.control.log(0,code,trans,null);
		}
	}

	/**
	 * Keeps a row of a table about to be updated, deleted or inserted for rollback.
	 */
	public void log(DBTable table, int mode) throws DBException {
		int op = mode&DBSession.MASK_OP;
		if ((op==DBSession.UPDATE || op==DBSession.DELETE || op==DBSession.INSERT) && table instanceof DBTableVariable) {
			begin();
			DBTableVariable t = (DBTableVariable)table;
			byte[] row = null;
			if (op!=DBSession.INSERT) {
				row = new byte[t.recLen];
				Value.move(row,0,t.page.data,t.rowOff,t.recLen);
			}
			undo.addElement(new Object[] {t.getMeta(), new Long(t.getTag()), row});
			Integer no = (Integer)tables.get(t.getMeta());
			if (no==null) {
				tables.put(t.getMeta(),no = new Integer(tables.size()));
				try {
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					ObjectOutputStream o = new ObjectOutputStream(b);
					o.writeObject(t.getMeta());
					o.close();
					write(TABLE,no.intValue(),0,new byte[][] {b.toByteArray()});
				} catch (IOException e) {
					throw new DBException(DBException.DBENGINEERROR,t.getName()+" {"+e.getMessage()+"}");
				}
			}
			write(op,no.intValue(),t.getTag(),row!=null ? new byte[][] {row} : null);
		} else if ((op==DBSession.UPDATE || op==DBSession.DELETE || op==DBSession.INSERT) && table instanceof DBTableCache) {
			begin();
			undo.addElement(new Object[] {table.getMeta(), new Long(table.getTag()), op!=DBSession.INSERT ? ((DBTableCache)table).image() : null});
		}
	}

	/**
	 * Logs a control entry (code, log id, table id and its data).
	 */
	public void logCtl(int code, int logId, long id, byte[][] data) throws DBException {
		begin();
		for (Enumeration e = logs.elements(); e.hasMoreElements(); ) {
			((DBLog)e.nextElement()).logCtl(code,logId,id,data,++curSequence);
		}
	}

	public void flushLog(long sequence) throws DBException {
		flushLog(0,sequence);
	}

	/**
	 * Forces the logs from the first given on, if a record is not yet forced (pages are marked
	 * with sequence 1).
	 */
	public void flushLog(int first, long sequence) throws DBException {
		if (sequence>0 && curSequence>flushed) {
			for (int i=first; i<logs.size(); i++) {
				((DBImplLog)logs.elementAt(i)).flush();
			}
			flushed = curSequence;
		}
	}

	/**
	 * Called by DBFile before it writes b at l, or (b null) deletes its file: the transaction of
	 * the thread logs the write of a file of its database.
	 */
	public static void logWrite(DBFile f, byte[] b, long l) throws DBException {
		DBTransaction t = (DBTransaction)current.get();
		if (t!=null && t.session!=null && !t.logs.isEmpty() && !(f instanceof DBFileLog) && f.fileName.exists()
			&& !new File(t.name(f.fileName)).isAbsolute()) {
			t.image(f,b,l);
		}
	}

	/**
	 * Logs the old bytes of a block the first time it is written (the whole file when it is
	 * deleted) and keeps the last bytes written there, or the deletion, for the journal. The rows of
	 * a row file that was not new (but the catalog's, typeTab 4, which are written unlogged) are
	 * logged by log instead, so that no block image of it can put back another transaction's rows.
	 * The logs are forced before every write: no change reaches its block before its undo record.
	 */
	protected void image(DBFile f, byte[] b, long l) throws DBException {
		begin();
		String name = name(f.fileName);
		String key = b!=null ? name+"@"+l+"/"+b.length : name;
		DBMeta m = f.getImpl().getMeta();
		boolean rows = b!=null && f instanceof DBFileVariable && m.id!=null && m.id.typeTab!=4;
		if (b==null || images.put(key,key)==null) {
			Long len = (Long)lengths.get(name);
			try {
				RandomAccessFile raf = f.file!=null ? f.file : new RandomAccessFile(f.fileName,"r");
				try {
					long now = raf.length();
					if (len==null) {
						lengths.put(name,len = new Long(now));
						if (!rows || now==0) {
							write(LENGTH,0,now,new byte[][] {name.getBytes()});
						}
					}
					int n = rows ? 0 : (int)(Math.min(Math.min(len.longValue(),now),b!=null ? l+b.length : now)-l);
					if (n>0) {
						byte[] old = new byte[n];
						raf.seek(l);
						raf.readFully(old);
						write(IMAGE,0,l,new byte[][] {name.getBytes(), old});
					}
				} finally {
					if (raf!=f.file) {
						raf.close();
					}
				}
			} catch (IOException e) {
				f.exceptionFile(e);
			}
		}
		flushLog(0,Long.MAX_VALUE);
		Object[] a = (Object[])afterTab.get(key);
		if (a!=null) {
			after.removeElement(a);
		}
		afterTab.put(key,a = new Object[] {name, new Long(b!=null ? l : -1), b!=null ? b.clone() : null});
		after.addElement(a);
	}

	/**
	 * Writes a record to the backward logs.
	 */
	protected void write(int op, long ctl1, long ctl2, byte[][] data) throws DBException {
		for (Enumeration e = logs.elements(); e.hasMoreElements(); ) {
			DBImplLog log = (DBImplLog)e.nextElement();
			if (!log.forward) {
				log.put(op,ctl1,ctl2,data);
			}
		}
		curSequence++;
	}

	/**
	 * @return the path of a file, relative to the data space when in it
	 */
	protected String name(File f) {
		String base = session.getDataSpace(null,1).getAbsolutePath()+File.separator;
		String p = f.getAbsolutePath();
		return p.startsWith(base) ? p.substring(base.length()) : p;
	}

	/**
	 * Ends the transaction: 1 commit, 2 rollback, 3 abort (both undo the rows).
	 * @return true if it was active
	 */
	public boolean endLog(int how) throws DBException {
		boolean was = active;
		if (active) {
			current.set(this);
			try {
				if (how!=DBSession.TRANSACTION_COMMIT) {
					undoRows(undo);
					if (resumed!=null) {
						new DBLogRecover().apply(this,resumed,new Hashtable());
					}
				}
				DBSystem.flushLog(session);
				for (int pass=0; pass<2; pass++) {
					for (Enumeration e = logs.elements(); e.hasMoreElements(); ) {
						DBImplLog log = (DBImplLog)e.nextElement();
						if (log.forward==(pass==0)) {
							log.endLog(how==DBSession.TRANSACTION_COMMIT ? DBSession.END : DBSession.ABORT,after);
						}
					}
				}
			} finally {
				if (how==DBSession.TRANSACTION_COMMIT) {
					DBSystem.statistics.commitTransaction(this);
				} else if (how==DBSession.TRANSACTION_ROLLBACK) {
					DBSystem.statistics.rollbackTransaction(this);
				} else {
					DBSystem.statistics.abortTransaction(this);
				}
				active = false;
				resumed = null;
				undo.removeAllElements();
				tables.clear();
				images.clear();
				lengths.clear();
				afterTab.clear();
				after.removeAllElements();
			}
			logEvent(how==DBSession.TRANSACTION_COMMIT ? Catalog.LOG_TRANS_COMMIT : how==DBSession.TRANSACTION_ROLLBACK ? Catalog.LOG_TRANS_ROLLBACK : Catalog.LOG_TRANS_ABORT);
		}
		return was;
	}

	/**
	 * Puts back kept rows (meta, tag and before image), the last first, and writes them.
	 */
	protected void undoRows(Vector undo) throws DBException {
		Hashtable tabs = new Hashtable();
		try {
			for (int i=undo.size(); --i>=0; ) {
				Object[] u = (Object[])undo.elementAt(i);
				DBTable t = (DBTable)tabs.get(u[0]);
				if (t==null) {
					tabs.put(u[0],t = ((DBMetaVariable)u[0]).makeTable(this,0));
					if (t instanceof DBTableCache || t.exists()) {
						t.open(DBFile.READWRITE);
					}
				}
				if (t instanceof DBTableCache) {
					((DBTableCache)t).restore(((Long)u[1]).longValue(),(Value[])u[2]);
				} else if (t.exists()) {
					((DBTableVariable)t).restore(((Long)u[1]).longValue(),(byte[])u[2]);
				}
			}
			DBSystem.flushLog(session);
		} finally {
			for (Enumeration e = tabs.elements(); e.hasMoreElements(); ) {
				((DBTable)e.nextElement()).remove();
			}
		}
	}

	/**
	 * Undoes the chains of the backward logs that did not end, then closes the log files.
	 * @return true if the logs may be deleted (no prepared transaction was kept)
	 */
	public boolean recover() throws DBException {
		boolean delete = true;
		session.control.log(0,Catalog.LOG_RECOVERY_BEGIN,0,null);
		DBLogRecover recover = new DBLogRecover();
		Vector all = logs;
		logs = new Vector();	// what recovery writes is not logged
		for (Enumeration e = all.elements(); e.hasMoreElements(); ) {
			DBImplLog log = (DBImplLog)e.nextElement();
			if (!log.forward) {
				Vector chains = log.chains();
				DBLogStream stream = new DBLogStream();
				stream.set(log.tab,17,512);
				for (int i=chains.size(); --i>=0; ) {
					log.tab.setRead(((Long)chains.elementAt(i)).longValue());
					stream.resetLog(1);
					stream.setGen(0);
					if (recover.undoLog(this,stream)==DBSession.PREPARE) {
						delete = false;
						Object[] p = recover.prepared;
						prepared.addElement(new Object[] {p[0], p[1], p[2], chains.elementAt(i)});
					}
				}
				log.tab.file.closeDown(this);
			}
		}
		logs = all;
		session.control.log(0,Catalog.LOG_RECOVERY_END,0,null);
		return delete;
	}

	/**
	 * Takes a chain that recovery kept prepared (see prepared) as this transaction's, through
	 * recoverLog: endLog then ends it, a rollback first writing back its before images.
	 */
	public void resumeLog(long chain) throws DBException {
		for (Enumeration e = logs.elements(); e.hasMoreElements(); ) {
			DBImplLog log = (DBImplLog)e.nextElement();
			if (!log.forward) {
				DBLogRecover recover = new DBLogRecover();
				DBLogStream stream = new DBLogStream();
				log.open();
				stream.set(log.tab,17,512);
				log.tab.setRead(chain);
				stream.resetLog(1);
				stream.setGen(0);
				recover.undoLog(this,stream);
				resumed = recover.images;
				log.resumeLog(chain,trans);
			}
		}
	}

	/**
	 * A transaction found prepared in the log is kept as it is, for its branch to end it.
	 */
	public void recoverLog(long trans) {
		session.control.log(0,Catalog.LOG_TRANS_RECOVER,trans,null);
	}

	public void remove() throws DBException {
		try {
			for (Enumeration e = logs.elements(); e.hasMoreElements(); ) {
				((DBImplLog)e.nextElement()).remove();
			}
		} finally {
			logs.removeAllElements();
			super.remove();
		}
	}
}
