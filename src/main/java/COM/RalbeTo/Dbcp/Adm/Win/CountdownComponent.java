package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.Date;

/**
 * Shows the seconds left until a deadline, refreshed by timer events, and hides its parent window
 * once the deadline passes.
 */
public class CountdownComponent extends BlockComponent 
				      implements TimerListener
{
  protected static String maxText = "9999 Seconds";
  protected String text;

  protected long timeout;

  public CountdownComponent(long secs)
  {
    super(2);
    left = true;
    long now = (new Date()).getTime();
    // timeout is an absolute time in milliseconds; for example, secs 30 at time N gives N + 30000.
    timeout = secs * 1000 + now;
    text = formatRemaining(now);
  }

  protected String formatRemaining(long now)
  {
    long diff = timeout - now;
    // A late tick shows 0 rather than a negative count.
    if (diff < 0)
      diff = 0;
    return "  " + diff/1000 + " seconds";
  }

  protected int getMaxWidth(FontMetrics fm)
  {
    // Fixed width: a 10 pixel margin plus the width of the widest expected text.
    return 10 + fm.stringWidth(maxText);
  }

  protected String getText()
  {
    return text;
  }

  protected void redoTimer(long now)
  {
    String old = text;
    text = formatRemaining(now);
    Rectangle bounds = getTextRectangle();
    if (bounds == null || fontMetrics == null)
    {
      repaint();
      return;
    }
    int oldw = fontMetrics.stringWidth(old);
    int neww = fontMetrics.stringWidth(text);
    if (neww < oldw)
      neww = oldw;
    if (neww < bounds.width)
      bounds.width = neww;
    int oldl = old.length();
    int newl = text.length();
    int min = (oldl < newl ? oldl : newl);
    //
    // If we find a prefix that stayed the same, don't repaint it.  Subtract
    // the width of the prefix from the total width of the rectangle.  Note
    // that if both the new and old strings are the same size, then don't
    // repaint the suffix either.
    //
    int i;
    // On exit, i is the length of the common prefix.
    for (i = 0; i < min && old.charAt(i) == text.charAt(i); ++i)
      ;
    int w = fontMetrics.stringWidth(old.substring(0, i));
    bounds.width -= w;
    if (oldw == neww && oldl == newl)
    {
      int j = min;
      // Scan back from the end for an unchanged suffix; for "  29 seconds" to "  28 seconds", i is
      // 3, j stops at 3, and only "8" is repainted.
      while (j-- > i && old.charAt(j) == text.charAt(j))
	;
      bounds.width = (j >= i ? fontMetrics.stringWidth(text.substring(i, j+1)) : 0);
    }
    if (bounds.width > 0)
      repaint(bounds.x + w, bounds.y, bounds.width, bounds.height);
  }

  public void reset(long secs)
  {
    long now = (new Date()).getTime();
    timeout = secs * 1000 + now;
    redoTimer(now);
    repaint();
  }

  public void timerPopped(TimerEvent te)
  {
    long now = te.getDate().getTime();
    // At the deadline the enclosing window is hidden instead of showing 0.
    if (now >= timeout)
      getParent().setVisible(false);
    else
      redoTimer(now);
  }
}
