import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A file accessor that works with any URL protocol supported by the
 * Java virtual machine, and with local files.
 */
public class MaintFile {
   /** Protocol name. */
   public static final String FILE_PROTOCOL = "file";
   /** Protocol with colon on end. */
   public static final String FILE_PREFIX = FILE_PROTOCOL + ':';
   /** Default file URL. */
   public static final URL URL_DEFAULTS;
   static { URL u; try { u = new URL(FILE_PROTOCOL, "", -1, ""); } catch (MalformedURLException e) { u = null; } URL_DEFAULTS = u; }
   /**
    * Source URL from constructor.
    */
   protected URL url = null;
   /**
    * Maybe relative path.
    */
   protected String fileBase = null;
   /*
    * Hierarchy.
    */
   protected MaintDir parent = null;
   /**
    * Cache value of file.
    */
   protected boolean fileChecked = false;
   /**
    * Local file, or null.
    */
   protected File file;

   /**
    * File relative to directory.
    * @param dir optional parent
    * @param child reference
    * @throws MalformedURLException
    */
   public MaintFile(MaintDir dir, String child) throws MalformedURLException {
      // The URL is resolved from the parent and the child. The parent and child name are kept so
      // getFile can build the local file from the parent's file.
      this(makeURL(dir, child));
      parent = dir;
      fileBase = child;
   }

   /**
    * URL string which specifies a file, resolved against the default file URL.
    * @param url string
    * @throws MalformedURLException syntax
    */
   public MaintFile(String url) throws MalformedURLException {
      // Resolved against the "file:" base URL, so a string without a protocol names a local file.
      this(new URL(URL_DEFAULTS, url));
   }

   /**
    * URL as given.
    * @param url
    */
   public MaintFile(URL url) {
      this.url = url;
   }
   /**
    * Returns the local file, or null if none.
    * @return file or null
    */
   public File getFile() {
      // Computed until it is found. fileChecked is set before the work, so a reentrant call during
      // MaintDir.setFile gets the cached null. A URL that is not a file URL and has no parent
      // never gets a local file.
      if (!fileChecked) {
         fileChecked = true;
         if (parent != null) {
            File dirFile = parent.getFile();
            if (dirFile != null)
               setFile(new File(dirFile, fileBase));
         }
         else if (url.getProtocol().equalsIgnoreCase(FILE_PROTOCOL)) {
            // A relative path is made absolute against the working directory.
            File f = new File(url.getFile());
            if (!f.isAbsolute()) {
               f = new File(f.getAbsolutePath());
            }
            setFile(f);
         }
         fileChecked = file != null;
      }
      return file;
   }

   /**
    * Open the file or URL for reading.
    * @return an InputStream on success
    * @throws IOException
    */
   public InputStream getInputStream()
   throws IOException {
      // A known local file is read directly, and null is returned if it vanished. Otherwise the
      // URL is tried. A FileNotFoundException is rethrown, while other IOExceptions fall back to
      // the local file when there is one.
      if (isFile()) {
         if (getFile() == null) return null;
      } else {
         try {
            URLConnection connection = url.openConnection();
            connection.setDoOutput(false);
            connection.setDoInput(true);
            return connection.getInputStream();
         } catch (FileNotFoundException fnf) {
            throw fnf;
         } catch (IOException e) {
            if (getFile() == null) throw e;
         }
      }
      return new FileInputStream(file);
   }

   /**
    * Open the file or URL for writing.
    * @return an OutputStream on success
    * @throws IOException
    */
   public OutputStream getOutputStream()
   throws IOException {
      // Same order as getInputStream, except that every IOException may fall back to the local
      // file.
      if (isFile()) {
         if (getFile() == null) return null;
      } else {
         try {
            URLConnection connection = url.openConnection();
            connection.setDoInput(false);
            connection.setDoOutput(true);
            return connection.getOutputStream();
         } catch (IOException e) {
            if (getFile() == null) throw e;
         }
      }
      return new FileOutputStream(file);
   }

   /**
    * True if a local file is set, or the parent is a local file.
    * @return true if local file
    */
   protected boolean isFile() {
      // Checks only the cached file, not getFile. Before getFile has run, a file without a parent
      // is treated as a URL.
      return file != null
         || (parent != null && parent.isFile());
   }

   /**
    * URL from directory and file name.
    * @param dir optional or null
    * @param path
    * @return url
    * @throws MalformedURLException
    */
   public static URL makeURL(MaintDir dir, String path)
   throws MalformedURLException {
      // Example: a dir of "file:/data/db" with path "firstsql.hdr" gives
      // "file:/data/db/firstsql.hdr". File URLs are canonicalized, and the URL is kept as resolved
      // if that throws.
      URL u = new URL(URL_DEFAULTS,
         dir != null ? (dir.toString() + "/" + path) : path);
      if (u.getProtocol().equalsIgnoreCase(FILE_PROTOCOL)) {
         try {
            u = new URL(URL_DEFAULTS, (new File(u.getFile())).getCanonicalPath());
         } catch (IOException ioe) { /* keep the URL as is */ }
      }
      return u;
   }

   /**
    * Call this with a File which we consider to be valid.
    * It may be null. Subclasses can override this to offer
    * further verification.
    * @param f file
    */
   protected void setFile(File f) { file = f; }

   /**
    * The URL in external form.
    * @return URL string
    */
   public String toString() { return url.toExternalForm(); }
}
