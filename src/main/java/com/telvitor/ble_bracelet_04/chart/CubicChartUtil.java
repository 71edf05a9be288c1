package com.telvitor.ble_bracelet_04.chart;

import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds the renderers and datasets that ChartUtil hands to the chart views.
 */
public class CubicChartUtil {

    /**
     * One series renderer per colour, in the order given.
     */
    protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
        // An empty colours array gives a renderer with no series renderers, so no series of a
        // dataset gets drawn.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        for (int color : colors) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * One line renderer per colour, each with the point style at the same index.
     */
    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // styles needs at least as many entries as colors, since colour i is paired with style i.
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * Sets the titles, the visible x and y ranges and the axis and label colours on an existing
     * renderer; the ranges fix the window whatever the data holds.
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
                                    double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

    /**
     * One series per title. Value k of a series sits at x = k + 1, so the bars run from 1 to the
     * number of values.
     */
    protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // values needs one array per title, in the same order; extra arrays are ignored.
        for (int i = 0; i < titles.length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            double[] v = values.get(i);
            for (int k = 0; k < v.length; k++) {
                // With values {3, 5}, the points are (1, 3) and (2, 5), so the first bar never
                // sits at x = 0.
                series.add(k + 1, v[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * One time series per title, pairing each date with the value at the same index.
     */
    protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < titles.length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] dates = xValues.get(i);
            double[] values = yValues.get(i);
            // Each values array must be at least as long as its dates array; values past the last
            // date are dropped.
            for (int k = 0; k < dates.length; k++) {
                series.add(dates[k], values[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }
}
