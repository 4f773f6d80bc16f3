import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Database within a directory.
 */
public class MaintDatabaseDir extends MaintReadDatabase implements MaintDatabase {
   /*
    * URL object and its corresponding string.
    */
   protected MaintDir maintURL;
   /**
    * The source passed to the superclass is null. The location is held only in maintURL, which is
    * checked against a firstsql.hdr file inside it.
    */
   protected String stringURL;

   /**
    * Database in the directory given by a path.
    * @param ctl owner
    * @param path string
    * @param number list number, or 0
    * @param name default or none
    * @throws MalformedURLException
    */
   public MaintDatabaseDir (MaintCtl ctl, String path, long number, String name)
      throws MalformedURLException {
      super(ctl, null);
      maintURL = new MaintDir(path, HEADER_FILE);
      stringURL = maintURL.toString();
      maintNumber = number;
      maintName = name;
   }
   /**
    * Database in the directory given by a URL.
    * @param ctl owner
    * @param path url
    * @param number list number, or 0
    * @param name default or none
    */
   public MaintDatabaseDir (MaintCtl ctl, URL path, long number, String name) {
      super(ctl, null);
      maintURL = new MaintDir(path, HEADER_FILE);
      stringURL = maintURL.toString();
      maintNumber = number;
      maintName = name;
   }
   /**
    * Relocks the header as "maint", then unlocks it.
    * @return true if the lock failed
    */
   public synchronized boolean clearLock () {
      // With no primary catalog this returns false without touching the lock. Any nonzero lock
      // result is followed by an unlock, and only a negative result returns true.
      if (primaryCatalog == null) return false;
      int ret = lock(maintURL.getFile(), primaryCatalog, MAINT_CONTROL);
      if (ret != 0) unlockDatabase();
      return (ret < 0);
   }
   /**
    * Return the requested option from the ";"-separated list.
    * @param name key
    * @return parameter value or null
    */
   public String getOption (String name) {
      // options must be non-null and hold ';'-separated name=value entries. Entries without '='
      // are skipped, and the first match wins. Example: for "a=1;b=2", getOption("b") returns "2".
      // An empty options string returns null.
      int len = options.length();
      int p = 0;
      do {
         int q = options.indexOf(';', p);
         if (q < 0) q = len;
         int r = options.indexOf('=', p);
         if (r >= 0 && q > r && name.equals(options.substring(p, r))) {
            return options.substring(r + 1, q);
         }
         p = q + 1;
      } while (p < len);
      return null;
   }
   /**
    * Return url.
    * @return string url
    */
   public String getURL () { return stringURL; }
   /**
    * Return true if current read OK.
    * @return flag
    */
   public boolean isSettable () { return valid; }
   /**
    * Locks the database.
    * Return true if lock changes from unlocked to locked.
    * @return true if was unlocked
    */
   public synchronized boolean lockDatabase () {
      // Reads the header first if no primary catalog is known yet. A negative lock result is
      // undone by unlocking, and only a positive one counts as locked.
      if (primaryCatalog == null && !read()) return false;
      int locked = lock(maintURL.getFile(), primaryCatalog, MAINT_CONTROL);
      if (locked < 0) unlockDatabase();
      return locked > 0;
   }
   /**
    * Return an enumerator of the transaction log sets,
    * or null if the log can't be parsed.
    * @return items found
    */
   public Enumeration logSets() {
      // Entries from all log files go into one enumeration, in the order getFiles returns them.
      // Returns null only when the log itself fails to parse.
      MaintLog logFile = new MaintLog(this);
      if (logFile.parse()) {
         Vector<Object> lines = new Vector<Object>();
         MaintLogFile[] files = logFile.getFiles();
         for (int i = 0; i < files.length; i += 1) files[i].parse(lines);
         return lines.elements();
      }
      return null;
   }
   /**
    * Describe the database to a PrintWriter.
    * @param writer for output
    */
   public void publish (PrintWriter writer) {
      writer.println("Database "
            + getNumber() + "  " + getName());
      writer.println("  id=" + getId());
      writer.println("  gen=" + getGen());
      writer.println("  copy=" + getCopy());
      writer.println("  timestamp=" + getTimestamp());
      writer.println("  locked=" + getLocked());
      writer.println("  hdrgen=" + getString(offsetStrings + 16));
      writer.println("  level=" + Integer.toHexString(getLevel()));
      writer.println("  catalog=" + getCatalogName());
      writer.println("  URL=" + maintURL + "(" + maintURL.getFile().getPath() + ")");
   }
   /**
    * Fill in the names, options, and other elements from
    * the header.
    * @return success
    */
   public boolean read () {
      // valid is replaced on every call, so a failed reread clears it. Any IOException counts as
      // an invalid header.
      boolean readOk;
      try {
         InputStream in = maintURL.getInputStream(HEADER_FILE);
         readOk = readHdrGen(in);
         in.close();
      } catch (IOException oops) { readOk = false; }
      valid = readOk;
      return readOk;
   }
   public void set (MaintSource source) { source.set(maintURL); }
   /**
    * Changes the option string.
    */
   public void setOption (String name, String value) {
      // Trailing ';' characters are removed first so no empty last entry is parsed. Only the first
      // matching entry changes. Examples with "a=1;b=2": ("a","9") gives "a=9;b=2", ("a",null)
      // gives "b=2", ("b",null) gives "a=1", and ("c","3") gives "a=1;b=2;c=3". On an empty
      // string, ("c","3") gives "c=3".
      int len = options.length();
      while (len > 0 && options.charAt(len - 1) == ';')
         options = options.substring(0, --len);
      int p = 0;
      do {
         int q = options.indexOf(';', p);
         if (q < 0) q = len;
         int r = options.indexOf('=', p);
         if (r >= 0 && q > r) {
            // Position of the ';' before this entry. Removing the last entry cuts here so no
            // separator is left dangling.
            int btwn = p > 0 ? p - 1 : p;
            if (options.substring(p, r).equals(name)) {
               if (value == null) {
                  if (q < len)
                     options = options.substring(0, p) + options.substring(q + 1);
                  else
                     options = options.substring(0, btwn);
               } else
                  options = options.substring(0, r + 1) + value + options.substring(q);
               return;
            }
         }
         p = q + 1;
      } while (p < len);
      if (value != null) options = options + (len > 0 ? ";" : "") + name + "=" + value;
   }
   /**
    * Set the 0x40000000 state bit and unlock.
    * @return success
    */
   public synchronized boolean unlockDatabase () {
      // The state bit is set before unlocking, even if the unlock fails.
      state |= 0x40000000;
      return unlock() > 0;
   }
   /**
    * Lock, write the generation string, unlock and reread.
    * @param stateString update
    * @return success
    */
   public boolean writeGen (String stateString) {
      // Writes only if the lock was obtained, and unlocks whether or not the write succeeded.
      // Success also requires a successful reread.
      boolean written = lockDatabase();
      if (written) {
         written = writeGenLocked(stateString);
         unlockDatabase();
      }
      return written && read();
   }
   /**
    * Write the generation string. The caller holds the lock.
    * @param stateString update
    * @return success
    */
   public boolean writeGenLocked (String stateString) {
      return writeHdr(new String[] { null, null, null, null, stateString } );
   }
   /**
    * Write header bytes to the named file.
    * @param name of header
    * @param hdr to write
    * @return success
    */
   protected boolean writeHdr (String name, byte[] hdr) {
      boolean written;
      try {
         OutputStream out = maintURL.getOutputStream(name);
         written = write(out, startHeader, hdr);
         out.close();
      } catch (IOException oops) {
         // The cast requires ctl to be a MaintCtlImplementation. A stack trace is printed only
         // when its debugOut is set.
         if (((MaintCtlImplementation) ctl).debugOut != null) oops.printStackTrace(((MaintCtlImplementation) ctl).debugOut);
         written = false;
      }
      return written;
   }
   /**
    * Write firstsql.hdr and firstsql.bak with new strings.
    * @param values parameters
    * @return success
    */
   protected boolean writeHdr (String[] values) {
      byte[] hdr = prepare(startHeader, header, offsetEncrypt, offsetStrings,
                           values, countStrings);
      // The backup is written even if the primary write fails, since writeHdr is evaluated before
      // the ||. Success means at least one file was written.
      boolean written = writeHdr(HEADER_FILE, hdr);
      written = writeHdr(BACKUP_FILE, hdr) || written;
      return written;
   }
   /**
    * Lock, write the options, unlock and reread.
    * @return success
    */
   public boolean writeOptions () {
      boolean written = lockDatabase();
      if (written) {
         // The options go in as the sixth header string; the others are passed as null.
         written = writeHdr(new String[] { null, null, null, null, null, options });
         unlockDatabase();
      }
      return written && read();
   }
}
