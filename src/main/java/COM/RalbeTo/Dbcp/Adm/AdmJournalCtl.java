package COM.RalbeTo.Dbcp.Adm;

import COM.RalbeTo.DBSystem.Catalog;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBImplLog;
import COM.RalbeTo.DBSystem.DBLogRecover;
import COM.RalbeTo.DBSystem.DBLogStream;
import COM.RalbeTo.DBSystem.DBSession;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.DBTransaction;
import COM.RalbeTo.Dbcp.LinkMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The standby journal of a master database: each committed transaction's journal chain (start,
 * its records, the after images, end) goes to the server named by the startup option
 * journal=host:port, which applies it to its standby or replica copy of the database (the copy
 * Maint made: same id, copy one above). When the standby cannot be reached the master goes on
 * without it (stay.active=on) or stops.
 */
public class AdmJournalCtl implements AdmJournal {
	protected Administrator adm;
	protected AdmDatabase database;
	protected boolean stayActive;
	protected AdmEnvironment env = null;
	protected AdmSession session = null;
	protected boolean lost = false;

	/**
	 * Connects to the standby; without stay.active a failure is thrown (the database is not
	 * opened).
	 */
	public void init(Administrator adm, AdmDatabase database, boolean stayActive) {
		this.adm = adm;
		this.database = database;
		this.stayActive = stayActive;
		String text = send(0, new byte[0]);
		if (text != null && !stayActive)
			throw new IllegalStateException(text);
	}

	/**
	 * Attaches the journal to a transaction of a server session on the database.
	 */
	public void attach(DBTransaction transaction) throws DBException {
		if (!lost)
			transaction.attachLog(new Log(this, transaction, new File(database.getPath(Catalog.LOG_PATH), "log00002.log")),
				0x4200, 0, true);
	}

	/**
	 * @param kind 0 checks the standby, 1 applies a transaction's records
	 * @return null, or the failure (the standby is then lost)
	 */
	protected synchronized String send(int kind, byte[] records) {
		if (lost)
			return "Standby journal lost";
		String text;
		try {
			if (session == null) {
				String url = "dbcp://" + adm.journal;
				Class.forName("COM.RalbeTo.Dbcp.Adm.DbcpAdmDriver");
				AdmDialog dialog = (env = AdmManager.getEnvironment(url, new Properties())).getDialog(url,
					new Properties(), Administrator.PROTOCOL);
				session = dialog != null ? dialog.getSession("journal") : null;
			}
			LinkMessage m = session != null ? session.newMessage((short) 64, kind) : null;
			if (m != null) {
				m.putData((byte) 0, (byte) 0, new long[] {database.getCatalogProp(Catalog.PROP_ID),
					database.getCatalogProp(Catalog.PROP_COPY)}, 0);
				m.putData((byte) 0, (byte) 0, records, 0);
				m = session.request(m);
			}
			if (m != null && m.op == 65 && m.id == 0) {
				// links are shared by host in the process: the startup's port check would take
				// and close this one, so the first commit links again
				if (kind == 0)
					clientRemove();
				return null;
			}
			text = m != null ? (String) m.getData() : "not reachable";
		} catch (Exception e) {
			text = e.toString();
		}
		text = "Standby journal " + adm.journal + ": " + text;
		lost = true;
		clientRemove();
		adm.log.log(adm.getIdString(), 0L, 0L, 0L, 8, 0, 0L, text + (stayActive ? ", server stays active" : ", server stops"));
		if (!stayActive && kind != 0)
			new Thread("shutdown") {
				public void run() {
					adm.shutdownServer();
				}
			}.start();
		return text;
	}

	public synchronized void clientRemove() {
		if (session != null)
			session.close();
		if (env != null)
			env.close();
		session = null;
		env = null;
	}

	/**
	 * The journal as a forward log of a transaction: its chain is sent when the transaction
	 * commits.
	 */
	static class Log extends DBImplLog {
		AdmJournalCtl ctl;

		Log(AdmJournalCtl ctl, DBTransaction transaction, File file) {
			super(transaction, file, 2);
			this.ctl = ctl;
		}

		public void endLog(int op, Vector after) throws DBException {
			if (op == DBSession.END) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(DBLogStream.record(DBSession.START, flags, mode, trans, null), 0, 32);
				for (Enumeration e = pending.elements(); e.hasMoreElements(); ) {
					byte[] r = (byte[]) e.nextElement();
					b.write(r, 0, r.length);
				}
				for (Enumeration e = after.elements(); e.hasMoreElements(); ) {
					Object[] a = (Object[]) e.nextElement();
					byte[] name = ((String) a[0]).getBytes();
					byte[] r = DBLogStream.record(DBTransaction.IMAGE, 0, ((Long) a[1]).longValue(), trans,
						a[2] != null ? new byte[][] {name, (byte[]) a[2]} : new byte[][] {name});
					b.write(r, 0, r.length);
				}
				b.write(DBLogStream.record(DBSession.END, 0, 0, trans, null), 0, 32);
				ctl.send(1, b.toByteArray());
			}
			pending.removeAllElements();
		}
	}

	/**
	 * The standby side (op 64 of a session at its port): checks that the port holds a standby or
	 * replica copy of the sender's database and applies the records to it. Reply op 65, id 0, or
	 * a failure code and its text.
	 */
	static LinkMessage receive(PortSession s, LinkMessage m) {
		m.reset();
		long[] from = (long[]) m.getData();
		final byte[] records = (byte[]) m.getData();
		int kind = m.id;
		m.clear();
		m.op = 65;
		m.id = 0;
		AdmDatabaseDisk db = null;
		Vector databases = s.link.port.databases;
		for (int i = 0; i < databases.size(); i++) {
			AdmDatabase d = (AdmDatabase) databases.elementAt(i);
			if (d instanceof AdmDatabaseDisk && from != null && d.getCatalogProp(Catalog.PROP_ID) == from[0]
					&& d.getCatalogProp(Catalog.PROP_COPY) == from[1] + 1
					&& ((((AdmDatabaseDisk) d).getState() & Catalog.STATE_MASK) == Catalog.STATE_STANDBY || (((AdmDatabaseDisk) d).getState() & Catalog.STATE_MASK) == Catalog.STATE_REPLICA))
				db = (AdmDatabaseDisk) d;
		}
		if (db == null) {
			m.id = 28;
			m.putString("no standby or replica of database " + (from != null ? from[0] : 0L));
		} else if (kind == 1) {
			synchronized (db) {
				AdmServerCtl ctl = new AdmServerCtl(s.link.port.adm, db);
				try {
					DBStnt stnt = new DBStnt(null);
					stnt.session = ctl.makeSession(0);
					DBLogStream log = new DBLogStream() {
						protected boolean nextBlock() {
							if (block != null)
								return false;
							block = records;
							pos = 0;
							end = records.length;
							return true;
						}
					};
					log.resetLog(1);
					DBLogRecover recover = new DBLogRecover();
					while (log.scanLog())
						if ((log.getOp() & DBSession.MASK_OP) == DBSession.START)
							recover.redoLog(1, stnt, log, new Hashtable(), new Hashtable(), (int) (log.getCtl1() | log.getCtl2()));
					DBSystem.closeDown(stnt);
				} catch (DBException e) {
					m.id = 4;
					m.putString(e.getMessage());
				} finally {
					try {
						ctl.remove();
					} catch (DBException e) {
					}
				}
			}
		}
		return m;
	}
}
