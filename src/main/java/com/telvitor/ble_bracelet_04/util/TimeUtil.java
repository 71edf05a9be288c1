package com.telvitor.ble_bracelet_04.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

	/**
	 * The time of a date text in the given pattern, in milliseconds; 0 when it does not parse.
	 */
	public static long toMilliseconds(String date, String pattern) {
		try {
			// Uses the device locale. A result of 0 is also a real instant, so it cannot be told
			// apart from a failure.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
