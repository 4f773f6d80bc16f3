/*
 * Writes a MaintFile as a zip archive, one entry per getOutputStream(name) call. Each call closes
 * the previous entry and starts a new one unless include() rejects the name; in that case it
 * returns null and the caller should skip that file. close() ends the last entry and then the
 * archive, and it needs a prior successful open().
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class MaintZipTarget extends MaintTarget
{
  protected MaintFile file;
  protected ZipOutputStream stream = null;
  protected ZipEntry        entry;

  public void close() throws IOException
  {
    closeEntry();

    try
    {
      stream.close();
    }
    finally
    {
      stream = null;
    }
  }

  protected void closeEntry() throws IOException
  {
    if ( entry != null )
      try
      {
        stream.closeEntry();
      }
      finally
      {
        entry = null;
      }
  }

  protected MaintFile get()
  {
    return file;
  }

  public OutputStream getOutputStream(String name) throws IOException
  {
    closeEntry();

    // The stream is null when open() was not called or the file gave no output stream.
    if ( stream != null && include(name) )
      stream.putNextEntry(entry=new ZipEntry(name));
    else
      entry = null;

    return entry!=null ? stream : null;
  }

  public boolean open() throws IOException
  {
    OutputStream outputStream = file.getOutputStream();
    stream = outputStream!=null ? new ZipOutputStream(outputStream) : null;
    return stream != null;
  }

  public void set(MaintFile file)
  {
    this.file = file;
  }

  public String toString()
  {
    return file.toString();
  }

}
