package COM.RalbeTo.DBSystem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * The database header file firstsql.hdr (and its copy firstsql.bak) of a physical database
 * directory, and the lock on that directory.
 * <p>The file holds a 16-byte start header ("FirstSQLHdr " and the header length) and the header:
 * level @0, string data start @6, write date/time/msec @10/14/18, length of the encoded key area
 * @26, string count @30, serial "nnnnnnnnaa0b" @32; from offsetEncrypt (44) on, encoded: key @44,
 * catalog level @48, crypt keys @54.., raw catalog mode @78, the string pointer table
 * (offsetStrings, 4 bytes a string) and the strings, each an int length and its characters.
 * Strings: 0 catalog list, 3 lock owner, 4 state "id;state;gen;copy[;journal]", 5 options.
 */
public class CatalogHeader extends BaseDatabase {

    public static final String HEADER_FILE = "firstsql.hdr";
    public static final String BACKUP_FILE = "firstsql.bak";
    public static final String LOCK_FILE = "firstsql.lck";
    protected static final String HEADER_ID = "FirstSQLHdr ";
    protected static final short LEVEL = 0x0300;

    /** directories locked in this VM */
    protected static Hashtable locks = new Hashtable();

    protected byte[] startHeader = null;
    protected byte[] header = null;
    protected int offsetEncrypt = 0;
    protected int offsetStrings = 0;
    protected int countStrings = 0;
    public int state = 0;
    protected long id = 0;
    protected long gen = 0;
    protected long copy = 0;
    protected String journalForward = "";
    protected int mode = 0;
    protected short upgrade = 0;
    protected int catalogFlags = 0;
    protected File path = null;
    protected long ref = 0;

    protected String lockKey = null;
    protected RandomAccessFile lockFile = null;
    protected FileLock fileLock = null;

    /**
     * Reads an int from a ';' separated field; a field that is not a number gives 0.
     */
    public static long extractLong(String str, int radix) {
        try {
            return Long.parseLong(str.trim(), radix);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static String makeStateString(long id, int state, long gen, long copy, String journal) {
        return id + ";" + state + ";" + gen + ";" + copy
            + (journal == null || journal.equals("") ? "" : ";" + journal);
    }

    /**
     * Encodes or decodes (the same operation) the bytes from the given offset on.
     */
    protected static void code(byte[] b, int from) {
        int seed = b.length;
        for (int i = from; i < b.length; i++) {
            seed = seed * 1103515245 + 12345;
            b[i] ^= (byte) (seed >>> 24);
        }
    }

    protected static String getString(byte[] h, int offset) {
        int p = Value.getInt(h, offset);
        return new String(h, 0, p + 4, Value.getInt(h, p));
    }

    /**
     * Returns the header string whose pointer is at the given offset (offsetStrings + 4 * index).
     */
    public String getString(int offset) {
        return header == null ? null : getString(header, offset);
    }

    /**
     * Builds the file image of a header: the strings given (null keeps the old one) replace those
     * of header, the write time is set, the key area and strings are encoded, and the new length
     * is put into startHeader.
     */
    public byte[] prepare(byte[] startHeader, byte[] header, int offsetEncrypt, int offsetStrings,
                          String[] strings, int countStrings) {
        String[] s = new String[countStrings];
        int size = offsetStrings + 4 * countStrings;
        for (int i = 0; i < countStrings; i++) {
            s[i] = strings != null && i < strings.length && strings[i] != null ? strings[i]
                : getString(header, offsetStrings + 4 * i);
            size += 4 + s[i].length();
        }
        byte[] h = new byte[size];
        System.arraycopy(header, 0, h, 0, offsetStrings);
        Value.putInt(offsetStrings + 4 * countStrings, h, 6);
        Value.putInt(offsetStrings - offsetEncrypt, h, 26);
        Value.putShort(countStrings, h, 30);
        for (int i = 0, p = offsetStrings + 4 * countStrings; i < countStrings; i++) {
            Value.putInt(p, h, offsetStrings + 4 * i);
            Value.putInt(s[i].length(), h, p);
            s[i].getBytes(0, s[i].length(), h, p + 4);
            p += 4 + s[i].length();
        }
        Calendar now = Calendar.getInstance();
        Value.putInt(now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH), h, 10);
        Value.putInt((now.get(Calendar.DAY_OF_MONTH) - 1) * 86400 + now.get(Calendar.HOUR_OF_DAY) * 3600
            + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND), h, 14);
        Value.putInt(now.get(Calendar.MILLISECOND), h, 18);
        code(h, offsetEncrypt);
        Value.putInt(size, startHeader, 12);
        return h;
    }

    /**
     * Takes a start header and an encoded header as the current header.
     * @return false if they do not form a header
     */
    protected boolean set(byte[] start, byte[] hdr) {
        if (!new String(start, 0, 0, 12).equals(HEADER_ID) || hdr.length < 80)
            return false;
        byte[] h = hdr.clone();
        int count = Value.getShort(h, 30);
        int strings = Value.getInt(h, 6) - 4 * count;
        int encrypt = strings - Value.getInt(h, 26);
        if (count < 6 || encrypt < 44 || strings > h.length)
            return false;
        code(h, encrypt);
        String stateString;
        try {
            for (int i = 0; i < count; i++)
                getString(h, strings + 4 * i);
            stateString = getString(h, strings + 16);
        } catch (RuntimeException e) {
            return false;
        }
        startHeader = start;
        header = h;
        offsetEncrypt = encrypt;
        offsetStrings = strings;
        countStrings = count;
        String[] f = (stateString + ";;;;;").split(";", 6);
        id = extractLong(f[0], 10);
        state = (int) extractLong(f[1], 10);
        gen = extractLong(f[2], 10);
        copy = extractLong(f[3], 10);
        journalForward = f[4];
        mode = (state & STATE_MASK) == STATE_READONLY ? MODE_READONLY : 0;
        // catalog level 0x300 is upgrade level 2, as FlashDatabase reports for that level
        upgrade = (short) ((Value.getShort(h, 48) >> 8) - 1);
        return true;
    }

    public boolean read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] start = new byte[16];
        data.readFully(start);
        int length = Value.getInt(start, 12);
        if (length < 80 || length > 0x100000)
            return false;
        byte[] hdr = new byte[length];
        data.readFully(hdr);
        return set(start, hdr);
    }

    /**
     * Reads the header of a database directory, from firstsql.bak if firstsql.hdr is unusable.
     */
    public boolean read(File dir) {
        String[] names = { HEADER_FILE, BACKUP_FILE };
        for (int i = 0; i < names.length; i++) {
            try {
                InputStream in = new FileInputStream(new File(dir, names[i]));
                try {
                    if (read(in)) {
                        path = dir;
                        return true;
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    public boolean write(OutputStream out, byte[] startHeader, byte[] hdr) throws IOException {
        out.write(startHeader);
        out.write(hdr);
        out.flush();
        return true;
    }

    /**
     * Writes firstsql.hdr and firstsql.bak into a directory from a header and its new strings
     * (null keeps a string), and takes the result as the current header.
     */
    public boolean write(File dir, byte[] header, String[] strings) {
        byte[] start = new byte[16];
        HEADER_ID.getBytes(0, 12, start, 0);
        int count = Value.getShort(header, 30);
        int strOffset = Value.getInt(header, 6) - 4 * count;
        byte[] hdr = prepare(start, header, strOffset - Value.getInt(header, 26), strOffset,
                             strings, count);
        String[] names = { HEADER_FILE, BACKUP_FILE };
        try {
            for (int i = 0; i < names.length; i++) {
                OutputStream out = new FileOutputStream(new File(dir, names[i]));
                try {
                    write(out, start, hdr);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
        path = dir;
        return set(start, hdr);
    }

    /**
     * Locks a database directory for a control ("local", "maint", a server's log name...): the
     * header's lock string names the holder, and a lock file keeps out other processes.
     * @return 1 locked, -1 locked but the last holder did not unlock (recovery needed), 0 failed
     * (also for no directory)
     */
    public synchronized int lock(File dir, String catalog, String control) {
        if (lockKey != null || dir == null)
            return 0;
        try {
            lockKey = dir.getCanonicalPath();
        } catch (IOException e) {
            return 0;
        }
        synchronized (locks) {
            if (locks.containsKey(lockKey)) {
                lockKey = null;
                return 0;
            }
            locks.put(lockKey, this);
        }
        int c = 0;
        try {
            if (read(dir)) {
                lockFile = new RandomAccessFile(new File(dir, LOCK_FILE), "rw");
                fileLock = lockFile.getChannel().tryLock();
                if (fileLock != null && read(dir)) {
                    c = getString(offsetStrings + 12).length() == 0 ? 1 : -1;
                    if (!write(dir, header, new String[] { null, null, null, control }))
                        c = 0;
                }
            }
        } catch (IOException e) {
            c = 0;
        }
        if (c == 0)
            release();
        return c;
    }

    /**
     * Lets go of the lock without touching the header (its lock string stays).
     */
    public void release() {
        try {
            if (lockFile != null)
                lockFile.close();
        } catch (IOException e) {
        }
        lockFile = null;
        fileLock = null;
        locks.remove(lockKey);
        lockKey = null;
    }

    /**
     * Clears the lock string and releases the lock.
     * @return 1 if a held lock was cleared, else 0
     */
    public synchronized int unlock() {
        int c = 0;
        if (lockKey != null) {
            if (read(path) && write(path, header, new String[] { null, null, null, "" }))
                c = 1;
            release();
        }
        super.unlock();
        return c;
    }

    /**
     * @return true if the database can be opened with the cache mode (0 disk, 2 memory, 9 jit);
     * memory mode cannot upgrade a database
     */
    public boolean checkCache(int cacheMode) {
        return cacheMode == MODE_PERSISTENT || cacheMode == MODE_JIT
            || (cacheMode == MODE_TRANSIENT && (getCatalogMode() & MODE_UPGRADE_DATABASE) == 0);
    }

    public void dereference() {
        ref--;
    }

    public boolean getCatalogFlag(int catalogFlag) {
        return (catalogFlags & catalogFlag) != 0;
    }

    public synchronized boolean setCatalogFlag(int catalogFlag, boolean setFlag) {
        boolean was = getCatalogFlag(catalogFlag);
        catalogFlags = setFlag ? catalogFlags | catalogFlag : catalogFlags & ~catalogFlag;
        return was;
    }

    public int getCatalogId() {
        return header == null ? super.getCatalogId() : (int) id;
    }

    public String getCatalogList() {
        return getString(offsetStrings);
    }

    public String getCatalogName() {
        String list = getCatalogList();
        return list == null || list.indexOf(';') < 0 ? list : list.substring(0, list.indexOf(';'));
    }

    public boolean isCatalog(String catalog) {
        String list = getCatalogList();
        return list != null && (";" + list + ";").indexOf(";" + catalog + ";") >= 0;
    }

    public short getRawCatalogMode() {
        return Value.getShort(header, 78);
    }

    public int getCatalogMode() {
        return (getRawCatalogMode() & 0xffff)
            | (Value.getShort(header, 48) < LEVEL ? MODE_UPGRADE_DATABASE : 0);
    }

    public Object getCatalogMonitor() {
        return this;
    }

    /**
     * @return the value of a "name=value;..." option string entry, or null
     */
    public String getCatalogOption(String option) {
        String options = getString(offsetStrings + 20);
        if (options != null) {
            String[] entries = options.split(";");
            for (int i = 0; i < entries.length; i++)
                if (entries[i].startsWith(option + "="))
                    return entries[i].substring(option.length() + 1);
        }
        return null;
    }

    public long getCatalogProp(int dbSystemProp) {
        switch (dbSystemProp) {
        case PROP_ID:
            return id;
        case PROP_GEN:
            return gen;
        case PROP_COPY:
            return copy;
        default:
            return super.getCatalogProp(dbSystemProp);
        }
    }

    /**
     * @param cryptFlag PWD_DECRYPT .. DBCP_ENCRYPT, the keys stored from byte 54 on
     */
    public long getEncryptDecrypt(int cryptFlag) {
        return cryptFlag >= 1 && cryptFlag <= 6 ? Value.getInt(header, 50 + 4 * cryptFlag) : 0;
    }

    public short getLevel() {
        return Value.getShort(header, 0);
    }

    public int getMode() {
        return mode;
    }

    /**
     * @return the database directory, or for JOURNAL_FORWARD_PATH the journal directory if one is set
     */
    public File getPath(int pathType) {
        return pathType == JOURNAL_FORWARD_PATH && journalForward.length() > 0
            ? new File(journalForward) : path;
    }

    /**
     * A new generation is written to the header at once; a database whose online backup was just
     * taken (0x400) keeps a backup journal (0x4000) from then on.
     */
    public void setCatalogProp(int dbSystemProp, long propVal) {
        if (dbSystemProp == PROP_GEN && path != null) {
            gen = propVal;
            if ((state & STATE_SYNC_BACKUP) != 0)
                state = state & ~STATE_SYNC_BACKUP | STATE_PRIOR_BACKUP;
            write(path, header, new String[] { null, null, null, null,
                makeStateString(id, state, gen, copy, journalForward) });
        } else
            super.setCatalogProp(dbSystemProp, propVal);
    }

    public short getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(short options) {
        upgrade = options;
    }
}
