package COM.RalbeTo.DBSystem;

/**
 * Extends the key column logic with bit flags kept in mode and with an abstract cursor-style
 * access interface (open, find, first, next, add, purge, close) that subclasses implement. The
 * class is itself a Bufferable and returns itself as its DBAccessor. save copies all count key
 * columns from one buffer to another through move, and chain can link to another access object.
 */
public abstract class KeyedAccess extends Keyed implements Bufferable,DBAccessor {

	public static final int UNIQUE = (1<<0);
	public static final int SORTED = (1<<13);

	// Mode values

	public static final int URESTRICT = (1<<1);
	public static final int UCASCADE  = (1<<2);
	/**
	 * UMARK is URESTRICT and UCASCADE together, and UMASK adds UDEFAULT, so bits 1 to 3 hold the
	 * update mode; the delete group in bits 4 to 6 is laid out the same way.
	 */
	public static final int UMARK     = (1<<2)+(1<<1);
	public static final int UDEFAULT  = (1<<3);
	public static final int UMASK     = UMARK+UDEFAULT;

	public static final int DRESTRICT = (1<<4);
	public static final int DCASCADE  = (1<<5);
	public static final int DMARK     = (1<<5)+(1<<4);
	public static final int DDEFAULT  = (1<<6);
	public static final int DMASK     = DMARK+DDEFAULT;

	public static final int PRIMARY      = (1<<7);
	public static final int SELF         = (1<<8);
	public static final int RECURSE      = (1<<9);
	public static final int MAINTAIN     = (1<<10);
	public static final int NAV          = (1<<11);
	public static final int NDX          = (1<<12);
	public static final int MDEFAULT     = (1<<14);
	public static final int MNOTNULL     = (1<<15);
	/**
	 * MFULL shares bit 15 with MNOTNULL and bit 14 with MDEFAULT, so a bitwise test of mode
	 * against MFULL is nonzero for either flag alone unless the masked value is compared for
	 * equality.
	 */
	public static final int	MFULL        = (1<<15)|(1<<14);
	public static final int	MPARTIAL     = (1<<16);
	public static final int	MMASK        = MNOTNULL|MFULL|MPARTIAL;
	public static final int ADEFERRED    = (1<<17);
	public static final int ADEFERRABLE  = (1<<18);
	public static final int SECONDARY    = (1<<19);
	/**
	 * Union of every mode flag above; EXTEND in bit 20 is not included.
	 */
	public static final int MASK         = UNIQUE+UMASK+DMASK+PRIMARY+SELF+RECURSE+MAINTAIN+NAV+NDX+MMASK+ADEFERRED+ADEFERRABLE+SECONDARY+SORTED;

	public static final int EXTEND       = (1<<20);

	public static final int TYPE_PRIMARY = 1;
	public static final int TYPE_SECONDARY = 2;
	public static final int TYPE_FOREIGN = 4;

	public int mode;
	public KeyedAccess chain = null;

	public KeyedAccess(KeyDescr[] keyExp) {
		super(keyExp);
	}
	public KeyedAccess(KeyDescr keyExp[],int lcount,int mode) {
		super(keyExp,lcount);
		this.mode = mode;
	}
	/**
	 * With no descriptors, count and lcount are both 0 until init or setKey supplies keys.
	 */
	public KeyedAccess() {
		super(null);
	}
	public abstract int add(Bufferable buf, long tag) throws DBException;
	public void clear() {
	}
	public abstract void close() throws DBException;
	public int dropData(DBStnt stnt) throws DBException {
		return 0;
	}
    public abstract int find(boolean lock,int size) throws DBException;
    public abstract boolean findOther(long rowid) throws DBException;
    public abstract int first(DBTable tab,boolean lock) throws DBException;
	public abstract int forUpdate(Bufferable buf, long tag) throws DBException;
	public DBAccessor getAccessor() {
		return this;
	}
	public abstract int getDisp(int col);
	public abstract int getKey(ValueStack stack,DBTable tab,boolean lock) throws DBException;
	public abstract DBMeta getMeta();
	public abstract String getName();
    public abstract DBResource getResource();
	public abstract Value getValue(byte type,int disp,int len);
	public abstract Value getValue(byte type,int disp,int len,boolean isFirst);
    public void init(Object args[])	{
    	// A third argument is taken as mode and removed, because Keyed.init reads args[1] as
    	// lcount whenever more than one argument is given.
    	if (args.length>2) {
    	    mode = ((Number)args[2]).intValue();
    	    args = new Object[]{args[0], args[1]};
    	}
        super.init(args);
    }
	public abstract int next(boolean lock) throws DBException;
	public abstract int next(DBTable tab,boolean lock) throws DBException;
	public abstract void open(DBStnt stnt,int mode) throws DBException;
	public abstract boolean pop(DBTable tab,boolean lock) throws DBException;
	public abstract int purge(Bufferable buf, long tag) throws DBException;
	public abstract int purge() throws DBException;
	public abstract void push();
	public abstract void putValue(Value value,int disp,int len);
	public abstract void putValue(Value value,int disp,int len,boolean isFirst);
	public abstract void remove() throws DBException;
	public abstract void reset();
	public void save(Bufferable dest,Bufferable source) throws DBException {
		move(dest,source,count);
	}
    public abstract void setResource(DBResource resource);
	public abstract long tag();
}
