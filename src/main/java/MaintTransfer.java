/*
 * Common base for maintenance sources and targets. Subclasses open and close a MaintFile-backed
 * transfer, and include() rejects any entry name that ends with one of the exclusion suffixes.
 */
import java.io.IOException;

public abstract class MaintTransfer
{
  public static final String[] EXCLUDE_NONE = new String[0];

  protected String[]  exclude = EXCLUDE_NONE;

  public abstract void      close() throws IOException;

  protected boolean include(String name)
  {
    boolean result = true;
    for ( int i=0; result && (i<exclude.length); ++i )
      result = !name.endsWith(exclude[i]);
    return result; 
  }

  public abstract boolean open() throws IOException;

  public abstract void set(MaintFile file);

  public void set(String[] exclude)
  {
    // A null argument leaves the previous list in place.
    if ( exclude != null )
      this.exclude = exclude;
  }
  
}
