/*
 * Holds an array of key column descriptors and applies per-column operations to buffers over the
 * first count columns: testing null marks, comparing, copying, marking, and moving values between
 * a buffer and a value stack. Each loop reaches column i through getValue or putValue with its
 * type, displacement and length, passing true as the last argument only for the first column.
 * setKey must run before any of these, since it fixes keyExp, count, the save buffer and the clamp
 * on lcount.
 */
package COM.RalbeTo.DBSystem;

public abstract class Keyed {
	public int      count;
	public KeyDescr keyExp[];
	/**
	 * Limited column count; setKey clamps it to count, so a larger value from a constructor or
	 * init never survives.
	 */
	public int 	lcount = 0;
	public ValueBuffer save;

	public Keyed(KeyDescr keyExp[],int lcount) {
		this.lcount = lcount;
		setKey(keyExp);
	}
	public Keyed(KeyDescr keyExp[]) {
		this(keyExp,keyExp!=null?keyExp.length:0);
   	}
	public boolean allMark(Bufferable source,int count) {
		for (int i=0; i<count; i++) {
		    ColDescr kxp = keyExp[i];
		    if(source.getValue(kxp.type,kxp.disp,kxp.len,i==0).getMark()==0)return false;
		}
		return true;
	}
	public boolean anyMark(Bufferable source,int count) {
		for (int i=0; i<count; i++) {
		    ColDescr kxp = keyExp[i];
		    if(source.getValue(kxp.type,kxp.disp,kxp.len,i==0).getMark()!=0)return true;
		}
		return false;
	}
	public int compare(Bufferable kvb1,Bufferable kvb2,int count) {
	    // Starts at 2 so that comparing zero columns, or only columns whose results carry no bits
	    // outside 0x22, returns the largest such result seen, never less than 2.
	    int rslt = 2;
	    for (int i=0; i<count; i++) {
		int subr = compare(kvb1,kvb2,keyExp[i],i==0);
		// A result with no bits outside 0x22 does not decide the order, so scanning moves on; the
		// first other result ends the loop, and for a descending key it is flipped, e.g. 0x10
		// becomes 0x10^0x50 = 0x40 and 1 becomes 1^5 = 4.
		if ((subr&~0x22) == 0) {
                    if (subr>rslt) rslt=subr;
                    continue;
                }
                // descending keys flip the ordering bits
                return keyExp[i].asc ? subr : subr^((subr&0x70) != 0 ? 80 : 5);
            }
            return rslt;
	}
        public int compare(Bufferable kvb1,Bufferable kvb2,KeyDescr k,boolean c) {
            return kvb1.getValue(k.type,k.disp,k.len,c).compare(kvb2.getValue(k.type,k.disp,k.len,c));
	}
	public void init(Object args[]) {
		KeyDescr keyExp[] = (KeyDescr[])args[0];
		this.lcount = (args.length>1)?((Number)args[1]).intValue():(keyExp!=null?keyExp.length:0);
		setKey(keyExp);
    	}
	public static int length(KeyDescr keyExp[],int count) {
	    int len = 0;
	    for (int i=0; i<count; i++) len+=keyExp[i].len;
	    return len;
	}
	public void load(ValueStack stack,Bufferable kvb,int count) {
		for (int i=0; i<count; i++) {
		    ColDescr kxp = keyExp[i];
		    stack.pushValue(kvb.getValue(kxp.type,kxp.disp,kxp.len,i==0));
		}
	}
	public void mark(byte val,Bufferable kvb,int count) {
            for (int i=0; i<count; i++) {
                ColDescr kxp = keyExp[i];
                    kvb.putValue(new ValueDescr(kxp.type,val),kxp.disp,kxp.len,i==0);
                }
            }
	public void move(Bufferable dest,Bufferable source,int count) {
	    for (int i=0; i<count; i++) {
		ColDescr kxp = keyExp[i];
		dest.putValue(source.getValue(kxp.type,kxp.disp,kxp.len,i==0),kxp.disp,kxp.len,i==0);
	    }
	}
        public void publish(int level,ValueStack stack,int offs) {
            DBSystem.fill(level,stack,offs);
		stack.tracel(level,0,"Keys("+count+","+lcount+")");
            for (int i=0; i<count; i++) {
                DBSystem.fill(level,stack,offs+2);
                stack.tracel(level,0,keyExp[i].toString());
            }
        }
	public void publish(int level,ValueStack stack,Bufferable kvb,int count) {
	    for (int i=0; i<count; i++) {
                ColDescr kxp = keyExp[i];
                Value val = kvb.getValue(kxp.type,kxp.disp,kxp.len,i==0);
                stack.tracel(level, 0, (val!=null && val.getMark()!=0 )?
                        "*NULL*," : val+","
                );
	    }
	    stack.tracel(level,0,"");
	}
	public void setKey(KeyDescr keyExp[]) {
            this.keyExp = keyExp;
            count = (keyExp!=null) ? keyExp.length : 0;
            save = new ValueBuffer(count);
            if (lcount>count) lcount=count;
	}
	public void store(ValueStack stack,ValueBuffer kvb,int count)	{
	    // Pops in reverse column order because load pushes column 0 first; values are written by
	    // column index, not by displacement.
	    for (int i=count; i-->0;) {
	        Value val = stack.popValue();
	        kvb.putValue(val, i, keyExp[i].len);
	    }
	}
}
