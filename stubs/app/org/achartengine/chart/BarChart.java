// Stands in for the AChartEngine charting library (org.achartengine): the bar chart kinds.
package org.achartengine.chart;

public class BarChart {

    /** How the series of a bar chart share an X value: DEFAULT puts them side by side. */
    public enum Type {
        DEFAULT
    }
}
