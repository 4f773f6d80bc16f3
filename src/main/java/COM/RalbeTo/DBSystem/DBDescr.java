/*
 * Presents a TypeDescr together with a column name through the ServerDescr interface, translating
 * the internal type code, flag bits, length and scale into the values that interface reports.
 * getType and getSubType split the internal type code into a high nibble (table row) and a low
 * nibble (column) and look both up in parallel tables. A lookup that falls outside a row or hits a
 * null row yields 0.
 */
package COM.RalbeTo.DBSystem;

import COM.RalbeTo.DTSystem.TypeDescr;
import COM.RalbeTo.Dbcp.ServerDescr;

import java.sql.Types;

public class DBDescr implements ServerDescr
    {
    
    
    protected TypeDescr type;
    protected String    name;

    
    
    public DBDescr(TypeDescr type, String name)
	{
	this.type = type;
	this.name = name;
	}
	
	
	
    /**
     * Builds a new bit set from type.flag: 0x01 is set when flag bit 0x02 is clear, and flag bits
     * 0x08, 0x10 and 0x40 map to 0x02, 0x04 and 0x08. For example, flag 0x18 gives 0x01|0x02|0x04
     * = 0x07.
     */
    public int getFlags()
	{
	int mode = 0;
	int flags = type.flag;
	if ((flags & 0x02) == 0)
	    mode |= 0x01;
	if ((flags & 0x08) != 0)
	    mode |= 0x02;
	if ((flags & 0x10) != 0)
	    mode |= 0x04;
	if ((flags & 0x40) != 0)
	    mode |= 0x08;
	return mode;
	}
	
	
	
    /**
     * A zero or negative length is reported as 0.
     */
    public int getLength()
	{
	return type.len > 0? type.len: 0;
	}
	
	
	
    public String getName() { return name; }
    
    	
    public int getScale()
	{
	return type.scale > 0? type.scale: 0;
	}
	
	
	
    // JDBC type codes, indexed by the high and low nibble of the internal type.
    protected int[][]    typeTab =
	{
	{0,0,Types.OTHER,0,0,0,0,0,0,0},
	{0,Types.TINYINT,Types.SMALLINT,Types.INTEGER,Types.BIGINT},
	{0,Types.FLOAT,Types.DOUBLE},
	{0,Types.NUMERIC},
	{0,Types.CHAR,Types.VARCHAR,Types.CHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR},
	{0,Types.DATE},
	{0,Types.TIME,Types.TIME},
	{0,Types.TIMESTAMP,Types.TIMESTAMP},
	{0,Types.OTHER,Types.OTHER,Types.OTHER},
	{0,Types.OTHER,Types.OTHER,Types.OTHER,Types.OTHER,0,Types.OTHER,Types.OTHER,Types.OTHER,0,0,0,Types.OTHER,0,Types.OTHER,Types.OTHER},
	{0,Types.OTHER,Types.OTHER,Types.OTHER},
	};
	
    /**
     * Rows 0 to 5 are null, so getSubType returns 0 for any type code whose high nibble is below
     * 6.
     */
    protected int[][] subTypeTab =
	{
	null,
	null,
	null,
	null,
	null,
	null,
	{0,1,2},
	{0,1,2},
	{0,1,2,3},
	{0,1,2,3,4,0,6,7,8,0,0,0,12,0,14,15},
	{0,4,5,2}
	};
	
	
	
    /**
     * For example, type.type 0x12 gives base 1 and offset 2, so the result is Types.SMALLINT. For
     * 0x23, offset 3 is past the end of row 2, so the result is 0.
     */
    public int getType()
	{
	int base = (type.type >> 4) & 0xF;
	if (base < typeTab.length)
	    {
	    int sub[] = typeTab[base];
	    int offset = type.type & 0xF;
	    if (sub != null && offset < sub.length)
		return sub[offset];
	    }
	return 0;
	}
	
	
	
    public int getSubType()
	{
	int base = (type.type >> 4) & 0xF;
	if (base < subTypeTab.length)
	    {
	    int sub[] = subTypeTab[base];
	    int offset = type.type & 0xF;
	    if (sub != null && offset < sub.length)
		return sub[offset];
	    }
	return 0;
	}
	

	
    /**
     * Only the exact code 2 takes the Java class name. In typeTab, code 2 sits at row 0, column 2,
     * which is Types.OTHER.
     */
    public String getTypeName()
	{
	String typeName;
	switch (type.type)
	    {
	    case 2:
		typeName = type.getJavaClass().getClassReference().getName();
		break;
	    default:
		typeName = Value.typeName(type.type);
		break;
	    }
	return typeName;
	}
	
	
	
    public String getTitle() { return null; }
    
    }
