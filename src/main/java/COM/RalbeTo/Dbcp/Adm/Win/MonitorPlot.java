/*
 * Keeps one statistic's graph line as a ring buffer of screen points: x holds evenly spaced
 * columns, y[0] holds sample heights measured up from the baseline height, and each further y row
 * is a copy raised one more pixel to draw a thicker line. update writes the newest sample at pos,
 * while resize, reslice, setScale and setThickness rebuild y when the graph's size, tick, scale or
 * thickness changes. resize must run before draw, since x and y start null.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Graphics;
import java.awt.Point;

class MonitorPlot {
    public MonitorStatistic statistic;
    protected MonitorColor color;
    protected int x[] = null, y[][] = null, scale, height = 0, thickness;

    public MonitorPlot(MonitorStatistic statistic, MonitorColor color,
		       int scale, int thickness) {
	this.statistic = statistic;
	this.color = color;
	this.scale = scale;
	this.thickness = thickness;
    }
    public void draw(Graphics g) {
	g.setColor(color.color);
	for (int i=0; i<thickness; i++)
	    g.drawPolyline(x, y[i], x.length);
    }
    /**
     * For example, span 3, mod 4 and base 10 give 10, 14, 18.
     */
    protected int[] makeX(int span, int mod, int base) {
	int v[] = new int[span];
	for (int i=0; i<span; i++)
	    v[i] = base + i * mod;
	return v;
    }
    public void resize(int span, int pos, int offset, int mod, Point base) {
	int xa[] = makeX(span, mod, base.x), ya[] = new int[span];
	for (int i=0; i<span; i++)
	    ya[i] = base.y;

	// Both buffers are walked backwards from their current slot with wraparound, and copying stops
	// when either wraps, so the newest samples, as many as the shorter buffer holds, move from the
	// old baseline to base.y; the rest stay on the baseline.
	if (y != null) {
	    int q[] = y[0], p = offset, i = pos;
	    do {
		ya[p] = q[i] - height + base.y;
		if (p == 0)
		    p = ya.length;
		if (i == 0)
		    i = q.length;
		p--;
		i--;
	    } while (i != pos && p != offset);
	}
	x = xa;
	setY(ya);
	height = base.y;
    }
    public void reslice(int pos, int oldTick, int newTick) {
	int v[] = new int[x.length], q[] = y[0];

	for (int i=0; i<v.length; i++)
	    v[i] = height;
	int l = pos, f = pos, to = 0, from = 1;
	// Heights above baseline are multiplied by newTick/oldTick, and each step back in new slots is
	// interpolated between old samples t and f. With oldTick 1000 and newTick 500, the first step
	// back gets the midpoint of q[pos] and the slot before it, then half its height.
	v[l] -= (height - q[f]) * newTick / oldTick;
	int t = (f == 0 ? v.length : f) - 1;

	// walk backwards from pos, interpolating the old samples at the new tick
	outer:
	while (true) {
	    int n = (l == 0 ? v.length : l) - 1;
	    if (n == pos)
		break;
	    to++;

	    do {
		if (to * newTick <= from * oldTick) {
		    int dy = q[t] - q[f];
		    v[n] = height - (height - (q[t] - dy *
				(from * oldTick - to * newTick) / oldTick))
			* newTick / oldTick;
		    l = n;
		    continue outer;
		}
		from++;
		f = t;
		t = (f == 0 ? v.length : f) - 1;
	    } while (t != pos);
	    break;
	}
	setY(v);
    }
    public boolean setColor(MonitorColor color) {
	boolean change = !this.color.equals(color);
	this.color = color;
	return change;
    }
    public boolean setScale(int newScale) {
	boolean change = (newScale != scale && y != null);
	if (change) {
	    int p[] = y[0];
	    for (int i=0; i<p.length; i++)
		p[i] = height - ((height - p[i]) * scale / newScale);
	    setY(p);
	}
	scale = newScale;
	return change;
    }
    public boolean setThickness(int t) {
	boolean change = (t != thickness && y != null);
	thickness = t;
	if (change)
	    setY(y[0]);
	return change;
    }
    protected void setY(int p[]) {
	int q[][] = new int[thickness][];
	q[0] = p;
	for (int i=1; i<thickness; i++) {
	    q[i] = new int[p.length];
	    for (int j=0; j<p.length; j++)
		q[i][j] = p[j] - i;
	}
	y = q;
    }
    public void update(int pos, int cycle, int tick) {
	if (y != null) {
	    for (int i=0; i<thickness; i++)
		y[i][pos] = height - i - (int)(statistic.smooth(cycle, tick)
					       / scale);
	}
    }
}
