package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.Vector;

/**
 * Multi-fetch object for MonitorPlots.
 *
 */
class MonitorList {

/**
 * Current position in the list.
 *
 */
    protected int pos=-1;

/**
 * Current list.
 *
 */
    protected Vector objects;

/**
 * Construct a list from a Vector. The list is initially positioned before
 * the first element.
 *
 * @param objects Vector we will step through.
 */
    public MonitorList(Vector objects) {
        // The Vector is shared, not copied, and its size is checked on every call, so changes made
        // during iteration are seen.
        this.objects = objects;
    }

/**
 * Pick up the color of the current plot.
 *
 * @return the color retrieved.
 */
    public MonitorColor getColor() {
        // Returns null before the first next(), or when pos no longer falls inside the Vector.
        // getScale returns 0 in the same cases.
        return isValid() ? ((MonitorPlot)objects.elementAt(pos)).color : null;
    }

/**
 * Pick up the scale of the current plot.
 *
 * @return the scale retrieved.
 */
    public int getScale() {
        return isValid() ? ((MonitorPlot)objects.elementAt(pos)).scale : 0;
    }

/**
 * Pick up the statistic of the current plot.
 *
 * @return the statistic we will plot.
 */
    public MonitorStatistic getStatistic() {
        return isValid() ? ((MonitorPlot)objects.elementAt(pos)).statistic : null;
    }

/**
 * Return TRUE if this MonitorList is positioned to a plot.
 *
 * @return TRUE if this MonitorList is positioned to a plot, FALSE if not.
 */
    public boolean isValid() {
        return pos >= 0 && pos < objects.size();
    }

/**
 * Branch to the next component of this MonitorList.
 *
 * @return TRUE if there is another component, FALSE if we are at the end.
 */
    public boolean next() {
        // pos never moves past the last element. After next() returns false, the list stays on the
        // last plot and isValid() stays true.
        boolean proceed = (pos+1 < objects.size());
        if (proceed) pos++;
        return proceed;
    }

/**
 * Reset the active element of this list.
 *
 */
    public void reset() {
        pos = -1;
    }

/**
 * Return the number of elements in this list
 *
 * @return the number of elements in this list
 */
    public int size() {
        return objects.size();
    }
}
