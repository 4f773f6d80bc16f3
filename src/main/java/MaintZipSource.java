/*
 * Reads a MaintFile as a zip archive, one entry at a time. open() wraps the file's stream, and
 * getNextFile() advances to the next entry whose name passes include(). getInputStream() returns
 * the shared zip stream only while an entry is current. close() ends the entry and then the
 * archive, and it needs a prior successful open().
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class MaintZipSource extends MaintSource
{
  protected MaintFile file;
  protected ZipInputStream  stream = null;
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

  public InputStream getInputStream() throws IOException
  {
    // The returned stream is the archive itself, so closing it ends the whole archive rather than
    // just this entry.
    return entry!=null ? stream : null;
  }

  public String getNextFile() throws IOException
  {
    closeEntry();

    while ((entry=stream.getNextEntry())!=null && !include(entry.getName()))
      ;

    return entry!=null ? entry.getName() : null;
  }

  public boolean open() throws IOException
  {
    InputStream inputStream = file.getInputStream();
    stream = inputStream != null ? new ZipInputStream(inputStream) : null;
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
