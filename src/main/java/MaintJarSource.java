import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
* Source of archive files.
*/
class MaintJarSource extends MaintSource {

  protected MaintFile file;
  protected JarInputStream stream=null;
  protected JarEntry entry;

  /**
  * Close the archive.
  */
  public void close() throws IOException {

    // Close the entry first and then the archive.

    closeEntry();
    // Requires a successful open, since stream is dereferenced. It is cleared even when close
    // throws.
    try { stream.close(); } finally { stream=null; }
  }

  /**
  * Close the current file in the archive.
  */
  protected void closeEntry() throws IOException {
    if (entry!=null) {
      // The entry is cleared even when closing fails, so the next call does not retry it.
      try { stream.closeEntry(); } finally { entry=null; }
    }
  }

  /**
  * Return the file that maintenance data was read from.
  */
  protected MaintFile get() { return file; }

  /**
  * Return a stream to read the file.
  */
  public InputStream getInputStream() throws IOException {
    // This is the archive stream itself, limited to the current entry. Closing it closes the whole
    // archive.
    return (entry!=null) ? stream : null;
  }

  /**
  * Return the name of the next file in the archive.
  */
  public String getNextFile() throws IOException {
    // Entries rejected by include() are skipped. Null means the archive is exhausted.
    closeEntry();
    do {
      entry=stream.getNextJarEntry();
    } while ((entry!=null)&&!include(entry.getName()));
    return (entry!=null) ? entry.getName() : null;
  }

  /**
  * Open this archive for input processing.
  */
  public boolean open() throws IOException {
    InputStream is=file.getInputStream();
    // A file with no input stream makes open return false and leaves stream null.
    try { stream=(is!=null) ? new JarInputStream(is) : null; }
    catch (IOException e) { is.close(); throw e; }
    return (stream!=null);
  }

  /**
  * Set the file that maintenance data is read from.
  */
  public void set(MaintFile file) {
    this.file=file;
  }

  public String toString() {
    return file.toString();
  }
}
