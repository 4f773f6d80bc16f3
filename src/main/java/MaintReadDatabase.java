/*
 * Wraps a database's catalog header, read through a MaintSource, and turns its raw fields into
 * status text for maintenance listings. read() opens the source, scans to the header entry, parses
 * it with the inherited read and readHdrGen, closes the source and records the outcome in valid.
 * The getters then decode fields the superclass filled in: state bits into mode and state strings,
 * the options string into Properties, and header bytes into a serial number and a timestamp.
 * toString lays these out as one fixed-width row using the control object's formatting.
 */
import COM.RalbeTo.DBSystem.CatalogHeader;
import COM.RalbeTo.DBSystem.Value;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

// This reads firstsql.hdr and maintains the status of a database
public class MaintReadDatabase extends CatalogHeader
{
  protected MaintSource source;
  /**
   * True only after the latest read() succeeded; getStateString and toString show the
   * not-available text while it is false.
   */
  protected boolean     valid       = false;
  protected String      maintName;
  protected long        maintNumber;
  protected MaintCtl    ctl;
  protected String      options     = "";
  protected String      primaryCatalog  = null;
  /**
   * Milliseconds since the epoch: the header's date when it parsed, otherwise the moment the
   * failed read happened; zero before any read.
   */
  protected long        timestamp   = 0;


  public MaintReadDatabase(MaintCtl ctl, MaintSource source)
  {
    this.ctl    = ctl;
    this.source = source;
  }

  /**
   * Two instances are equal when their source URLs match ignoring case, so URLs differing only in
   * letter case compare equal.
   */
  public boolean equals(Object other)
  {
    return other instanceof MaintReadDatabase &&
           getURL().equalsIgnoreCase(((MaintReadDatabase)other).getURL());
  }

  public long getCopy()
  {
    return super.copy;
  }
  
  public MaintCtl getCtl()
  {
    return ctl;
  }

  public long getGen()
  {
    return super.gen;
  }

  public long getId()
  {
    return super.id;
  }

  public String getJournalForward()
  {
    return super.journalForward;
  }

  /**
   * Lock text from the header's string area; toString shows the timestamp instead when this is
   * empty.
   */
  public String getLocked()
  {
    return getString(super.offsetStrings + 12);
  }

  // read-write only for an unaborted database in state 0 or 1
  public String getModeString()
  {
    int s = super.state & 0xf;
    return (super.state & 0xf0) == 0 && (s == 0 || s == 1)
    ? "rw"
    : "ro";
  }

  public String getName()
  {
    return maintName;
  }

  public long getNumber()
  {
    return maintNumber;
  }

  public Properties getOptions()
  {
    Properties properties = new Properties();
    // Parses "key=value" pairs separated by ';'. A null string gives empty Properties, and "a="
    // maps a to "". Example "x;y=2": the first segment has no '=' before its ';', so it is
    // skipped, and the second yields y=2.
    final String data = getString(super.offsetStrings + 20);
    int length = 0;
    for ( int start = 0;
          start < ((length = (data != null ? data.length() : 0))); ) {
      int i = data.indexOf(';',start);
      if ( i < 0 )
        i = length;
      int j = data.indexOf('=', start);
      // The '=' search can run past this segment's ';', so the i > j test stops a pair from
      // borrowing an '=' from a later segment.
      if ( j >= 0 && i > j )
        properties.put(data.substring(start,j),data.substring(j+1,i));
      start = i+1;
    }
    return properties;
  }

  public int getSerial()
  {
    int i;
    try
    {
      // The deprecated String(byte[], hibyte, offset, count) constructor takes 8 bytes at offset
      // 32 as characters with high byte 0. Anything that is not a plain integer, including padding
      // spaces, gives 0.
      i = Integer.parseInt(new String(super.header, 0, 32, 8));
    }
    catch(NumberFormatException e)
    {
      i=0;
    }

    return i;
  }

  public int getState()
  {
    return super.state;
  }

  public String getStateString()
  {
    if ( !valid )
      return "++++Database not available++++";

    // low nibble holds the database state
    int s = (super.state & 0xf);
    StringBuffer stateString = new StringBuffer();

    switch(s)
    {
    case 2:
      stateString.append("Standby");
      break;
    case 3:
      stateString.append("Replica");
      break;
    case 5:
      stateString.append("Readonly");
      break;
    case 4:
      stateString.append("Backup");
      break;
    default:
      stateString.append("Active");
    }

    // second nibble holds the abort reason
    s = (super.state & 0xf0);
    // Flag bits are reported only when no abort reason is set. " with" is added when any bit in
    // 0x4700 is set, and 0x400 and 0x4000 both print as backup. Example: state 0x301 yields
    // "Active with standby, replica (rw)".
    if ( s == 0 )
    {
      if ( (super.state & 0x800) != 0 )
        stateString.append(" synched to master");
      if ( (super.state & 0x4700) != 0 )
      {
        stateString.append(" with");
        boolean needComma = false;
        if ( (super.state & 0x100) != 0 )
        {
          stateString.append(" standby");
          needComma = true;
        }
        if ( (super.state & 0x200) != 0 )
        {
          if ( needComma ) stateString.append(",");
          stateString.append(" replica");
          needComma = true;
        }
        if ( (super.state & 0x4400) != 0 )
        {
          if ( needComma ) stateString.append(",");
          stateString.append(" backup");
        }
      }
    }
    else
    {
      stateString.append(" aborted");
      // The case labels are decimal forms of the masked nibble, so 80 is 0x50. Any other nonzero
      // reason prints " aborted" with no detail.
      switch (s)
      {
      case 80:
        stateString.append("{Lost master}");
        break;
      case 16:
        stateString.append("{Recovery was run}");
        break;
      case 32:
        stateString.append("{Lost standby synch}");
        break;
      case 48:
        stateString.append("{Maint restore fail}");
        break;
      case 64:
        stateString.append("{Shutdown forced}");
        break;
      }
    }
    stateString.append(" (").append(getModeString()).append(")");
    return stateString.toString();
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public String getURL()
  {
    return source.getURL();
  }

  public boolean isValid()
  {
    return valid;
  }

  // Read the header from firstsql.hdr; false if it is missing or unreadable
  public boolean read()
  {
    boolean readOk = false;
    try
    {
      // If open() returns false, close() is not called and the result stays false.
      if ( source.open() )
      {
        try
        {
          // Scans entries in order until it finds the header entry; it returns null when that
          // entry is absent.
          InputStream hdrStream = source.getInputStream(HEADER_FILE);
          if ( hdrStream != null )
            readOk = readHdrGen(hdrStream);
        }
        finally
        {
          source.close();
        }
      }
    }
    catch(IOException ioe)
    {
      readOk = false;
    }

    valid = readOk;
    return readOk;
  }

  protected boolean readHdrGen(InputStream in)
  {
    boolean read;
    try
    {
      read = read(in);
    }
    catch(IOException e)
    {
      read = false;
    }
    getString(super.offsetStrings+16);

    if (read)
    {
      // date packs year*12 plus a zero-based month, time counts seconds from the start of the
      // month, and msec is milliseconds.
      final int     date        = Value.getInt(super.header,10);
      final int     time        = Value.getInt(super.header,14);
      final int     msec        = Value.getInt(super.header,18);
      Value.getInt(super.header,22);

      // The deprecated constructor takes year-1900, a zero-based month, the day of the month,
      // hour, minute, second and nanoseconds, in the local time zone. For example, time 90061
      // gives day 2 at 01:01:01.
      @SuppressWarnings("deprecation")
      Timestamp     t           = new Timestamp( date/12-1900
                                               , date%12
                                               , time/86400+1
                                               , time/3600%24
                                               , time/60%60
                                               , time%60
                                               , msec*1000000
                                               );
      timestamp = t.getTime();
    }
    else
      timestamp = System.currentTimeMillis();

    options = getString(super.offsetStrings+20);
    // The catalog name is kept only when the header parsed.
    primaryCatalog = read ? getCatalogName() : null;

    return read;
  }

  /**
   * Copies this database's file into the given source through MaintSource.set, so the argument
   * then reads from the same place.
   */
  public void set(MaintSource source)
  {
    source.set(this.source);
  }

  public void setName(String name)
  {
    maintName = name;
  }

  public void setNumber(long number)
  {
    maintNumber = number;
  }

  public String toString()
  {
    // The valid-row columns before the name take 58 characters (5+1+17+2+3+1+8+1+19+1), so extra
    // is what the line size leaves for the name. A line size of 80 leaves 22.
    final int extra = ctl.getLineSize()-58;

    return new StringBuffer(String.valueOf(ctl.format(getNumber(),5)))
                  .append(" ")
                  .append(isValid()
                          ? new StringBuffer(String.valueOf(ctl.format(getId(),17)))
                               .append("  ")
                               .append(ctl.format(getModeString(),3))
                               .append(" ")
                               .append(ctl.format(getGen(),8))
                               .append(" ")
                               .append(getLocked().equals("")
                                       ? ctl.format(new Date(getTimestamp()),19)
                                       : ctl.format(getLocked(),19))
                               .append(" ")
                               .toString()
                          : new StringBuffer("           ")
                               .append(ctl.format("++++Database not available++++", 20+extra))
                               .toString()
                         )
                  .append(getName() != null
                          ? ctl.format(getName(),extra)
                          : ctl.formatURL(getURL(),extra)
                         )
                  .toString();
  }

}
