package com.telvitor.ble_bracelet_04.oad;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * Firmware update (OAD) constants and helpers: the Device Information service that names the
 * running firmware, the OAD service with its image identify and block characteristics, and the
 * broadcasts BluetoothLeService sends for them.
 */
public class OadUtil {

	/**
	 * These are 16-bit Bluetooth SIG UUIDs on the base UUID: 0x180A is Device Information and
	 * 0x2A26 is Firmware Revision String.
	 */
	public static final UUID SERV_DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	public static final UUID CHAR_FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

	public static final UUID OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	public static final UUID OAD_IDENTIFY_UUID = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	public static final UUID OAD_BLOCK_UUID = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

	public static final String ACTION_STATE_OAD = "com.telvitor.ble_bracelet_04.oad.OadUtil.ACTION_STATE_OAD";
	public static final String ACTION_DATA_FIRMWARE_REVISION = "com.telvitor.ble_bracelet_04.oad.OadUtil.ACTION_DATA_FIRMWARE_REVISION";
	public static final String ACTION_DATA_OAD_IDENTIFY = "com.telvitor.ble_bracelet_04.oad.OadUtil.ACTION_DATA_OAD_INDENTIFY";
	public static final String ACTION_DATA_OAD_READ = "com.telvitor.ble_bracelet_04.oad.OadUtil.ACTION_DATA_OAD_READ";

	public static int buildUint16(byte hi, byte lo) {
		// Masking stops sign extension. hi 0x01 and lo 0xFF give 0x01FF = 511; without the mask,
		// 0xFF would widen to -1 and fill the high bits.
		return ((hi & 0xff) << 8) | (lo & 0xff);
	}

	public static byte loUint16(int v) {
		return (byte) (v & 0xff);
	}

	/**
	 * Only bits 8..15 are kept. For 0x12345, hi is 0x23 and lo is 0x45, and the 0x1 is lost.
	 */
	public static byte hiUint16(int v) {
		return (byte) ((v >> 8) & 0xff);
	}

	/**
	 * True when the server's firmware is newer than the bracelet's. The current one is either the
	 * advertised version plus "00" (e.g. "1.200") or the Device Information text (e.g.
	 * "1.200_xxx"); each is read as the number before its first '_', letters left out, e.g.
	 * "V1.3" = 1.3 and "1.9.4" = 1.94.
	 */
	public static boolean checkFirmwareRevision(String newRev, String curRev) {
		// compareTo ignores scale, so "1.2" and "1.200" are equal and not newer. A null string
		// throws NullPointerException.
		return revisionValue(newRev).compareTo(revisionValue(curRev)) > 0;
	}

	private static BigDecimal revisionValue(String rev) {
		int end = rev.indexOf('_');
		// Only the part before the first '_' counts, and every character but digits and dots is
		// removed.
		String digits = (end >= 0 ? rev.substring(0, end) : rev).replaceAll("[^0-9.]", "");
		int dot = digits.indexOf('.');
		if (dot >= 0) {
			// Only the first dot is kept, so "1.9.4" becomes "1.94".
			digits = digits.substring(0, dot + 1) + digits.substring(dot + 1).replace(".", "");
		}
		// With no digits the value is 0, so any positive new version counts as newer.
		if (digits.replace(".", "").length() == 0) {
			return BigDecimal.ZERO;
		}
		// ".5" becomes "0.5".
		return new BigDecimal(digits.startsWith(".") ? "0" + digits : digits);
	}
}
