import java.io.IOException;
import java.io.InputStream;

public abstract class MaintSource extends MaintTransfer
{
  protected abstract MaintFile get();

  public abstract InputStream getInputStream() throws IOException;

  // Get an unzipped input stream or a FirstSQL-format input stream, this method returns the
  // desired entry.
  public InputStream getInputStream(String entry) throws IOException
  {
    String fileName = null;
    while ( ((fileName=getNextFile()) != null) && ! fileName.equals(entry) )
      ;
    if ( fileName != null )
      return getInputStream();
    else
      return null;
  }

  // Get an unzipped input stream or a FirstSQL-format input stream, this method
  // returns the next usefull entry for a restore.
  public abstract String getNextFile() throws IOException;

  /**
   * Needs a MaintFile set first.
   */
  public String getURL()
  {
    return get().toString();
  }

  public void set(MaintSource source)
  {
    set(source.get());
  }

}
