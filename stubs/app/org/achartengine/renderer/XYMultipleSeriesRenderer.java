// Stands in for the AChartEngine charting library (org.achartengine): the settings of a whole chart
// (axes, ranges, labels, margins, colours, panning) and the renderers of its series.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    /** HORIZONTAL draws the X axis across and the bars upright. */
    public enum Orientation {
        HORIZONTAL
    }

    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
    private Orientation orientation = Orientation.HORIZONTAL;

    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private float chartTitleTextSize = 15;
    private float axisTitleTextSize = 12;

    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;

    private int xLabels = 5;
    private int yLabels = 5;
    private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private float labelsTextSize = 10;
    private int labelsColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private final Map<Integer, Integer> yLabelsColors = new HashMap<Integer, Integer>();
    private int axesColor = Color.LTGRAY;
    private int gridColor = Color.argb(75, 200, 200, 200);

    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private int marginsColor = Color.TRANSPARENT;
    // top, left, bottom, right
    private int[] margins = new int[]{20, 30, 10, 20};

    private float legendTextSize = 12;
    private boolean fitLegend;

    private double barSpacing;

    private boolean panXEnabled;
    private boolean panYEnabled;
    private double[] panLimits;
    private boolean zoomEnabled;
    private boolean zoomXEnabled;
    private boolean zoomYEnabled;
    private double[] zoomLimits;
    private boolean zoomButtonsVisible;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    /** The visible part of the chart: {xMin, xMax, yMin, yMax}. */
    public void setRange(double[] range) {
        xAxisMin = range[0];
        xAxisMax = range[1];
        yAxisMin = range[2];
        yAxisMax = range[3];
    }

    public int getXLabels() {
        return xLabels;
    }

    /** About how many numeric X labels to show; 0 shows only the text labels. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public TreeMap<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    /** Shows text under the X axis at x. */
    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    /** The colour of the titles and the legend text. */
    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getYLabelsColor(int scale) {
        Integer color = yLabelsColors.get(scale);
        return color != null ? color : Color.LTGRAY;
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColors.put(scale, color);
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int[] getMargins() {
        return margins;
    }

    /** Pixels around the plot: {top, left, bottom, right}. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public boolean isFitLegend() {
        return fitLegend;
    }

    /** Makes room for the legend under the bottom margin instead of drawing it over that margin. */
    public void setFitLegend(boolean fit) {
        fitLegend = fit;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    /** The gap between bar groups as a share of a group's width; a negative value widens the bars. */
    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public boolean isPanXEnabled() {
        return panXEnabled;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }

    public double[] getPanLimits() {
        return panLimits;
    }

    /** How far panning may go: {xMin, xMax, yMin, yMax}. */
    public void setPanLimits(double[] limits) {
        panLimits = limits;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomXEnabled = x;
        zoomYEnabled = y;
    }

    public void setZoomLimits(double[] limits) {
        zoomLimits = limits;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }
}
