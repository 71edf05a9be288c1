// Stands in for the AChartEngine charting library (org.achartengine): the marks drawn at line points.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
