// Stands in for the AChartEngine charting library (org.achartengine): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class SimpleSeriesRenderer {

    private int color = Color.BLUE;
    private boolean displayChartValues;
    private float chartValuesTextSize = 10;
    private Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
    private int displayChartValuesDistance = 100;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    /** Shows each value as text above its bar or point. */
    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    public float getChartValuesTextSize() {
        return chartValuesTextSize;
    }

    public void setChartValuesTextSize(float size) {
        chartValuesTextSize = size;
    }

    public Paint.Align getChartValuesTextAlign() {
        return chartValuesTextAlign;
    }

    /** Where a value's text sits on its bar: LEFT starts at the bar's left edge, RIGHT ends at its right edge. */
    public void setChartValuesTextAlign(Paint.Align align) {
        chartValuesTextAlign = align;
    }

    public int getDisplayChartValuesDistance() {
        return displayChartValuesDistance;
    }

    /** The least distance in pixels between two value texts of a line; closer ones are left out. */
    public void setDisplayChartValuesDistance(int distance) {
        displayChartValuesDistance = distance;
    }
}
