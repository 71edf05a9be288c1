/*
 * Stand-in for the bracelet (a Bluetooth LE device), host tests only; not a rebuild of it. This
 * shadow of BluetoothManager answers getConnectionState from the Bracelet's links.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothManager;

@Implements(BluetoothManager.class)
public class ShadowPhoneBluetoothManager extends ShadowBluetoothManager {

	@Implementation
	protected int getConnectionState(BluetoothDevice device, int profile) {
		// profile is ignored; Android rejects non-GATT ones.
		return Bracelet.get().isConnectedTo(device.getAddress()) ? BluetoothProfile.STATE_CONNECTED
				: BluetoothProfile.STATE_DISCONNECTED;
	}
}
