package com.telvitor.ble_bracelet_04.util;

import java.math.BigDecimal;

public class DecimalFormatUtil {

	/**
	 * Rounds the value half up to the given number of decimals.
	 */
	public static float getDecimalValue(float value, int decimals) {
		// Going through Float.toString rounds the printed decimals: 2.675f gives 2.68, not the
		// 2.67 of the exact binary value.
		return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
