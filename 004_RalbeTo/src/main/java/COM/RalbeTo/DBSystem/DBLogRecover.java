package COM.RalbeTo.DBSystem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Applies the images of a log chain to the files of a database: redo writes the after images of
 * an ended transaction of the journal, undo writes back the before images (and old lengths) of a
 * transaction that did not end.
 */
public class DBLogRecover {
	/**
	 * After undoLog: the chain's before images, last first, and for a prepared chain its trans,
	 * format id and xid (the PREPARE record's ctl1 and data).
	 */
	public Vector images;
	public Object[] prepared;

	/**
	 * Redoes the transaction whose start record the log has just read.
	 * @param pass 1 writes the images, 0 only reads the transaction to its end
	 * @param tables the files written, by name (open while the transaction's images are written)
	 * @param keys row ids of a logical redo; the images of this log need none
	 * @param mode the mode of the start record; only a forward (0x4000) transaction is redone
	 * @return false if the transaction cannot be redone (no end record)
	 */
	public boolean redoLog(int pass, DBStnt stnt, DBLogStream log, Hashtable tables, Hashtable keys,
		int mode) throws DBException {
		Vector images = new Vector();
		while ((mode&0xc000)==0x4000 && log.scanLog()) {
			switch (log.getOp()&0xff) {
				case DBTransaction.IMAGE:
					images.addElement(new Object[] {log.getData(), new Long(log.getCtl2())});
					break;
				case DBSession.END:
					if (pass==1) {
						apply(stnt,images,tables);
					}
					return true;
				case DBSession.START:
					return false;
			}
		}
		return false;
	}

	/**
	 * Reads a chain of the backward log and, unless it ended, undoes it.
	 * @return the op that ended it (END, ABORT), PREPARE for a prepared transaction (left to the
	 * transaction's recoverLog), or 0 when it was undone
	 */
	public int undoLog(DBTransaction trans, DBLogStream log) throws DBException {
		images = new Vector();
		int end = 0;
		long id = 0;
		while (log.scanLog()) {
			int op = log.getOp()&0xff;
			if (op==DBTransaction.IMAGE || op==DBTransaction.LENGTH) {
				images.insertElementAt(new Object[] {log.getData(), new Long(op==DBTransaction.IMAGE ? log.getCtl2() : -1-log.getCtl2())},0);
			} else if (op==DBSession.END || op==DBSession.ABORT || op==DBSession.PREPARE) {
				end = op;
				id = log.getTrans();
				prepared = new Object[] {new Long(id), new Integer((int)log.getCtl1()), log.getData()};
			}
		}
		if (end==DBSession.PREPARE) {
			trans.recoverLog(id);
		} else if (end==0) {
			apply(trans,images,new Hashtable());
		}
		return end;
	}

	/**
	 * Writes the images in turn. An image has the file name and bytes, and its offset; an offset
	 * -1-length below -1 gives a file its old length, and -1 deletes the file.
	 */
	protected void apply(DBStnt stnt, Vector images, Hashtable files) throws DBException {
		File base = stnt.session.getDataSpace(null,1);
		String name = null;
		try {
			for (Enumeration e = images.elements(); e.hasMoreElements(); ) {
				Object[] im = (Object[])e.nextElement();
				byte[][] d = (byte[][])im[0];
				long off = ((Long)im[1]).longValue();
				name = new String(d[0]);
				File f = new File(name).isAbsolute() ? new File(name) : new File(base,name);
				RandomAccessFile raf = (RandomAccessFile)files.get(name);
				if (raf==null) {
					files.put(name,raf = new RandomAccessFile(f,"rw"));
				}
				if (off>=0) {
					raf.seek(off);
					raf.write(d[1]);
				} else if (off<-1) {
					raf.setLength(-1-off);
				} else {
					raf.close();
					files.remove(name);
					f.delete();
				}
			}
		} catch (IOException e) {
			throw new DBException(129,name+" {"+e.getMessage()+"}");
		} finally {
			for (Enumeration e = files.elements(); e.hasMoreElements(); ) {
				try {
					((RandomAccessFile)e.nextElement()).close();
				} catch (IOException x) {
				}
			}
			files.clear();
		}
	}
}
