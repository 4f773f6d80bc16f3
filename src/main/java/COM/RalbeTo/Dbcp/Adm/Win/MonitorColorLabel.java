package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * Displays a color sample good for identification under a low-color depth
 * environment. Draws a zig-zag line in the color across the label.
 *
 */
class MonitorColorLabel extends MonitorBasicColorLabel {

/**
 * Color which is displayed.
 *
 */
    MonitorColor color;

/**
 * Width of each segment of the zig-zag part of the sample line.
 *
 */
    protected int span;

/**
 * Array of X coordinates for paint.
 *
 */
    protected int[] x = new int[6];

/**
 * Array of Y coordinates for paint.
 *
 */
    protected int[] y = new int[6];

/**
 * Initialize this MonitorColorLabel to hold a specified color.
 *
 * @param color MonitorColor to be displayed.
 * @param bgColor color to fill with.
 * @param span line width of the plot.
 */
    public MonitorColorLabel (MonitorColor color, MonitorColor bgColor, int span) {
        super(bgColor);
        this.color = color;
        this.span = span;
        border = new Border(this, new Insets(0, 0, 0, 0), 1);
        setSize(20, 12);
    }
    
/**
 * Paints the color sample line.
 *
 * @param g Graphics context in which to paint.
 */
    public void paint(Graphics g) {
        super.paint(g);
        Insets insets = border.getInsets();
        Dimension size = getSize();
        int width = size.width - (insets.left + insets.right);
        int height = size.height - (insets.top + insets.bottom);
        g.setColor(color.color);
        // half is the offset from the top inset to the midline. One pixel is removed first so the
        // line stays inside the area: a height of 10 gives half 4.
        int half = (height-1)/2;
        int py = half+insets.top;
        // Centres the three zig-zag segments. For example, an inner width of 20 with span 4 gives
        // (20 - 12) / 2 = 4 pixels before the zig-zag starts.
        int px = (width - (span * 3))/2 + insets.left;

        x[0] = insets.left;
        x[1] = px;
        x[2] = px + span;
        x[3] = px + (span * 2);
        x[4] = px + (span * 3);
        x[5] = insets.left + width - 1;
        // The ends and the corners beside the zig-zag lie on the midline. Only points 2 and 3
        // move, by half/2, below and then above it.
        y[1] = y[4] = y[5] = y[0] = py;
        y[2] = py+half/2;
        y[3] = py-half/2;

        g.drawPolyline(x, y, 6);
    }
}
