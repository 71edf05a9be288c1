package com.telvitor.ble_bracelet_04.util;

public class StringUtil {

	/**
	 * Reverses the byte order of a hex string: "00002710" gives "10270000".
	 */
	public static String hexStringTurnOverByByte(String hex) {
		StringBuilder sb = new StringBuilder();
		// Pairs are taken from the end, so odd-length text drops its first character: "abc" gives
		// "bc". Null throws.
		for (int i = hex.length(); i >= 2; i -= 2) {
			sb.append(hex.substring(i - 2, i));
		}
		return sb.toString();
	}
}
