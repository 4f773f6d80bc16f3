/*
 * A DBFile subclass that keeps a fixed-layout header in a byte buffer written at position 0. The
 * header holds an identifier, the file type, a level, the block and record lengths, a variable
 * count, an extension size, an allocation count and two object names. open either validates the
 * header it reads with checkHdr, or builds a fresh one with initHdr and writes it at once with
 * cleanHdr. close writes the header back only when it is marked dirty. hdrSize places data blocks
 * after the header plus its extension, and last() derives the last block number from the file
 * length.
 */
package COM.RalbeTo.DBSystem;

import java.io.File;
import java.io.IOException;

public class DBFileHeader extends DBFile
    {
    public static final short TYPE_VARIABLE_TABLE = 1;
    public static final short TYPE_VARIABLE_OBJECT = TYPE_VARIABLE_TABLE + 1;
    public static final short TYPE_VARIABLE_INDEX = TYPE_VARIABLE_OBJECT + 1;
    
    public static final int HDR_ID		    = 0;
    /**
     * The identifier is 12 characters long, giving offsets TYPE 12, LEV 14, BLKL 16, RECL 20, VAR
     * 24, EXT 28, BASE_ALLOC 32 and OBJ_DATASPACE 36.
     */
    public static final int HDR_TYPE		    = HDR_ID                + "FirstSQLDat ".length();
    public static final int HDR_LEV             = HDR_TYPE              + 2;
    public static final int HDR_BLKL            = HDR_LEV               + 2;
    public static final int HDR_RECL            = HDR_BLKL              + 4;
    public static final int HDR_VAR             = HDR_RECL              + 4;
    public static final int HDR_EXT             = HDR_VAR               + 4;
    public static final int HDR_BASE_ALLOC      = HDR_EXT               + 4;
    public static final int HDR_OBJ_DATASPACE   =  HDR_BASE_ALLOC       + 4;
    public static final int HDR_OBJ_DS_SIZE     = 128;
    /**
     * The data space name occupies 36 to 163 and the file name 168 to 299, both ending before
     * HDR_FREE at 304.
     */
    public static final int HDR_OBJ_FILENAME    = 168;
    public static final int HDR_OBJ_FN_SIZE     = 132;
    public static final int HDR_FREE		    = 304;
    public static final int HDR_FREE_COUNT      = HDR_LEV               + 2 + 10;
    public static final int HDR_SIZE		    = 512;
    
    protected static final	String FIRSTSQL_ID = "FirstSQLDat ";
    protected static final	short FIRSTSQL_LEV = 0x0300;
    
    
    public int	    recLen = 0;
    public int	    recAlloc = 0;
    public int	    varCount = 0;
    public int	    indexStart = 0;
    public int[]    powerTab;
    public byte[]   hdr;
    
    
    protected boolean hdrDirty = false;
    protected int hdrExt = 0;
    /**
     * Cached by last(). Zero or less means the value has not been computed yet.
     */
    protected long lastBlk = 0;
    
    protected short type;

    protected String objDataSpace = null;
    protected String objBaseName = null;
    protected File   objFileName = null;

    
    
    public DBFileHeader()
	{
	}
	

    
    public DBFileHeader(DBImpl impl, short datType, int[] powerTab)
	{
	this(impl, datType, powerTab, HDR_SIZE);
	}
	

	
    public DBFileHeader(DBImpl impl, short datType, int[] powerTab, int hdrLen)
	{
	super(impl);
	type = datType;
	// hdrSize is the data offset, not the header buffer length, which comes from the hdrLen
	// argument. Block 1 starts at HDR_SIZE + hdrExt: with blkLen 1024 and hdrExt 0, hdrSize is
	// -512 and block 1 is at 512.
	this.hdrSize = HDR_SIZE + hdrExt - blkLen;
	this.powerTab = powerTab;
	hdr = new byte[hdrLen];
	}
	

 
    /**
     * Accepts the header when the first 12 bytes match the identifier, the stored type equals this
     * file's type, and the level is at least FIRSTSQL_LEV. From the buffer it loads only hdrExt,
     * then recomputes hdrSize, because the extension moves where the data blocks start.
     */
    protected boolean checkHdr() throws DBException
	{
	boolean ok = (
	    new String(hdr,HDR_ID,0,FIRSTSQL_ID.length())).equals(FIRSTSQL_ID) &&
	    type == Value.getShort(hdr,HDR_TYPE) &&
	    Value.getShort(hdr,HDR_LEV) >= FIRSTSQL_LEV;
	if (ok)
	    {
	    hdrExt = Value.getInt(hdr,HDR_EXT);
	    hdrSize = HDR_SIZE + hdrExt - blkLen;
	    hdrDirty = false;
	    }
	return ok;
	}
	
    
    
    /**
     * Also records a page write in DBSystem.statistics before clearing the dirty flag.
     */
    protected void cleanHdr() throws DBException 
	{
	write(hdr,0);
	DBSystem.statistics.writePage(this);
	hdrDirty = false;
	}
    
    
    
    public void close() throws DBException
	{
	if (hdrDirty && file != null)
	    cleanHdr();
	super.close();
	}

    
    
    /**
     * params[0] goes to DBFile.init, params[1] is the type as a Number, params[2] is powerTab, and
     * params[3] is the header buffer length. hdrSize is computed after super.init, so it uses
     * blkLen as it stands at that point.
     */
    public void init(Object[] params)
	{
	super.init(new Object[] { params[0] } );
	type = ((Number) params[1]).shortValue();
	hdrSize = HDR_SIZE + hdrExt - blkLen;
	powerTab = (int[])params[2];
	hdr  = new byte[((Number) params[3]).intValue()];
	}	
	
	
    
    /**
     * Zero-fills bytes 36 to 511 before copying the names, so a name that is null leaves its field
     * all zero. The header is only marked dirty here; it reaches the file through cleanHdr.
     */
    protected void initHdr() throws DBException
	{
	FIRSTSQL_ID.getBytes(0,FIRSTSQL_ID.length(),hdr,HDR_ID);
	Value.putShort(type,hdr,HDR_TYPE);
	Value.putShort(FIRSTSQL_LEV,hdr,HDR_LEV);
	Value.putInt(blkLen,hdr,HDR_BLKL);
	Value.putInt(recLen,hdr,HDR_RECL);
	Value.putInt(varCount,hdr,HDR_VAR);
	Value.putInt(hdrExt,hdr,HDR_EXT);
	Value.putInt(recAlloc,hdr,HDR_BASE_ALLOC);
	for (int i = HDR_BASE_ALLOC+4; i < HDR_SIZE; i++)
	    hdr[i] = 0;
	    
	if (objDataSpace != null)
		Value.toBytes(objDataSpace, hdr, HDR_OBJ_DATASPACE, HDR_OBJ_DS_SIZE);
    	if (objBaseName != null)
	    	Value.toBytes(objBaseName, hdr, HDR_OBJ_FILENAME, HDR_OBJ_FN_SIZE);
		
	hdrDirty = true;
	}
	
	
	
    /**
     * For example, with a file length of 3584, hdrSize -512 and blkLen 1024, the result is (3584 +
     * 512 - 1) / 1024 = 3. Once this value is positive, this method returns the cached value
     * without rereading the file length.
     */
    public long last() throws DBException 
	{
	exceptionClosed();
	if (lastBlk <= 0)
	    {
	    try    {
		lastBlk = (file.length() - hdrSize - 1)/blkLen;
		}
	    catch (IOException x) { exceptionFile(x); }
	    }
	return lastBlk;
	}
	
	
	
    /**
     * Acts only when the requested mode is higher than the current one. When read returns false,
     * the file is treated as new: initHdr always sets hdrDirty, so the fresh header is written
     * immediately.
     */
    synchronized public void open(DBStnt stnt, int newMode) throws DBException
	{		
	if (mode < newMode)
	    {
	    super.open(stnt,newMode); // throws DBException on error and opens the file.
	    if (read(hdr,0))
		{
		if (!checkHdr())
		    throw new DBException(DBException.DBCORRUPT, fileName.toString());
		}
	    else
		{
		initHdr();
		if (hdrDirty)
		    cleanHdr();
		}
	    }
	}
	
	
	
    /**
     * Returns the first index from indexStart on whose powerTab entry is at least size. For
     * example, with powerTab {64, 128, 256}, indexStart 0 and size 100, the result is 1. A size
     * larger than every remaining entry runs past the end of the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    protected int   requestIndex(int size)
	{
	int i = indexStart;
	while (size > powerTab[i]) i++;
	return i;
	}
    }
