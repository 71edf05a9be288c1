/*
 * Keeps one GATT connection and passes every characteristic read, write and notification switch
 * through a static queue, so each BluetoothGatt has at most one request in flight. Screens bind
 * through LocalBinder, call initialize, then connect; connection changes, discovered services and
 * received values return as broadcasts carrying the device address. Each GATT callback ends the
 * current request with requestDone, which starts the next one queued for the same connection, and
 * a disconnect or close drops whatever is still queued. sRequests and sCurrent are static and
 * guarded by the sRequests lock.
 */
package com.telvitor.ble_bracelet_04.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.oad.OadUtil;
import com.telvitor.ble_bracelet_04.util.GattAttributes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the GATT connection to the bracelet and turns its callbacks into the broadcasts the
 * screens listen for.
 */
public class BluetoothLeService extends Service {
	private static final String TAG = "BluetoothLeService";

	/**
	 * Standard Client Characteristic Configuration descriptor; writing it switches notifications
	 * on the remote side.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;

	private final IBinder mBinder = new LocalBinder();

	/**
	 * onBind hands this out; getService returns this very instance, so bound screens call its
	 * methods directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Must succeed before connect, which does nothing while the adapter is null; the manager is
	 * cached, the adapter fetched again each call.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Connects to the bracelet at the given address ("AA:BB:CC:DD:EE:FF"). The result arrives as
	 * ACTION_GATT_CONNECTED.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// Same address and a GATT already exists: reconnect through it rather than opening a
		// second one.
		if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) {
			return mBluetoothGatt.connect();
		}
		// A different address replaces the old connection, and close drops its queued requests.
		close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			// Only requests the disconnect; the GATT object stays for a later connect to the same
			// address, and onConnectionStateChange drops its queue once the link is down.
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		// No callback will come for requests of a closed GATT, so they are removed here, which
		// also lets waitIdle return.
		clearRequests(mBluetoothGatt);
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		mBluetoothDeviceAddress = null;
	}

	public BluetoothGatt getGatt() {
		return mBluetoothGatt;
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
		// True means the write was queued, not that it was sent or finished.
		return mBluetoothGatt != null && queueWrite(mBluetoothGatt, characteristic, value);
	}

	/**
	 * Turns notifications on or off locally and in the bracelet (its 0x2902 descriptor).
	 */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
			boolean enabled) {
		return mBluetoothGatt != null && enableNotification(mBluetoothGatt, characteristic, enabled);
	}

	private static boolean enableNotification(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		// The local switch only routes notifications to the callback; the descriptor write queued
		// below asks the bracelet to send them. Without the descriptor nothing is queued.
		if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, enabled)) {
			return false;
		}
		GattRequest request = new GattRequest(gatt, characteristic, enabled
				? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		// With descriptor set, start writes the descriptor and uses the characteristic only to
		// name the request in logs.
		request.descriptor = descriptor;
		return queue(request);
	}

	/**
	 * Waits until every queued GATT request has had its callback, at most timeoutMs; true if idle.
	 */
	public boolean waitIdle(int timeoutMs) {
		// A nanoTime deadline lets each pass recompute the time left, e.g. 500 ms with 200 ms gone
		// leaves 300.
		long deadline = System.nanoTime() + timeoutMs * 1000000L;
		synchronized (sRequests) {
			// Re-checked after each wake-up, since notifyAll fires when any connection's request
			// ends; with no GATT it returns true at once.
			while (mBluetoothGatt != null && hasRequests(mBluetoothGatt)) {
				long left = (deadline - System.nanoTime()) / 1000000L;
				if (left <= 0) {
					return false;
				}
				try {
					sRequests.wait(left);
				} catch (InterruptedException e) {
					return false;
				}
			}
			return true;
		}
	}

	// Android runs one request at a time on a GATT and refuses the next one until the callback of
	// the last; the app fires its requests on fixed delays, so they wait here for their turn.
	private static final LinkedList<GattRequest> sRequests = new LinkedList<GattRequest>();
	/**
	 * The request each GATT has in flight; while its key is present, the next one for that GATT
	 * waits.
	 */
	private static final Map<BluetoothGatt, GattRequest> sCurrent = new HashMap<BluetoothGatt, GattRequest>();

	private static class GattRequest {
		final BluetoothGatt gatt;
		final BluetoothGattCharacteristic characteristic;
		final byte[] value; // null for a read
		BluetoothGattDescriptor descriptor;

		GattRequest(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			this.gatt = gatt;
			this.characteristic = characteristic;
			this.value = value;
		}

		boolean start() {
			if (descriptor != null) {
				descriptor.setValue(value);
				return gatt.writeDescriptor(descriptor);
			}
			if (value == null) {
				return gatt.readCharacteristic(characteristic);
			}
			characteristic.setValue(value);
			return gatt.writeCharacteristic(characteristic);
		}
	}

	/**
	 * Static so any holder of a BluetoothGatt shares the queue; requests of different GATTs never
	 * wait on each other.
	 */
	public static boolean queueWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
			byte[] value) {
		return queue(new GattRequest(gatt, characteristic, value));
	}

	public static boolean queueRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		return queue(new GattRequest(gatt, characteristic, null));
	}

	private static boolean queue(GattRequest request) {
		synchronized (sRequests) {
			// Added under the lock, started outside it by nextRequest; true means only that it was
			// queued.
			sRequests.add(request);
		}
		nextRequest(request.gatt);
		return true;
	}

	private static boolean hasRequests(BluetoothGatt gatt) {
		for (GattRequest request : sRequests) {
			if (request.gatt == gatt) {
				return true;
			}
		}
		return sCurrent.containsKey(gatt);
	}

	/**
	 * Takes the earliest queued request for this GATT and marks it current before starting it
	 * unlocked, so a concurrent caller finds the slot taken and returns.
	 */
	private static void nextRequest(BluetoothGatt gatt) {
		while (true) {
			GattRequest request = null;
			synchronized (sRequests) {
				if (sCurrent.containsKey(gatt)) {
					return;
				}
				for (GattRequest waiting : sRequests) {
					if (waiting.gatt == gatt) {
						request = waiting;
						break;
					}
				}
				if (request == null) {
					return;
				}
				sRequests.remove(request);
				sCurrent.put(gatt, request);
			}
			if (request.start()) {
				return;
			}
			// A refused request is dropped, not retried, and the loop moves on: with three queued
			// and the first refused, the second starts at once.
			Log.w(TAG, "GATT request refused: " + request.characteristic.getUuid());
			synchronized (sRequests) {
				// Clears the slot only if it still holds this request, since clearRequests may
				// have run while start was unlocked.
				if (sCurrent.get(gatt) == request) {
					sCurrent.remove(gatt);
				}
				sRequests.notifyAll();
			}
		}
	}

	// the callback of the current request has come: start the next one
	private static void requestDone(BluetoothGatt gatt) {
		synchronized (sRequests) {
			if (sCurrent.remove(gatt) == null) {
				return;
			}
			sRequests.notifyAll();
		}
		nextRequest(gatt);
	}

	private static void clearRequests(BluetoothGatt gatt) {
		synchronized (sRequests) {
			for (Iterator<GattRequest> it = sRequests.iterator(); it.hasNext();) {
				if (it.next().gatt == gatt) {
					it.remove();
				}
			}
			sCurrent.remove(gatt);
			sRequests.notifyAll();
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String mac = gatt.getDevice().getAddress();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to " + mac);
				broadcastUpdate(new Intent(Constants.ACTION_GATT_CONNECTED), mac);
				// Discovery follows each connection; notifications are switched on once it
				// completes.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from " + mac + ", status " + status);
				// Requests on a lost link would never get callbacks, so they are dropped before
				// screens hear of the disconnect.
				clearRequests(gatt);
				broadcastUpdate(new Intent(Constants.ACTION_GATT_DISCONNECTED), mac);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Log.w(TAG, "onServicesDiscovered: " + status);
				return;
			}
			String mac = gatt.getDevice().getAddress();
			BluetoothGattService primary = gatt.getService(UUID
					.fromString(GattAttributes.GATT_SERVICE_PRIMARY));
			if (primary != null) {
				UUID[] notifying = { GattAttributes.UUID_NOTIFY_DEFAULT_11,
						GattAttributes.UUID_NOTIFY_DEFAULT_12, GattAttributes.UUID_NOTIFY_DEFAULT_13,
						GattAttributes.UUID_NOTIFY_DEFAULT_14 };
				for (UUID uuid : notifying) {
					BluetoothGattCharacteristic characteristic = primary.getCharacteristic(uuid);
					if (characteristic != null) {
						// These descriptor writes are queued for this GATT before the discovery
						// broadcast below, so they go out ahead of anything screens queue in
						// answer to it.
						enableNotification(gatt, characteristic, true);
					}
				}
			}
			broadcastUpdate(new Intent(Constants.ACTION_GATT_SERVICES_DISCOVERED), mac);
			// without its own service but with the OAD service the bracelet waits for a firmware image
			if (primary == null && gatt.getService(OadUtil.OAD_SERVICE_UUID) != null) {
				broadcastUpdate(new Intent(OadUtil.ACTION_STATE_OAD), mac);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			characteristicRead(gatt, characteristic, characteristic.getValue(), status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			characteristicRead(gatt, characteristic, value, status);
		}

		private void characteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			// A failed read broadcasts nothing but still ends the request.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				UUID uuid = characteristic.getUuid();
				String action = Constants.ACTION_DATA_AVAILABLE;
				if (OadUtil.CHAR_FIRMWARE_REVISION.equals(uuid)) {
					action = OadUtil.ACTION_DATA_FIRMWARE_REVISION;
				} else if (OadUtil.OAD_IDENTIFY_UUID.equals(uuid) || OadUtil.OAD_BLOCK_UUID.equals(uuid)) {
					action = OadUtil.ACTION_DATA_OAD_READ;
				}
				broadcastData(action, gatt, characteristic, value);
			}
			// Runs for any status so one failed read doesn't stall the queue.
			requestDone(gatt);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Writes broadcast nothing; this only frees the queue for the next request.
			requestDone(gatt);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
				int status) {
			requestDone(gatt);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications aren't queued requests, so this path never calls requestDone.
			characteristicChanged(gatt, characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value) {
			characteristicChanged(gatt, characteristic, value);
		}

		private void characteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value) {
			// Identify notifications go to the OAD flow; all others, block ones included, go out
			// as ordinary data.
			if (OadUtil.OAD_IDENTIFY_UUID.equals(characteristic.getUuid())) {
				broadcastData(OadUtil.ACTION_DATA_OAD_IDENTIFY, gatt, characteristic, value);
			} else {
				broadcastData(Constants.ACTION_DATA_AVAILABLE, gatt, characteristic, value);
			}
		}
	};

	private void broadcastData(String action, BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, byte[] value) {
		Intent intent = new Intent(action);
		// Extras: the raw bytes, the characteristic UUID as text, and the device address added by
		// broadcastUpdate.
		intent.putExtra(Constants.EXTRA_DATA, value);
		intent.putExtra(Constants.EXTRA_UUID, characteristic.getUuid().toString());
		broadcastUpdate(intent, gatt.getDevice().getAddress());
	}

	private void broadcastUpdate(Intent intent, String mac) {
		intent.putExtra(Constants.EXTRA_MAC, mac);
		sendBroadcast(intent);
	}
}
