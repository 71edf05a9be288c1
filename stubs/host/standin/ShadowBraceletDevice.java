/*
 * Stand-in for the bracelet (a Bluetooth LE device), host tests only; not a rebuild of it. This
 * shadow of BluetoothDevice makes connectGatt start a connection, as on a phone: the Bracelet
 * answers it when it is in range.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowBraceletDevice extends ShadowBluetoothDevice {

	@Implementation
	@Override
	protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
		BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
		((ShadowBraceletGatt) Shadow.extract(gatt)).connect();
		return gatt;
	}
}
