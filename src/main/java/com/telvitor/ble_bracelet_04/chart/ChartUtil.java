/*
 * Builds achartengine chart views from value arrays and date strings parsed with
 * Constants.DATE_FORMAT, plus the date helpers those builders call. getTableView makes a bar chart
 * whose x labels, visible window and panning depend on how many points each series has (1, 7,
 * under 10, under 25, or more). getTimeView makes a time chart whose x axis spans a day, a week or
 * a month, chosen by date_unit. Both take renderers and datasets from CubicChartUtil, set axes
 * through setChartSettings, then apply shared styling and a left margin widened by Y_max. The
 * helpers create a new SimpleDateFormat and default Calendar per call; on a parse error, all but
 * getWeekByDates go on to throw a NullPointerException.
 */
package com.telvitor.ble_bracelet_04.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.constant.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartUtil {

    /**
     * Used to read the margin colour resource and to create the chart views.
     */
    Context                     context;

    public ChartUtil(Context context) {
        this.context = context;
    }

    /**
     * Layout decisions all use values.get(0).length, so every series is expected to match the
     * first one's length. titles must not outnumber the series renderers built from colors.
     */
    public GraphicalView getTableView(String date, List<double[]> values, String[] titles, int[] colors) {

        CubicChartUtil chart = new CubicChartUtil();

        XYMultipleSeriesRenderer renderer = chart.buildBarRenderer(colors);
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        // Y_max starts at 10 so an all-zero chart still has height. The y axis then tops out at
        // Y_max * 1.2; for example, a peak of 500 gives 600.
        double Y_max = 10;
        for (int j = 0; j < values.size(); j++) {
            for (int i = 0; i < values.get(j).length; i++) {
                if (Y_max < values.get(j)[i]) {
                    Y_max = values.get(j)[i];
                }
            }
        }

        // The x axis runs from 0.5 to n + 0.5 so that bars at 1..n sit inside it; 7 points give
        // 0.5..7.5.
        chart.setChartSettings(renderer, "", "", "", 0.5, values.get(0).length + 0.5, 0, Y_max / 5 + Y_max, Color.LTGRAY, Color.LTGRAY);

        renderer.setXLabels(15);
        renderer.setYLabels(10);
        renderer.setBarSpacing(0.20f);
        renderer.setPanEnabled(false, false);

        if (values.get(0).length == 1) {

            // A single point gets one text label, the date, in place of numeric labels.
            renderer.setXLabels(0);
            renderer.addXTextLabel(1, date);
            renderer.setBarSpacing(-0.825f);

        } else if (values.get(0).length == 7) {
            // Seven points are labelled as a Sunday-to-Saturday week, because getDayOfWeek uses
            // Calendar numbering with Sunday as 1. For a Wednesday (4), the offsets run from -3 to
            // +3 days.
            renderer.setXLabels(0);
            renderer.addXTextLabel(1, getDateCalculate(Constants.DATE_FORMAT_MMDD, date, Calendar.DAY_OF_YEAR, 1 - getDayOfWeek(date)));
            renderer.addXTextLabel(2, getDateCalculate(Constants.DATE_FORMAT_MMDD, date, Calendar.DAY_OF_YEAR, 2 - getDayOfWeek(date)));
            renderer.addXTextLabel(3, getDateCalculate(Constants.DATE_FORMAT_MMDD, date, Calendar.DAY_OF_YEAR, 3 - getDayOfWeek(date)));
            renderer.addXTextLabel(4, getDateCalculate(Constants.DATE_FORMAT_MMDD, date, Calendar.DAY_OF_YEAR, 4 - getDayOfWeek(date)));
            renderer.addXTextLabel(5, getDateCalculate(Constants.DATE_FORMAT_MMDD, date, Calendar.DAY_OF_YEAR, 5 - getDayOfWeek(date)));
            renderer.addXTextLabel(6, getDateCalculate(Constants.DATE_FORMAT_MMDD, date, Calendar.DAY_OF_YEAR, 6 - getDayOfWeek(date)));
            renderer.addXTextLabel(7, getDateCalculate(Constants.DATE_FORMAT_MMDD, date, Calendar.DAY_OF_YEAR, 7 - getDayOfWeek(date)));

        } else if (values.get(0).length < 10) {

            // Fewer than 10 points (other than 1 and 7) get one numeric label per point.
            renderer.setXLabels(values.get(0).length);

        } else if (values.get(0).length < 25) {

            // Covers 10 to 24 points, labelled as hours. StartX is the first index with a positive
            // value, capped at length - 8 so an 8-wide window still fits. With 24 points and the
            // first non-zero at index 20, StartX is 16 and the window is 16..24. If every value is
            // zero, StartX stays 0.
            int StartX = 0;
            for (int i = 0; i < values.get(0).length; i++) {
                if (values.get(0)[i] > 0) {
                    StartX = i;
                    if (i > values.get(0).length - 8) {
                        StartX = values.get(0).length - 8;
                    }
                    break;
                }
            }

            renderer.setXLabels(0);
            // Label i + 1 is written as a zero-padded hour: 1 becomes "01:00" and 24 becomes
            // "24:00".
            for (int i = 0; i < values.get(0).length; i++) {
                if (i + 1 < 10) {
                    renderer.addXTextLabel(i + 1, "0" + (i + 1) + ":00");
                } else {
                    renderer.addXTextLabel(i + 1, (i + 1) + ":00");
                }
            }

            // Shows 8 slots starting at StartX; panning is enabled so the rest can be reached
            // horizontally.
            renderer.setRange(new double[]{StartX, StartX + 8, 0, Y_max / 5 + Y_max});

            renderer.setPanEnabled(true, false);
        } else {

            // 25 or more points are treated as a month. The first view spans 0..month_days / 4
            // using integer division, so 31 days give 0..7.
            int month_days = getMonthDays(date);

            renderer.setXLabels(8);
            renderer.setRange(new double[]{0, month_days / 4, 0, Y_max / 5 + Y_max});

            renderer.setPanEnabled(true, false);
        }

        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsColor(0, Color.BLACK);

        renderer.setZoomButtonsVisible(false);

        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setApplyBackgroundColor(true);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setMarginsColor(context.getResources().getColor(R.color.main_bg_color));
        renderer.setZoomEnabled(false, false);

        renderer.setFitLegend(true);
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        for (int i = 0, length = titles.length; i < length; i++) {
            renderer.getSeriesRendererAt(i).setDisplayChartValues(true);
            renderer.getSeriesRendererAt(i).setChartValuesTextSize(15);
            renderer.getSeriesRendererAt(i).setChartValuesTextAlign(Paint.Align.RIGHT);
        }

        // Pan and zoom limits run one slot past the data. Over 25 points the month length is used;
        // exactly 25 points use n + 1 = 26. The y limit is a fixed 10000000.
        if (values.get(0).length > 25) {

            int month_days = getMonthDays(date);

            renderer.setPanLimits(new double[]{0, month_days + 1, 0, 10000000});
            renderer.setZoomLimits(new double[]{0, month_days + 1, 0, 10000000});
        } else {
            renderer.setPanLimits(new double[]{0, values.get(0).length + 1, 0, 10000000});
            renderer.setZoomLimits(new double[]{0, values.get(0).length + 1, 0, 10000000});

        }
        // Margins are top, left, bottom, right. The left margin grows with the digits in Y_max;
        // for example, Y_max 1500 gives 105.
        int[] margins = new int[]{40, 85, 55, 40};
        if (Y_max > 99999) {
            margins[1] = 145;
        } else if (Y_max > 9999) {
            margins[1] = 125;
        } else if (Y_max > 999) {
            margins[1] = 105;
        }

        renderer.setMargins(margins);

        renderer.setLegendTextSize(30);
        renderer.setLabelsTextSize(25);
        renderer.setAxisTitleTextSize(30);
        renderer.setChartTitleTextSize(30);

        // The dataset pairs titles with values in the same order as the series renderers.
        GraphicalView view = ChartFactory.getBarChartView(context, chart.buildBarDataset(titles, values), renderer, BarChart.Type.DEFAULT);

        return view;
    }

    /**
     * Only the day case (date_unit 0) computes Y_max from the values. The week and month cases fix
     * the y top at 160 and leave Y_max at 10, which then drives the pan limits and margins.
     */
    public GraphicalView getTimeView(String date, int date_unit, String[] titles, List<Date[]> dates, List<double[]> values) {
        CubicChartUtil chart = new CubicChartUtil();

        int[] colors = new int[]{Color.BLUE};
        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE};
        XYMultipleSeriesRenderer renderer = chart.buildRenderer(colors, styles);
        double Y_max = 10;

        // date_unit: 0 = day, 1 = week, 2 = month
        switch (date_unit) {
            case 0:
                for (int i = 0; i < values.get(0).length; i++) {
                    if (values.get(0)[i] > Y_max) {
                        Y_max = values.get(0)[i];
                    }
                }
                // The axis spans midnight to "24:00:00". Lenient SimpleDateFormat parsing turns
                // that end value into the next day's midnight. The y top is Y_max * 1.1; for
                // example, a peak of 200 gives 220.
                chart.setChartSettings(renderer, "", "", "", toMilliseconds(date + " 00:00:00", Constants.DATE_TIME_FORMAT), toMilliseconds(date + " 24:00:00", Constants.DATE_TIME_FORMAT), 0, Y_max / 10 + Y_max, Color.GRAY, Color.LTGRAY);
                renderer.setXLabels(10);

                Log.i("ChartUtil", toMilliseconds(date + " 00:00:00", Constants.DATE_TIME_FORMAT) + "," + toMilliseconds(date + " 23:59:59", Constants.DATE_TIME_FORMAT));
                break;
            case 1:

                renderer.setXLabels(7);
                // The week runs from its Sunday (offset 1 - DAY_OF_WEEK) to the next Sunday (8 -
                // DAY_OF_WEEK). For a Wednesday, that is -3 to +4 days.
                chart.setChartSettings(renderer, "", "", "", toMilliseconds(getDateCalculate(Constants.DATE_FORMAT, date, Calendar.DAY_OF_MONTH, 1 - getDayOfWeek(date)), Constants.DATE_FORMAT), toMilliseconds(getDateCalculate(Constants.DATE_FORMAT, date, Calendar.DAY_OF_MONTH, 8 - getDayOfWeek(date)), Constants.DATE_FORMAT), 0, 160, Color.GRAY, Color.LTGRAY);
                break;
            case 2:
                renderer.setXLabels(10);
                // The month range runs from the month's first day to the next month's first day,
                // so the last day's data lies inside the axis.
                chart.setChartSettings(renderer, "", "", "", toMilliseconds(getDateCalculate(Constants.DATE_FORMAT, date, Calendar.DAY_OF_MONTH, 1 - getDayOfMonth(date)), Constants.DATE_FORMAT), toMilliseconds(getDateCalculate(Constants.DATE_FORMAT, date, Calendar.DAY_OF_MONTH, getMonthDays(date) + 1 - getDayOfMonth(date)), Constants.DATE_FORMAT), 0, 160, Color.GRAY, Color.LTGRAY);
                break;
            default:
                break;
        }
        renderer.setYLabels(10);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsColor(0, Color.BLACK);

        renderer.setZoomButtonsVisible(false);

        renderer.setLabelsColor(Color.BLACK);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setMarginsColor(context.getResources().getColor(R.color.main_bg_color));
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false);
        renderer.setGridColor(Color.LTGRAY);

        // Limits are set only when the first date series is non-empty. Whatever the date_unit,
        // they span the given date ±12 hours, with y up to 1.5 * Y_max.
        if (dates.get(0).length>0){
            renderer.setPanLimits(new double[]{
                    (double) toMilliseconds(date + " 00:00:00", Constants.DATE_TIME_FORMAT) - 12 * 60 * 60 * 1000,
                    (double) toMilliseconds(date + " 23:59:59", Constants.DATE_TIME_FORMAT) + 12 * 60 * 60 * 1000,
                    0, 1.5 * Y_max});
            renderer.setZoomLimits(new double[]{
                    (double) toMilliseconds(date + " 00:00:00", Constants.DATE_TIME_FORMAT) - 12 * 60 * 60 * 1000,
                    (double) toMilliseconds(date + " 23:59:59", Constants.DATE_TIME_FORMAT) + 12 * 60 * 60 * 1000,
                    0, 1.5 * Y_max});
        }

        int[] margins = new int[]{40, 85, 55, 40};
        if (Y_max > 99999) {
            margins[1] = 145;
        } else if (Y_max > 9999) {
            margins[1] = 125;
        } else if (Y_max > 999) {
            margins[1] = 105;
        }

        renderer.setMargins(margins);

        renderer.setLegendTextSize(30);
        renderer.setLabelsTextSize(25);
        renderer.setAxisTitleTextSize(30);
        renderer.setChartTitleTextSize(30);

        // Every series renderer gets filled points and shows its values, with at least 30 px
        // between shown values.
        int label_count = renderer.getSeriesRendererCount();
        for (int i = 0; i < label_count; i++) {
            SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
            r.setDisplayChartValues(true);
            r.setChartValuesTextSize(20);
            r.setDisplayChartValuesDistance(30);
        }

        GraphicalView view = null;
        // Day charts label the x axis with "HH:mm"; week and month charts use the month-day
        // format.
        switch (date_unit) {
            case 0:
                view = ChartFactory.getTimeChartView(context, chart.buildDateDataset(titles, dates, values), renderer, "HH:mm");
                break;

            default:
                view = ChartFactory.getTimeChartView(context, chart.buildDateDataset(titles, dates, values), renderer, Constants.DATE_FORMAT_MMDD);
                break;
        }

        return view;
    }

    /**
     * Parses date as yyyy-MM-dd, moves the given Calendar field by term (which may be negative),
     * and formats the result with pattern. A parse failure leaves nowDate null, and setTime
     * then throws.
     */
    public String getDateCalculate(String pattern, String date, int field, int term) {
        SimpleDateFormat simpledate = new SimpleDateFormat(Constants.DATE_FORMAT);// 定义好要转成的字符串类型

        Date nowDate = null;
        try {
            nowDate = simpledate.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }// 最好要自己定义时间，格式必须对应

        Calendar cal = Calendar.getInstance();
        cal.setTime(nowDate);
        // Calendar.add carries across month and year boundaries; for example, -3 days from the 1st
        // lands in the previous month.
        cal.add(field, term);
        Date newDate = cal.getTime();
        SimpleDateFormat resultFormat = new SimpleDateFormat(pattern);// 进行字符串转换
        return resultFormat.format(newDate);
    }

    /**
     * Returns epoch milliseconds in the default time zone. A string that does not match pattern
     * leads to a NullPointerException on return.
     */
    public long toMilliseconds(String date, String pattern) {
        SimpleDateFormat simpledate = new SimpleDateFormat(pattern);// 定义好要转成的字符串类型

        Date nowDate = null;
        try {
            nowDate = simpledate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }// 最好要自己定义时间，格式必须对应

        // Every chart x bound depends on this value, so a bad date string stops view creation
        // here.
        return nowDate.getTime();
    }

    /**
     * Converts Calendar numbering (Sunday = 1) to Monday = 1 .. Sunday = 7; Sunday 1 becomes 7 and
     * Monday 2 becomes 1. On a parse failure the calendar keeps the current time, so today's
     * weekday is returned.
     */
    @SuppressLint("SimpleDateFormat")
    public int getWeekByDates(String date) {

        int weekday = -1;

        SimpleDateFormat df = new SimpleDateFormat(Constants.DATE_FORMAT);// 设置日期格式
        Calendar calendar = Calendar.getInstance();
        try {
            try {
                calendar.setTime(df.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }

        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                weekday = 7;
                break;
            case 2:
                weekday = 1;
                break;
            case 3:
                weekday = 2;
                break;
            case 4:
                weekday = 3;
                break;
            case 5:
                weekday = 4;
                break;
            case 6:
                weekday = 5;
                break;
            case 7:
                weekday = 6;
                break;
            default:
                break;
        }

        return weekday;
    }

    /**
     * Returns the actual length of the date's month, for example 29 for February in a leap year.
     * The month chart ranges and pan limits depend on it.
     */
    public int getMonthDays(String date) {
        SimpleDateFormat simpledate = new SimpleDateFormat(Constants.DATE_FORMAT);// 定义好要转成的字符串类型

        Date nowDate = null;
        try {
            nowDate = simpledate.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }// 最好要自己定义时间，格式必须对应

        Calendar cal = Calendar.getInstance();
        cal.setTime(nowDate);

        int max = cal.getActualMaximum(Calendar.DATE);

        return max;
    }

    /**
     * Keeps the year and month, sets the day to 1, and formats the result back with DATE_FORMAT.
     */
    public String getFirstDayOfMonth(String date) {
        SimpleDateFormat simpledate = new SimpleDateFormat(Constants.DATE_FORMAT);// 定义好要转成的字符串类型

        Date nowDate = null;
        try {
            nowDate = simpledate.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }// 最好要自己定义时间，格式必须对应

        Calendar cal = Calendar.getInstance();
        cal.setTime(nowDate);

        cal.set(Calendar.DAY_OF_MONTH, 1);

        Date newDate = cal.getTime();
        String str = simpledate.format(newDate);
        return str;
    }

    /**
     * Returns the 1-based day of the month; getTimeView subtracts it to step back to the month's
     * first day.
     */
    public int getDayOfMonth(String date) {
        SimpleDateFormat simpledate = new SimpleDateFormat(Constants.DATE_FORMAT);// 定义好要转成的字符串类型

        Date nowDate = null;
        try {
            nowDate = simpledate.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }// 最好要自己定义时间，格式必须对应

        Calendar cal = Calendar.getInstance();
        cal.setTime(nowDate);

        int day = cal.get(Calendar.DAY_OF_MONTH);

        return day;
    }

    /**
     * Returns Calendar's raw DAY_OF_WEEK (Sunday = 1 .. Saturday = 7), unlike getWeekByDates. The
     * week offsets in both chart builders rely on this Sunday-first numbering.
     */
    public int getDayOfWeek(String date) {
        SimpleDateFormat simpledate = new SimpleDateFormat(Constants.DATE_FORMAT);// 定义好要转成的字符串类型

        Date nowDate = null;
        try {
            nowDate = simpledate.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }// 最好要自己定义时间，格式必须对应

        Calendar cal = Calendar.getInstance();
        cal.setTime(nowDate);

        int day = cal.get(Calendar.DAY_OF_WEEK);

        return day;
    }
}
