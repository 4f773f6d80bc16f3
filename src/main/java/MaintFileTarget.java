import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wrapper around a MaintFile as target of update files.
 */
class MaintFileTarget extends MaintTarget {
   /*
    * Target directory.
    */
   protected MaintDir dir;
   /**
    * One at a time, as required.
    */
   protected OutputStream stream = null;

   public void close () throws IOException {
      closeStream();
   }
   /**
    * Possibly close the stream.
    * @throws IOException
    */
   protected void closeStream () throws IOException {
      if (stream != null) {
         try { stream.close(); }
         finally { stream = null; }
      }
   }
   /**
    * Close any open stream, then open one for the file if it is included.
    * @param fileName file
    * @return stream or null
    * @throws IOException
    */
   public OutputStream getOutputStream (String fileName) throws IOException {
      closeStream();
      // Any previous stream is closed even when this name is excluded. Excluded names get null.
      return stream = include(fileName) ? dir.getOutputStream(fileName): null;
   }
   /**
    * Delete the included files of the directory, or create the
    * directory if it is not one. Stops at the first failed delete.
    * @return true if successful
    * @throws IOException
    */
   public boolean open () throws IOException {
      // Returns false with no local file. In a directory, included entries are deleted and the
      // first failed delete stops the loop with false; with none included, the result is true.
      // Otherwise the result is that of mkdirs, which is false if a non-directory already exists
      // there.
      boolean ok = false;
      File file = dir.getFile();
      if ((ok = file != null)) {
         if (file.isDirectory()) {
            String[] list = file.list(null);
            if (list != null) {
               for (int i = 0; ok && i < list.length; ++i) {
                  if (include(list[i]))
                     ok = (new File(file, list[i])).delete();
               }
            }
         } else
            ok = file.mkdirs();
      }
      return ok;
   }
   /**
    * The file must be a MaintDir, otherwise a ClassCastException is thrown.
    */
   public void set (MaintFile file) { dir = (MaintDir) file; }
}
