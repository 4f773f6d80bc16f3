package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Canvas object that displays the plots, tick marks, current position bar
 * and border for the Monitor.
 *
 */
class MonitorGraph extends Component implements TimerListener {
/**
 * Border drawn around the graph.
 *
 */
    protected Border border;

/**
 * Vector containing the plots.
 *
 */
    protected Vector objects = new Vector();

/**
 * Position which is currently being drawn.
 *
 */
    protected int pos;

/**
 * Width in pixels of one plot step.
 *
 */
    protected int span;

/**
 * Number of spans that fit in the X-axis direction. One span corresponds to
 * one tick.
 *
 */
    protected int length = 0;

/**
 * Number of spans that fit in the Y-axis direction. Each span represents
 * "scale" units in plot value.
 *
 */
    protected int depth = 0;

/**
 * Monitor using this object
 *
 */
    protected Monitor parent;

/**
 * Color to paint the background and border.
 *
 */
    public MonitorColor bgColor;

/**
 * Color of the current point division bar.
 *
 */
    public MonitorColor divColor;

/**
 * Time the last update occurred.
 *
 */
    private long lastTime = 0;

/**
 * Create a MonitorGraph.
 *
 * @param parent Monitor which using this object.
 */
    public MonitorGraph(Monitor parent) {
        this.parent = parent;
        border = new Border(this, new Insets(0, 0, 0, 0), 4);
        pos = 0;
        span = 4;
    }

/**
 * Adds a plot to this graph.
 *
 * @param statistic MonitorStatistic to add to the graph.
 * @param color MonitorColor to display this plot in.
 * @param scale scale that should be used to display this plot.
 */
    public void addPlot(MonitorStatistic statistic, MonitorColor color, int scale) {
        // Removing first keeps at most one plot per statistic, so adding again replaces the plot.
        removePlot(statistic);
        MonitorPlot plot = new MonitorPlot(statistic, color, scale, parent.thickness);
        resize(plot, pos);
        objects.addElement(plot);
        repaint();
    }

/**
 * Find the plot for a specified statistic.
 *
 * @param statistic MonitorStatistic to search for a plot with.
 * @return MonitorPlot which matches the statistic.
 */
    protected MonitorPlot find(MonitorStatistic statistic) {
        for (int i=0; i<objects.size(); i++) {
            // Matches by reference identity, not equals, so the caller must pass the same
            // MonitorStatistic instance.
            if (((MonitorPlot)objects.elementAt(i)).statistic == statistic)
                return (MonitorPlot)objects.elementAt(i);
        }
        return null;
    }

/**
 * Find the color of a plot of a specified statistic name.
 *
 * @param statistic MonitorStatistic to search for.
 * @return MonitorColor where the specified statistic is plotted, or null if
 *   not found.
 */
    public MonitorColor findStatistic(MonitorStatistic statistic) {
        MonitorPlot plot = find(statistic);
        return plot!=null ? plot.color : null;
    }

/**
 * Pick up a new list holding the plots of this graph.
 *
 * @return a new MonitorList.
 */
    public MonitorList getList() {
        // The list walks this graph's own Vector, so plots added or removed later show up in it.
        return new MonitorList(objects);
    }

/**
 * Return the preferred size for the panel.
 *
 */
    public Dimension getPreferredSize() {
        return new Dimension(620, 250);
    }

/**
 * Handle a new size.
 *
 * @param width the new width.
 * @param height the new height.
 */
    protected void newSize(int width, int height) {
        Insets insets = border.getInsets();
        // These are whole spans only, and leftover pixels are dropped. For example, an inner width
        // of 101 with span 4 gives length 25.
        length = Math.max(0, (width - (insets.left + insets.right))/span);
        depth = (height - (insets.top + insets.bottom))/span;
        // A length of 0 means no usable size yet. resize and timerPopped also do nothing in that
        // case.
        if (length==0) return;
        int prevPos = pos;
        // pos is clamped into the new range. Plots get both the old pos and the clamped one
        // through resize.
        if (pos >= length) pos = length-1;
        for (int i=0; i<objects.size(); i++) {
            resize((MonitorPlot)objects.elementAt(i), prevPos);
        }
    }
    
/**
 * Paint the plots onto the graph.
 *
 * @param g Graphics context in which to paint.
 */
    public void paint(Graphics g) {
        Insets insets = border.getInsets();
        Dimension size = getSize();
        g.setColor(bgColor.color);
        g.fillRect(0, 0, size.width, size.height);
        for (int i=0; i<objects.size(); i++) {
            ((MonitorPlot)objects.elementAt(i)).draw(g);
        }
        g.setColor(Color.black);
        // Each tick mark is two pixels long, one per span, along the bottom and right edges.
        for (int i=1; i<=length; i++) {
            g.drawLine(i*span, size.height-insets.bottom-2, i*span, size.height-insets.bottom-1);
        }
        for (int i=1; i<=depth; i++) {
            g.drawLine(size.width-insets.right-2, i*span, size.width-insets.right-1, i*span);
        }
        g.setColor(divColor.color);
        // The bar is span+1 wide so it covers the whole current column.
        g.fillRect(insets.left + pos * span, insets.top, span+1, size.height-(insets.top + insets.bottom));
        g.setColor(Color.black);
        // The border is drawn after the plots and the bar so it lies on top of them.
        border.paint(g, size);
        super.paint(g);
    }

/**
 * Remove a plot from this graph, given a MonitorStatistic for the plot.
 *
 * @param statistic MonitorStatistic representing the plot to remove.
 */
    public void removePlot(MonitorStatistic statistic) {
        MonitorPlot plot = find(statistic);
        if (plot != null) {
            objects.removeElement(plot);
            repaint();
        }
    }

/**
 * Resize a MonitorPlot so it fits in the graph area.
 *
 * @param plot MonitorPlot to resize.
 * @param pos currently active point.
 */
    protected void resize(MonitorPlot plot, int pos) {
        if (length > 0) {
            Insets insets = border.getInsets();
            // The origin point is the lower-left corner of the plot area, 4 pixels above the
            // bottom inset.
            plot.resize(length, pos, this.pos, span,
                new Point(insets.left, getSize().height - insets.bottom - 4));
        }
    }

/**
 * Set this panel to a specified bounding rectangle.
 *
 * @param x new x-coordinate of this panel.
 * @param y new y-coordinate of this panel.
 * @param width new width of the panel.
 * @param height new height of the panel.
 */
    public void setBounds(int x, int y, int width, int height) {
        // All four bounds and size setters pass through newSize, so length and depth follow every
        // resize.
        super.setBounds(x, y, width, height);
        newSize(width, height);
    }

/**
 * Set this panel to a specified bounding rectangle.
 *
 * @param r new bounds for the panel.
 */
    public void setBounds(Rectangle r) {
        super.setBounds(r);
        newSize(r.width, r.height);
    }

/**
 * Set this panel to a specified size.
 *
 * @param width new width of the panel.
 * @param height new height of the panel.
 */
    public void setSize(int width, int height) {
        super.setSize(width, height);
        newSize(width, height);
    }

/**
 * Set this panel to a specified size.
 *
 * @param d new size for the window.
 */
    public void setSize(Dimension d) {
        super.setSize(d);
        newSize(d.width, d.height);
    }

/**
 * When the timer pops, move the pointer and update all statistics.
 *
 * @param event TimerEvent from timer. 
 */
    public void timerPopped(TimerEvent event) {
        if (length == 0) return;            // No size yet
        // The listener is removed before the modal question so no ticks arrive while it waits. If
        // abort is declined, the listener is registered again and this pop carries on.
        if (!Monitor.store(parent.connect)) {
            parent.timer.removeTimerListener(this);
            if (VerifyDialog.showDialog(parent, "Server Failure",
                            "Server Communication Failure - "+parent.connect.getErrorText()+
                            "; Abort Monitor?", true)) {
                parent.shutdown(this, 999);
                return;
            }
            parent.timer.addTimerListener(this, parent.tick, true);
        }
        int cycle = event.getCycle();
        long now = System.currentTimeMillis();     // Current time in ms
        // The first pop uses the event's cycle as the elapsed time. Later pops use the
        // milliseconds since the last advance.
        int actualTick = (lastTime==0 ? cycle : (int)(now - lastTime));
        // Pops of 100 ms or less are skipped without updating lastTime, so their time adds up
        // until the next advance.
        if (actualTick > 100) {              // Has enough time elapsed?
            lastTime = now;
            pos++;
            // pos wraps to 0 at length, so the plot overwrites itself like a ring.
            if (pos >= length) pos = 0;
            for (int i=0; i<objects.size(); i++) {
                ((MonitorPlot)objects.elementAt(i)).update(pos, cycle, actualTick);
            }
            // Only the previous and current columns are repainted: (span+1)*2 pixels, which is 10
            // with span 4. On a wrap the old bar is at the far right, so the whole graph is
            // repainted.
            if (pos > 0) {
                Insets insets = border.getInsets();
                repaint(insets.left + (pos-1)*span, insets.top, (span+1)*2,
                    getSize().height - (insets.top + insets.bottom));
            } else {
                repaint();
            }
            if (parent.statisticsDialog != null) {
                parent.statisticsDialog.update(cycle, actualTick);
            }
        }
    }
}
