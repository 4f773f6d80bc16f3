import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper around a MaintFile as source of update files.
 */
public class MaintFileSource extends MaintSource {
   /*
    * Source directory.
    */
   protected MaintDir dir;
   /*
    * Stash copy for input.
    */
   protected String[] list = null;
   /*
    * Position.
    */
   protected int pos;
   /*
    * One at a time, as required.
    */
   protected InputStream stream = null;
   /*
    * Current file name from list.
    */
   protected String fileName;

   /**
    * After close, getNextFile returns null until open is called again.
    */
   public void close () throws IOException {
      fileName = null;
      closeStream();
      list = null;
   }
   /**
    * Possibly close the stream, but don't clear the list.
    * @throws IOException
    */
   protected void closeStream () throws IOException {
      if (stream != null) {
         try { stream.close(); }
         finally { stream = null; }
      }
   }
   protected MaintFile get () { return dir; }
   public InputStream getInputStream () throws IOException {
      // The stream is remembered so the next getNextFile or close closes it. Returns null when
      // there is no current file.
      return stream = fileName != null ? dir.getInputStream(fileName) : null;
   }
   /**
    * Save next included name in fileName, or null.  Null means terminate.
    * @return file name
    * @throws IOException
    */
   public String getNextFile () throws IOException {
      // The previous stream is closed before advancing. Names rejected by include are skipped, in
      // the order File.list gives them.
      fileName = null;
      closeStream();
      if (list != null) {
         while (pos < list.length && !include(list[pos])) ++pos;
         if (pos < list.length) fileName = list[pos++];
      }
      return fileName;
   }
   /**
    * Returns false without changing the list when there is no local directory. If File.list
    * returns null, getNextFile ends at once.
    */
   public boolean open () throws IOException {
      File file = dir.getFile();
      boolean ready = file != null;
      if (ready) {
         list = file.list();
         pos = 0;
      }
      return ready;
   }
   /**
    * The file must be a MaintDir, otherwise a ClassCastException is thrown.
    */
   public void set (MaintFile file) { dir = (MaintDir) file; }
   public String toString () { return dir.toString(); }
}
