package com.telvitor.ble_bracelet_04.util;

import android.util.Log;

import java.util.Locale;

public class ScanRecordUtil {
	
	/**
	 * Returns the 18 bytes that follow the first 0x13, 0xFF pair; on null, no match or too short a
	 * record it returns 18 zero bytes instead.
	 */
	public static byte[] getUsefulBytes(byte[] scanRecord) {
		byte[] bytes = new byte[18];
		int startNum = -1;
		if (scanRecord != null) {
			for (int i = 0; i < scanRecord.length - 1; i++) {
				if (scanRecord[i] == 0x13 && scanRecord[i + 1] == (byte) 0xFF) {
					startNum = i + 2;
					break;
				}
			}
			// For example, a match at index 5 gives start 7, which needs a record of at least 25
			// bytes.
			if (startNum != -1 && startNum + 18 <= scanRecord.length) {
				for (int i = 0; i < 18; i++)
					bytes[i] = scanRecord[i + startNum];
			} else {
				Log.e("ScanRecordUtil", "00 ff NOT FOUND!");
			}
		}
		return bytes;
	}
	
	public static String getBoundID(byte[] scanRecord) {
		byte[] bytes = getUsefulBytes(scanRecord);
		byte[] boundId = new byte[6];
		for (int i = 0; i < boundId.length; i++) {
			// Bytes 6 to 11 of the payload give 12 upper-case hex characters.
			boundId[i] = bytes[i + 6];
		}
		return EncodeUtil.Bytes2HexString(boundId).toUpperCase(Locale.getDefault());
	}
	
	public static void getBraceletID(byte[] scanRecord) {
		
	}
	
	public static float getBraceletVersion(byte[] scanRecord) {
		byte[] bytes = getUsefulBytes(scanRecord);
		byte version = bytes[1];
		// The byte's two hex digits are read as decimal digits, so 0x12 reads as 12 and becomes
		// 1.2; a letter digit counts as its value, so 0x1A reads as 1 * 10 + 10.
		float value = (float) ((((version >> 4) & 0x0F) * 10 + (version & 0x0F)) / 10.0);
		return DecimalFormatUtil.getDecimalValue(value, 1);	
	}
	
}
