/*
 * Checked exception that carries an integer error code, a message string and a mode. The codes are
 * public constants, and several are computed from earlier ones, so changing a base value shifts
 * every code derived from it. The mode is MODE_NORMAL unless a caller passes another value.
 * breakFlag starts false, and setBreak only ever sets it. Because no message is passed to the
 * Exception constructor, getMessage returns null and the text is available through getString and
 * toString.
 */
package COM.RalbeTo.DBSystem;

public class DBException extends java.lang.Exception
    {
    public static final int   DBPEOF                 = 1;
    /**
     * 1 << 2 is 4, so the chain that follows runs from DBNOLOCK = 5 up to DBDATA_INTERVAL_OVFLOW =
     * 12.
     */
    public static final int   DBDUPLICATE            = DBPEOF    << 2;
    public static final int   DBNOLOCK               = DBDUPLICATE + 1;
    public static final int   DBROLLBACK             = DBNOLOCK + 1;
    public static final int   DBCANCEL		     = DBROLLBACK + 1;
    public static final int   DBCHECK		     = DBCANCEL + 1;
    public static final int   DBDATA_SUBSTR	     = DBCHECK + 1;
    public static final int   DBDATA_TRIM	     = DBDATA_SUBSTR + 1;
    public static final int   DBDATA_DATETIME_OVFLOW = DBDATA_TRIM + 1;
    public static final int   DBDATA_INTERVAL_OVFLOW = DBDATA_DATETIME_OVFLOW + 1;
    /**
     * 0x0010 is 16, above the end of the chain at 12.
     */
    public static final int   DBRESTRICTED           = 0x0010;            
    public static final int   DBNOTNULL              = 0x0020;
    public static final int   DBLOCKED               = 0x0040;
    public static final int   DBSINGLE               = 0x0080;	// single user access rights violated
    
    /**
     * Equals 0x7F, that is 127.
     */
    public static final int   DBABORT     	     = DBSINGLE - 1;

    /**
     * DBFILE is 129, and the DBFILE + n codes below run up to DBFILEDROPPED = 149.
     */
    public static final int   DBFILE              = DBSINGLE + 1;
    public static final int   DBINDEX             = DBFILE + 1;
    /**
     * Written as DBFILE + 2 rather than DBINDEX + 1, but both give 131.
     */
    public static final int   DBRECOVER           = DBFILE + 2;	
    public static final int   DBREMOVE		  = DBFILE + 3;
    public static final int   DBQUERY		  = DBFILE + 4;
    public static final int   DBCONNECT_UID       = DBFILE + 5;
    public static final int   DBCONNECT_PWD       = DBFILE + 6;
    public static final int   DBCONNECT_DB        = DBFILE + 7;
    public static final int   DBCORRUPT           = DBFILE + 8;
    public static final int   DBINVALID_LOCATOR   = DBFILE + 9;
    public static final int   DBCONNECT_CAT       = DBFILE + 10;
    public static final int   DBMETHODEXCEPTION	  = DBFILE + 11;
    public static final int   DBMETHODERROR       = DBFILE + 12;
    public static final int   DBOBJECTEXCEPTION   = DBFILE + 13;
    public static final int   DBCASTOBJECTEXCEPTION   = DBFILE + 14;
    public static final int   DBCATALOGCORRUPT        = DBFILE + 15;
    public static final int   DBOBJECTINVALID         = DBFILE + 16;
    public static final int   DBFORCEROLLBACK         = DBFILE + 17;
    public static final int   DBENGINEERROR           = DBFILE + 18;
    public static final int   DBFILECLOSED            = DBFILE + 19;
    public static final int   DBFILEDROPPED           = DBFILE + 20;


    
    /************************* Well known ERROR codes ****************************/
    	/** File not available. */
    	public static final int DBFILENOTAVAILABLE  		= 100;
	/** Cache not available. */
    	public static final int DBCACHENOTAVAILABLE        	= 101;       
    	/** Upgrade required. */
    	public static final int DBUPGRADEREQUIRED        	= 102;  
    	/** Cancel statement requested. */
    	public static final int DBCANCELSTNT 				= 103; 
    	/** Session killed. */
    	public static final int DBKILLSESSION 				= 104; 
    	/** Out of memory exception. */
    	public static final int DBOUTOFMEMORY 				= 105; 
    	/** Illegal Access. */
    	public static final int DBILLEGALACCESS 			= 106; 
    	/** Database engine unavailable. */
    	public static final int DBCONTEXT 					= 107; 
    	/** Recursive loop encountered in subquery. */
    	public static final int DBRECURSIVELOOP 			= 108; 
    	/** General error. */
    	public static final int DBGENERAL 					= 109; 
		/** General syntax error. */
    	public static final int DBSYNTAX 					= 110;
		/** Connection problem. */
    	public static final int DBCONNECT 					= 111;
    	/** Connection timeout. */
    	public static final int DBTIMEOUT_CONN 				= 112;
    	/** Query timeout. */
    	public static final int DBTIMEOUT_QUERY 			= 113;
    	/** XA transaction not active. */
    	public static final int DBXANOTACTIVE 				= 114;
    	/** Illegal XA transaction. */
    	public static final int DBXATRANSACTION 			= 115;
    /********************* End of well known ERROR codes ***************************/

    public static final int   DBNOTIMPLEMENTED   = 255;

    public static final int MODE_NORMAL		= 0;
    public static final int MODE_MIRROR		= 1;
    
    
    /**
     * Package-private, so classes in this package can read the code and message directly as well
     * as through the getters.
     */
    int      exception;
    String   string;
    protected int	mode;
    protected boolean breakFlag = false;


    
    public DBException(int exception, String string)
	{
	// Delegates with MODE_NORMAL, so this constructor always produces mode 0.
	this(exception, string, MODE_NORMAL);
	}
	

    
    public DBException(int exception, String string, int mode)
	{
	this.exception = exception;
	this.string = string;
	this.mode = mode;
	}
	

    
    public int getException() { return exception; }
    
    
    
    public int getMode() { return mode; }
    
    
    
    public String getString() { return string; }
    
    
    
    public boolean isBreak() { return breakFlag; }
    
    
    
    /**
     * There is no method that clears the flag again.
     */
    public void setBreak() { breakFlag = true; }
    
	
	
    /**
     * For example, new DBException(DBNOLOCK, "t") prints as "(5,0)t".
     */
    public String toString()
	{
	return "(" + exception + "," + mode + ")" + string;
	}
    
    }
