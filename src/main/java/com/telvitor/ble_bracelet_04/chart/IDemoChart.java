package com.telvitor.ble_bracelet_04.chart;

import android.content.Context;
import android.content.Intent;

/**
 * Describes a chart entry that can build an Intent to show itself. NAME and DESC are key strings
 * that pair with getName and getDesc.
 */
public interface IDemoChart {
    /** The name of the chart. */
    public static final String NAME = "name";
    /** The description of the chart. */
    public static final String DESC = "desc";

    /**
     * Executes the chart demo.
     * 
     * @param context
     *            the context
     * @return the built intent
     */
    Intent execute(Context context);

    /**
     * Returns the name of the chart.
     * 
     * @return the chart name
     */
    String getName();

    /**
     * Returns the description of the chart.
     * 
     * @return the chart description
     */
    String getDesc();
}
