package com.telvitor.ble_bracelet_04.util;

public class EncodeUtil {

	/**
	 * Two hex characters per byte, no separators; null for null.
	 */
	public static String Bytes2HexString(byte[] bytes) {
		if (bytes == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The & 0xff stops sign extension, so (byte) -1 gives "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Pads a one-character string with a leading zero.
	 */
	public static String hexAddZero(String hex) {
		// Only length 1 is padded; empty or longer text comes back unchanged.
		if (hex != null && hex.length() == 1)
			return "0" + hex;
		return hex;
	}
}
