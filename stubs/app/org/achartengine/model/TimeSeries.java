// Stands in for the AChartEngine charting library (org.achartengine): a series whose X values are dates.
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    /** The date is kept as its epoch milliseconds. */
    public void add(Date date, double value) {
        add(date.getTime(), value);
    }
}
