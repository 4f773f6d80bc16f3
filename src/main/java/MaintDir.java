import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A directory accessed through a URL.
 */
public class MaintDir extends MaintFile {
   /**
    * Verification file name, which will tell us
    * whether the path is really a directory.
    */
   protected String verifyFile;

   /**
    * A directory represented by the specified file.
    * @param source file
    * @throws MalformedURLException
    */
   public MaintDir (File source) throws MalformedURLException {
      // No verification file is given, so setFile accepts any file.
      this(source.getPath(), null);
   }

   /**
    * A directory given by a path name. Optionally, may
    * remember a file name (relative to this directory) which should
    * exist, for purposes of verifying that this is really a
    * directory.
    * @param path name
    * @param verify file name or null
    * @throws MalformedURLException on error
    */
   public MaintDir (String path, String verify) throws MalformedURLException {
      this(makeURL(path), verify);
   }

   /**
    * A directory specified by a URL.
    * @param src URL
    */
   public MaintDir (URL src) { this(src, null); }

   /**
    * A directory specified by a URL, and a file name
    * (relative to this directory) which should exist,
    * for purposes of verifying that this is indeed
    * a directory.
    * @param src URL
    * @param verify file name or null
    */
   public MaintDir (URL src, String verify) {
      super(src);
      verifyFile = verify;
   }

   /**
    * Get a file relative to this directory.
    * @param name file
    * @return file
    * @throws IOException
    */
   public File getFile (String name) throws IOException {
      return getMaintFile(name).getFile();
   }

   /**
    * Get an input stream on a file relative to this directory.
    * @param name file
    * @return input stream or null
    * @throws IOException
    */
   public InputStream getInputStream (String name) throws IOException {
      return getMaintFile(name).getInputStream();
   }

   /**
    * Get a MaintFile relative to this directory.
    * @param name file
    * @return file
    * @throws MalformedURLException
    */
   public MaintFile getMaintFile (String name) throws MalformedURLException {
      // A new child is created on every call. Its parent is this directory, so its local file
      // comes from this directory's file.
      return new MaintFile(this, name);
   }

   public OutputStream getOutputStream (String name) throws IOException {
      return getMaintFile(name).getOutputStream();
   }

   /*
    * URL for the path, without a trailing slash.
    */
   private static URL makeURL (String path) throws MalformedURLException {
      // One trailing slash is removed so that joining a child with "/" does not give "//".
      // Example: "file:/data/db/" becomes "file:/data/db".
      URL url = MaintFile.makeURL(null, path);
      String external = url.toExternalForm();
      if (external.endsWith("/"))
         url = MaintFile.makeURL(null, external.substring(0, external.length() - 1));
      return url;
   }

   /**
    * If a verification file was specified in the constructor, the file
    * must be a directory, and the verification file read through its URL
    * must match the one read relative to this directory; otherwise the
    * file becomes null. Once verified, the verification file name is cleared.
    * @param dir
    */
   protected void setFile (File dir) {
      // With a verification name, the file is kept only if it is a directory and both reads of the
      // verification file give identical bytes of equal length. A mismatch or an IOException
      // leaves the file null. The name is cleared only after a directory check, so a non-directory
      // leaves it set.
      if (verifyFile != null) {
         if (dir.isDirectory()) {
            try {
               InputStream localVerifyIn = (new MaintFile(MaintFile.makeURL(this, verifyFile))).getInputStream();
               try {
                  InputStream remoteVerifyIn = getInputStream(verifyFile);
                  try {
                     int c;
                     while ((c = localVerifyIn.read()) > -1 && c == remoteVerifyIn.read());
                     // c > -1 means the bytes differed or the remote stream ended first. A further
                     // remote byte means the remote stream is longer.
                     if (c > -1 || remoteVerifyIn.read() > -1) dir = null;
                  } finally { remoteVerifyIn.close(); }
               } finally { localVerifyIn.close(); }
            } catch (IOException e) { dir = null; }
            verifyFile = null;
         } else {
            dir = null;
         }
      }
      super.setFile(dir);
   }
}
