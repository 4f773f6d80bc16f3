import java.io.IOException;
import java.io.OutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
* Target an archive.
*/
class MaintJarTarget extends MaintTarget {

  protected MaintFile file;

  protected JarOutputStream stream=null;
  protected JarEntry entry;

  /**
  * Close the archive.
  */
  public void close() throws IOException {

    // Close the entry first and then the archive.

    closeEntry();
    // Requires a successful open. The stream is cleared even when close throws.
    try { stream.close(); } finally { stream=null; }
  }

  /**
  * Close the current file in the archive.
  */
  protected void closeEntry() throws IOException {
    if (entry!=null) {
      try { stream.closeEntry(); } finally { entry=null; }
    }
  }

  /**
  * Create an file in the archive and return a stream that writes
  * to the file.
  */
  public OutputStream getOutputStream(String name) throws IOException {
    closeEntry();
    // The previous entry is closed first. When the archive is not open or the name is excluded, no
    // entry is created and null is returned.
    if ((stream!=null)&&include(name)) {
      stream.putNextEntry(entry=new JarEntry(name));
    }
    else {
      entry=null;
    }
    // The caller writes into the shared archive stream and must not close it, since that would
    // close the archive.
    return (entry!=null) ? stream : null;
  }

  /**
  * Open this archive.
  */
  public boolean open() throws IOException {
    OutputStream os=file.getOutputStream();
    stream=(os!=null) ? new JarOutputStream(os) : null;
    return (stream!=null);
  }

  /**
  * Set the archive.
  */
  public void set(MaintFile file) { this.file=file; }
}
