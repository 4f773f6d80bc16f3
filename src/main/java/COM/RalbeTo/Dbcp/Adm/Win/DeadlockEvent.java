package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Component;

/**
 * A deadlock event.
 */
public class DeadlockEvent extends AWTEvent 
{
    /**
     * Op codes: DETECT when a deadlock is found, CLEAR when it ends, LIST when it carries the
     * session list text.
     */
    public static final int DETECT	= 1;
    public static final int CLEAR	= 2;
    public static final int LIST	= 3;

    /**
     ** Event ID for deadlock events.
     */
    final static int DEADLOCK_EVENT_ID = 2102;

    // Type of event.
    //
    protected int op;
    // Generation of this deadlock.
    //
    protected long generation;
    // Text of list for LIST events.
    //
    protected String text;

    /**
     * Constructor.
     * @param src The event source.
     * @param op The type of event.  Must be DETECT, CLEAR or LIST.
     * @param generation The generation of this deadlock.
     */
    public DeadlockEvent(Component src, int op, long generation)
    {
	// Events without list text carry an empty string, never null.
	this(src, op, generation, "");
    }

    /**
     * Constructor.
     * @param src The event source.
     * @param op The type of event.  Must be DETECT, CLEAR or LIST.
     * @param generation The generation of this deadlock.
     * @param text Text to be associated with this event.
     */
    public DeadlockEvent(Component src, int op, long generation, String text)
    {
	super(src, DEADLOCK_EVENT_ID);
	this.op = op;
	this.generation = generation;
	this.text = text;
    }

    /**
     * Return generation of this deadlock.
     */
    public long getGeneration()
    {
	return generation;
    }

    /**
     * Return operation.
     */
    public int getOp()
    {
	return op;
    }

    /**
     * Return text associated with this deadlock list.
     */
    public String getText()
    {
	return text;
    }
}
