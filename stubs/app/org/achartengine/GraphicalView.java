// Stands in for the AChartEngine charting library (org.achartengine): the View that draws a bar chart
// or a time line chart from a dataset and its renderer, and pans along X when the renderer allows it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The real AChartEngine GraphicalView is built from a chart object, such as the BarChart or
 * TimeChart that ChartFactory creates, and leaves the drawing to that chart. This stub takes the
 * dataset and renderer itself, draws them in its own onDraw, and has a package-private
 * constructor.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    // Exactly one of these is set: a bar chart has a type, a time chart a date pattern.
    private final BarChart.Type barType;
    private final String timeFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.##");
    private float lastTouchX;

    // The plot area of the last layout, in pixels.
    private float left, top, right, bottom;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            BarChart.Type barType, String timeFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.barType = barType;
        this.timeFormat = timeFormat;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int[] margins = renderer.getMargins();
        float legendHeight = renderer.getLegendTextSize() * 1.5f;
        left = margins[1];
        top = margins[0];
        right = width - margins[3];
        bottom = height - margins[2] - (renderer.isFitLegend() ? legendHeight : 0);

        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);

        if (barType != null) {
            drawBars(canvas);
        } else {
            drawLines(canvas);
        }

        paint.setColor(renderer.getAxesColor());
        paint.setStrokeWidth(1);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        drawLabels(canvas);
        drawLegend(canvas, height - legendHeight / 2);
    }

    private float toX(double x) {
        return (float) (left + (x - renderer.getXAxisMin()) * (right - left)
                / (renderer.getXAxisMax() - renderer.getXAxisMin()));
    }

    private float toY(double y) {
        return (float) (bottom - (y - renderer.getYAxisMin()) * (bottom - top)
                / (renderer.getYAxisMax() - renderer.getYAxisMin()));
    }

    /**
     * Each X value gets a group of bars, one per series side by side; the gap between groups is the
     * bar spacing times the group width. Values below the Y minimum (the callers' "no data" marks)
     * are not drawn, nor is their value text.
     */
    private void drawBars(Canvas canvas) {
        int count = dataset.getSeriesCount();
        float unit = toX(renderer.getXAxisMin() + 1) - left;
        float group = (float) (unit / (1 + renderer.getBarSpacing()));
        float barWidth = group / count;
        for (int pass = 0; pass < 2; pass++) {
            canvas.save();
            // Bars stay inside the plot; value texts may rise into the top margin.
            canvas.clipRect(left, pass == 0 ? top : 0, right, bottom);
            for (int s = 0; s < count; s++) {
                XYSeries series = dataset.getSeriesAt(s);
                SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
                for (int i = 0; i < series.getItemCount(); i++) {
                    double y = series.getY(i);
                    if (y < renderer.getYAxisMin()) {
                        continue;
                    }
                    float barLeft = toX(series.getX(i)) - group / 2 + s * barWidth;
                    float barRight = barLeft + barWidth;
                    if (pass == 0) {
                        paint.setColor(seriesRenderer.getColor());
                        canvas.drawRect(barLeft, toY(y), barRight, bottom, paint);
                    } else if (seriesRenderer.isDisplayChartValues()) {
                        // The text is placed on the part of the bar that is in view.
                        float from = Math.max(barLeft, left);
                        float to = Math.min(barRight, right);
                        if (from < to) {
                            Paint.Align align = seriesRenderer.getChartValuesTextAlign();
                            float textX = align == Paint.Align.LEFT ? from
                                    : align == Paint.Align.RIGHT ? to : (from + to) / 2;
                            drawText(canvas, valueFormat.format(y), textX, toY(y) - 5,
                                    seriesRenderer.getChartValuesTextSize(), seriesRenderer.getColor(), align);
                        }
                    }
                }
            }
            canvas.restore();
        }
    }

    /** Joins each series' points in order; a value below the Y minimum breaks the line. */
    private void drawLines(Canvas canvas) {
        canvas.save();
        canvas.clipRect(left, 0, right, bottom);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s % renderer.getSeriesRendererCount());
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(2);
            float lastX = 0, lastY = 0, lastTextX = -Float.MAX_VALUE;
            boolean joined = false;
            for (int i = 0; i < series.getItemCount(); i++) {
                if (series.getY(i) < renderer.getYAxisMin()) {
                    joined = false;
                    continue;
                }
                float x = toX(series.getX(i));
                float y = toY(series.getY(i));
                if (joined) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                if (seriesRenderer instanceof XYSeriesRenderer
                        && ((XYSeriesRenderer) seriesRenderer).getPointStyle() == PointStyle.CIRCLE) {
                    paint.setStyle(((XYSeriesRenderer) seriesRenderer).isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawCircle(x, y, 4, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
                if (seriesRenderer.isDisplayChartValues() && x - lastTextX >= seriesRenderer.getDisplayChartValuesDistance()) {
                    drawText(canvas, valueFormat.format(series.getY(i)), x, y - 8,
                            seriesRenderer.getChartValuesTextSize(), seriesRenderer.getColor(), seriesRenderer.getChartValuesTextAlign());
                    lastTextX = x;
                }
                lastX = x;
                lastY = y;
                joined = true;
            }
        }
        canvas.restore();
    }

    private void drawLabels(Canvas canvas) {
        float size = renderer.getLabelsTextSize();
        double xMin = renderer.getXAxisMin();
        double xMax = renderer.getXAxisMax();
        float labelY = bottom + size + 5;
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            if (label.getKey() >= xMin && label.getKey() <= xMax) {
                drawText(canvas, label.getValue(), toX(label.getKey()), labelY, size, renderer.getXLabelsColor(), Paint.Align.CENTER);
            }
        }
        int xLabels = renderer.getXLabels();
        if (xLabels > 0 && timeFormat != null) {
            SimpleDateFormat format = new SimpleDateFormat(timeFormat);
            for (int i = 0; i < xLabels; i++) {
                double x = xMin + i * (xMax - xMin) / (xLabels - 1 > 0 ? xLabels - 1 : 1);
                drawText(canvas, format.format(new Date((long) x)), toX(x), labelY, size, renderer.getXLabelsColor(), Paint.Align.CENTER);
            }
        } else if (xLabels > 0) {
            double step = niceStep(xMax - xMin, xLabels);
            for (double x = Math.ceil(xMin / step) * step; x <= xMax + step / 1000; x += step) {
                drawText(canvas, valueFormat.format(x), toX(x), labelY, size, renderer.getXLabelsColor(), Paint.Align.CENTER);
            }
        }
        int yLabels = renderer.getYLabels();
        if (yLabels > 0) {
            double yMin = renderer.getYAxisMin();
            double yMax = renderer.getYAxisMax();
            double step = niceStep(yMax - yMin, yLabels);
            for (double y = Math.ceil(yMin / step) * step; y <= yMax + step / 1000; y += step) {
                drawText(canvas, valueFormat.format(y), left - 5, toY(y) + size / 3, size,
                        renderer.getYLabelsColor(0), renderer.getYLabelsAlign());
            }
        }
    }

    /** A coloured square and the title of each series, left to right from the plot's left edge. */
    private void drawLegend(Canvas canvas, float centreY) {
        float size = renderer.getLegendTextSize();
        float x = left;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            paint.setColor(renderer.getSeriesRendererAt(s % renderer.getSeriesRendererCount()).getColor());
            canvas.drawRect(x, centreY - size / 3, x + size * 2 / 3, centreY + size / 3, paint);
            String title = dataset.getSeriesAt(s).getTitle();
            drawText(canvas, title, x + size, centreY + size / 3, size, renderer.getLabelsColor(), Paint.Align.LEFT);
            x += size * 2 + paint.measureText(title);
        }
    }

    private void drawText(Canvas canvas, String text, float x, float y, float size, int color, Paint.Align align) {
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
    }

    /** A step of 1, 2 or 5 times a power of ten that splits range into at most about count parts. */
    private static double niceStep(double range, int count) {
        double raw = range / count;
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double share = raw / power;
        return power * (share <= 1 ? 1 : share <= 2 ? 2 : share <= 5 ? 5 : 10);
    }

    /** Dragging sideways moves the visible X range, kept within the renderer's pan limits. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The real view can also zoom with a two-finger pinch and pan along Y when the renderer
        // allows it. This stub only shifts the X range on a one-finger drag and ignores the zoom
        // settings.
        if (!renderer.isPanXEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && right > left) {
            double xMin = renderer.getXAxisMin();
            double xMax = renderer.getXAxisMax();
            double shift = (lastTouchX - event.getX()) * (xMax - xMin) / (right - left);
            double[] limits = renderer.getPanLimits();
            if (limits != null && xMin + shift < limits[0]) {
                shift = limits[0] - xMin;
            }
            if (limits != null && xMax + shift > limits[1]) {
                shift = limits[1] - xMax;
            }
            renderer.setXAxisMin(xMin + shift);
            renderer.setXAxisMax(xMax + shift);
            invalidate();
        }
        lastTouchX = event.getX();
        return true;
    }
}
