package com.telvitor.ble_bracelet_04.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.telvitor.ble_bracelet_04.service.BluetoothLeService;

import java.util.UUID;

/**
 * The bracelet's primary service and its characteristics. Characteristic n is 0x20nn on the
 * Bluetooth base UUID (n = 8 is the "2008" configuration characteristic).
 */
public class GattAttributes {

	public static final String GATT_SERVICE_PRIMARY = "00002000-0000-1000-8000-00805f9b34fb";

	public static final UUID UUID_SEND_DEFAULT_1 = uuid("2001");
	public static final UUID UUID_SEND_DEFAULT_2 = uuid("2002");
	public static final UUID UUID_SEND_DEFAULT_3 = uuid("2003");
	public static final UUID UUID_SEND_DEFAULT_4 = uuid("2004");
	public static final UUID UUID_SEND_DEFAULT_5 = uuid("2005");
	public static final UUID UUID_SEND_DEFAULT_8 = uuid("2008");
	public static final UUID UUID_SEND_DEFAULT_9 = uuid("2009");
	public static final UUID UUID_SEND_DEFAULT_10 = uuid("2010");
	public static final UUID UUID_NOTIFY_DEFAULT_11 = uuid("2011");
	public static final UUID UUID_NOTIFY_DEFAULT_12 = uuid("2012");
	public static final UUID UUID_NOTIFY_DEFAULT_13 = uuid("2013");
	public static final UUID UUID_NOTIFY_DEFAULT_14 = uuid("2014");

	private static UUID uuid(String shortUuid) {
		// The four characters go in as written, so "2010" is 0x2010, not 0x200A:
		// "00002010-0000-1000-8000-00805f9b34fb".
		return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
	}

	/**
	 * Writes hex text (two characters a byte, in order) to a characteristic of the primary service.
	 * Returns false when there is no GATT, the service or characteristic is missing (OAD mode) or
	 * the text is not hex; otherwise the write is queued in BluetoothLeService and true is returned.
	 */
	public static boolean sendMessage(BluetoothGatt gatt, UUID uuid, String hex) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, uuid);
		// The text is converted even when the characteristic is missing; either null result makes
		// the call return false.
		byte[] value = hexToBytes(hex);
		if (characteristic == null || value == null) {
			return false;
		}
		return BluetoothLeService.queueWrite(gatt, characteristic, value);
	}

	/**
	 * Reads a characteristic of the primary service; the value comes back as ACTION_DATA_AVAILABLE.
	 */
	public static boolean readMessage(BluetoothGatt gatt, UUID uuid) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, uuid);
		if (characteristic == null) {
			return false;
		}
		return BluetoothLeService.queueRead(gatt, characteristic);
	}

	private static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID uuid) {
		if (gatt == null) {
			return null;
		}
		// getService returns null before service discovery, or when the device does not offer the
		// primary service.
		BluetoothGattService service = gatt.getService(UUID.fromString(GATT_SERVICE_PRIMARY));
		return service == null ? null : service.getCharacteristic(uuid);
	}

	private static byte[] hexToBytes(String hex) {
		// Two characters make one byte, so odd-length text is rejected as a whole rather than
		// losing its last digit.
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			// Character.digit gives -1 for a non-hex character and accepts both cases, so "A3" and
			// "a3" are equal.
			if (hi < 0 || lo < 0) {
				return null;
			}
			// For "a3", hi is 10 and lo is 3, giving 0xA3; "ff" gives (byte) -1.
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
