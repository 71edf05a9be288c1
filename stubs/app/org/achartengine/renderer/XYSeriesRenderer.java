// Stands in for the AChartEngine charting library (org.achartengine): how one line series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private PointStyle pointStyle;
    private boolean fillPoints;

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    /** The mark drawn at each point; null draws the line only. */
    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }
}
