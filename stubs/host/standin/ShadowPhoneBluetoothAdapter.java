/*
 * Stand-in for the bracelet (a Bluetooth LE device), host tests only; not a rebuild of it. This
 * shadow of the phone's BluetoothAdapter gives the phone an address and Bluetooth on, and lets a
 * running LE scan hear the Bracelet's advertisements.
 */
package standin;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ShadowPhoneBluetoothAdapter extends ShadowBluetoothAdapter {

	/** The phone's Bluetooth address; the app binds the bracelet to it (colons removed). */
	public static final String PHONE_ADDRESS = "A0:B1:C2:D3:E4:F5";

	public ShadowPhoneBluetoothAdapter() {
		// Bluetooth is always on here; a real adapter reports the phone's state.
		setAddress(PHONE_ADDRESS);
		setState(BluetoothAdapter.STATE_ON);
	}

	@Implementation
	@Override
	protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
		boolean started = super.startLeScan(serviceUuids, callback);
		if (started) {
			Bracelet.get().scanStarted(callback);
		}
		return started;
	}

	@Implementation
	@Override
	protected void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
		super.stopLeScan(callback);
		Bracelet.get().scanStopped(callback);
	}
}
