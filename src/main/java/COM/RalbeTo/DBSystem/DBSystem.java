package COM.RalbeTo.DBSystem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The engine's shared state: the statistics, and the open resources by file path.
 */
public class DBSystem {
	public static DBStatistics statistics = new DBStatistics();
	public static Hashtable resourceTab = new Hashtable();
	public static volatile boolean serverBreak = false;

	/**
	 * Attaches an accessor to the resource of the file of impl, made on first use. A file kept in
	 * memory (meta mode 2) is a resource apart from the file itself. The accessor has its resource
	 * while it attaches, since attaching a cache opens the accessor again.
	 */
	public static void attach(DBStnt stnt, DBImpl impl, Loadable acc) throws DBException {
		DBResource res;
		synchronized (resourceTab) {
			String key = impl.getFile().getAbsolutePath()+((impl.getMeta().mode&2)!=0 ? "#" : "");
			res = (DBResource)resourceTab.get(key);
			if (res==null || res.isDropped()) {
				res = impl.getMeta().makeResource(impl);
				resourceTab.put(key,res);
			}
		}
		((DBAccessor)acc).setResource(res);
		res.attach(stnt,(DBAccessor)acc);
	}

	public static void remove(Object res) {
		synchronized (resourceTab) {
			for (Enumeration e = resourceTab.keys(); e.hasMoreElements(); ) {
				Object key = e.nextElement();
				if (resourceTab.get(key)==res) {
					resourceTab.remove(key);
				}
			}
		}
	}

	/**
	 * Lets every open resource close down (write back) at shutdown.
	 */
	public static void closeDown(DBStnt stnt) {
		Vector all;
		synchronized (resourceTab) {
			all = new Vector(resourceTab.values());
		}
		for (int i=0; i<all.size(); i++) {
			((DBResource)all.elementAt(i)).closeDown(stnt);
		}
	}

	/**
	 * Writes the pages changed by the session (or by no session) and the changed file headers.
	 */
	public static void flushLog(DBSession session) throws DBException {
		Vector all;
		synchronized (resourceTab) {
			all = new Vector(resourceTab.values());
		}
		for (int i=0; i<all.size(); i++) {
			if (all.elementAt(i) instanceof DBFile) {
				DBFile f = (DBFile)all.elementAt(i);
				synchronized (f) {
					for (Enumeration e = f.pages.elements(); f.file!=null && e.hasMoreElements(); ) {
						DBPage p = (DBPage)e.nextElement();
						if (p.logSession==null || p.logSession==session) {
							f.cleanPage(p);
						}
					}
					if (f instanceof DBFileHeader && ((DBFileHeader)f).hdrDirty && f.file!=null) {
						((DBFileHeader)f).cleanHdr();
					}
				}
			}
		}
	}

	public static void checkBreak() throws DBException {
		if (serverBreak) {
			DBException e = new DBException(DBException.DBKILLSESSION,"Server break");
			e.setBreak();
			throw e;
		}
	}

	/**
	 * Scrambles s with a key stream from key; applied twice with one key it gives s back.
	 */
	public static String code(String s, int key, int mode) {
		StringBuffer b = new StringBuffer(s.length());
		int k = key;
		for (int i=0; i<s.length(); i++) {
			k = k*1103515245+12345;
			b.append((char)(s.charAt(i)^((k>>>16)&0x1F)));
		}
		return b.toString();
	}

	/**
	 * SQL LIKE: s from sOff matches pattern from pOff, where % is any run, _ any one char and the
	 * escape char makes the next one literal.
	 */
	public static boolean like(String s, int sOff, String pattern, int pOff, char escape) {
		for (; pOff<pattern.length(); pOff++, sOff++) {
			char c = pattern.charAt(pOff);
			if (c=='%') {
				for (int i=s.length(); i>=sOff; i--) {
					if (like(s,i,pattern,pOff+1,escape)) {
						return true;
					}
				}
				return false;
			}
			if (c==escape && pOff+1<pattern.length()) {
				c = pattern.charAt(++pOff);
			} else if (c=='_') {
				if (sOff>=s.length()) {
					return false;
				}
				continue;
			}
			if (sOff>=s.length() || s.charAt(sOff)!=c) {
				return false;
			}
		}
		return sOff==s.length();
	}

	/**
	 * @param info 1: the level of the files this engine writes
	 * @return the information, or null for an unknown item
	 */
	public static Object getSystemInfo(int info) {
		return info==1 ? new Integer(DBFileHeader.FIRSTSQL_LEV) : null;
	}

	/**
	 * Traces offs spaces of indent.
	 */
	public static void fill(int level, ValueStack stack, int offs) {
		StringBuffer b = new StringBuffer();
		for (int i=0; i<offs; i++) {
			b.append(' ');
		}
		stack.trace(level,0,b.toString());
	}

	/**
	 * Runs a compiled expression over the stack.
	 */
	public static void interpreter(ValueStack s, Interpretable[] code) throws DBException {
		for (int i=0; code!=null && i<code.length; i++) {
			code[i].exec(s);
		}
	}

	/**
	 * Prepares the engine for a session of a database: a server that is not shutting down lets its
	 * sessions run again after an earlier break.
	 */
	public static void init(DBCtl control) {
		if (!control.isShutdown()) {
			serverBreak = false;
		}
	}
}
