package COM.RalbeTo.DBSystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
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
	 * @param tables the tables of the DDL redone, by their id in the log (RecoverDDL's tabHash)
	 * @param keys the tables the DDL redone created, by their new id (RecoverDDL's newHash)
	 * @param mode the mode of the start record; only a forward (0x4000) transaction is redone
	 * @return false if the transaction cannot be redone (no end record)
	 */
	public boolean redoLog(int pass, DBStnt stnt, DBLogStream log, Hashtable tables, Hashtable keys,
		int mode) throws DBException {
		Vector images = new Vector(), ddl = new Vector();
		while ((mode&0xc000)==0x4000 && log.scanLog()) {
			switch (log.getOp()&0xff) {
				case DBTransaction.IMAGE:
					images.addElement(new Object[] {log.getData(), new Long(log.getCtl2())});
					break;
				case DBSession.DDL:
					ddl.addElement(new Object[] {log.getData(), new Long(log.getCtl1()), new Long(log.getCtl2())});
					break;
				case DBSession.END:
					if (pass==1) {
						apply(stnt,images,new Hashtable());
						for (Enumeration e = ddl.elements(); e.hasMoreElements(); ) {
							Object[] d = (Object[])e.nextElement();
							long id = ((Long)d[2]).longValue();
							RecoverDDL r = new RecoverDDL(stnt,tables,keys);
							r.set(new String(((byte[][])d[0])[0],0),id);
							r.log(((Long)d[1]).intValue(),new DBTableId(id).tableNo,true);
						}
					}
					return true;
				case DBSession.START:
					return false;
			}
		}
		return false;
	}

	/**
	 * Reads a chain of the backward log and, unless it ended, undoes it and rebuilds the free lists
	 * of its row files.
	 * @return the op that ended it (END, ABORT), PREPARE for a prepared transaction (left to the
	 * transaction's recoverLog), or 0 when it was undone
	 */
	public int undoLog(DBTransaction trans, DBLogStream log) throws DBException {
		images = new Vector();
		Hashtable metas = new Hashtable();
		int end = 0;
		long id = 0;
		while (log.scanLog()) {
			int op = log.getOp()&0xff;
			if (op==DBTransaction.IMAGE || op==DBTransaction.LENGTH) {
				images.insertElementAt(new Object[] {log.getData(), new Long(op==DBTransaction.IMAGE ? log.getCtl2() : -1-log.getCtl2())},0);
			} else if (op==DBTransaction.TABLE) {
				try {
					metas.put(new Long(log.getCtl1()),new ObjectInputStream(new ByteArrayInputStream(log.getData()[0])).readObject());
				} catch (Exception e) {
					throw new DBException(DBException.DBENGINEERROR,"log {"+e+"}");
				}
			} else if ((op==DBSession.UPDATE || op==DBSession.DELETE || op==DBSession.INSERT) && metas.get(new Long(log.getCtl1()))!=null) {
				images.insertElementAt(new Object[] {metas.get(new Long(log.getCtl1())), new Long(log.getCtl2()),
					op!=DBSession.INSERT ? log.getData()[0] : null},0);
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
			for (Enumeration e = metas.elements(); e.hasMoreElements(); ) {
				DBTable t = ((DBMetaVariable)e.nextElement()).makeTable(trans,0);
				try {
					if (t instanceof DBTableVariable && t.exists()) {
						t.open(DBFile.READWRITE);
						((DBFileVariable)((DBTableVariable)t).file).relist();
					}
				} finally {
					t.remove();
				}
			}
		}
		return end;
	}

	/**
	 * Writes the images in turn. An image has the file name and bytes, and its offset; an offset
	 * -1-length below -1 gives a file its old length, and -1 deletes the file. The rows of an undo
	 * (meta, tag and before image) between them are put back through their tables.
	 */
	protected void apply(DBStnt stnt, Vector images, Hashtable files) throws DBException {
		File base = stnt.session.getDataSpace(null,1);
		String name = null;
		Vector rows = new Vector();
		try {
			for (int i=0; i<=images.size(); i++) {
				Object[] im = i<images.size() ? (Object[])images.elementAt(i) : null;
				if (im!=null && im.length==3) {
					rows.insertElementAt(im,0);
					continue;
				}
				if (!rows.isEmpty()) {
					((DBTransaction)stnt).undoRows(rows);
					rows.removeAllElements();
				}
				if (im==null) {
					break;
				}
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
			throw new DBException(DBException.DBFILE,name+" {"+e.getMessage()+"}");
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
