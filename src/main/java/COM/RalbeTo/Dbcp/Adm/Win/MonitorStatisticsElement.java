/*
 * A ten-column field showing one statistic's value; its string is the statistic's name, used for
 * labels and sorting.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

class MonitorStatisticsElement extends DisplayTextField {
	public MonitorStatistic statistic;

	public MonitorStatisticsElement(MonitorStatistic s) {
		super(Long.toString(s.current()), 10);
		this.statistic = s;
	}

	public String toString() {
		return statistic.toString();
	}
}
