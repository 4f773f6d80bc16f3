package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Component;

/**
 * An event of a ListComponent.
 */
public class ListEvent extends AWTEvent
{
    /**
     * Op code: SELECT when the user selects a line; the item is the selected object.
     */
    public static final int SELECT = 1;

    /**
     ** Event ID for list events.
     */
    final static int LIST_EVENT_ID = 2100;

    protected int op;
    protected Object item;

    public ListEvent(Component src, int op, Object item)
    {
	super(src, LIST_EVENT_ID);
	this.op = op;
	this.item = item;
    }

    public Object getItem()
    {
	return item;
    }

    public int getOp()
    {
	return op;
    }
}
