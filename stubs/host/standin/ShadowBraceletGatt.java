/*
 * Stand-in for the bracelet (a Bluetooth LE device), host tests only; not a rebuild of it. This
 * shadow of the phone's BluetoothGatt carries the app's GATT calls to the Bracelet and keeps
 * what the phone knows of one connection: the discovered services and the turned-on notifications.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@Implements(BluetoothGatt.class)
public class ShadowBraceletGatt extends ShadowBluetoothGatt {

	@RealObject
	private BluetoothGatt realGatt;

	List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
	final Set<UUID> notifying = new HashSet<UUID>();
	boolean closed;
	boolean busy; // a read is on its way

	BluetoothGatt gatt() {
		return realGatt;
	}

	String address() {
		return realGatt.getDevice().getAddress();
	}

	BluetoothGattCharacteristic characteristic(UUID uuid) {
		for (BluetoothGattService service : services) {
			if (service.getCharacteristic(uuid) != null) {
				return service.getCharacteristic(uuid);
			}
		}
		return null;
	}

	@Implementation
	@Override
	protected boolean connect() {
		if (closed) {
			return false;
		}
		Bracelet.get().connect(this);
		return true;
	}

	@Implementation
	@Override
	protected void disconnect() {
		Bracelet.get().disconnect(this);
	}

	@Implementation
	@Override
	protected void close() {
		closed = true;
		Bracelet.get().close(this);
	}

	@Implementation
	@Override
	protected boolean discoverServices() {
		return Bracelet.get().discoverServices(this);
	}

	@Implementation
	@Override
	protected List<BluetoothGattService> getServices() {
		return new ArrayList<BluetoothGattService>(services);
	}

	@Implementation
	@Override
	protected BluetoothGattService getService(UUID uuid) {
		for (BluetoothGattService service : services) {
			if (service.getUuid().equals(uuid)) {
				return service;
			}
		}
		return null;
	}

	@Implementation
	@Override
	protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		// Only the notify property decides here and enable is ignored; Android checks the
		// connection instead, not the property.
		return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
	}

	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		return Bracelet.get().write(this, characteristic, characteristic.getValue());
	}

	@Implementation
	@Override
	protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		return Bracelet.get().read(this, characteristic);
	}

	@Implementation
	@Override
	protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
		return Bracelet.get().writeDescriptor(this, descriptor, descriptor.getValue());
	}
}
