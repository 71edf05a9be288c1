/*
 * Stand-in for the bracelet, the Bluetooth LE device the app talks to (host tests only). It is not
 * a rebuild of the device: a plain peer that keeps a little state (bound phone, steps, last night's
 * sleep and the night before, battery, settings written to it, firmware version) and answers the
 * app's GATT traffic the way the app's code reads it; it also sends its own (status, the
 * find-phone button). The Robolectric shadows in this package route the phone's Bluetooth calls
 * here.
 *
 * Threads: everything the bracelet sends (connection changes, discovered services, read replies,
 * notifications, advertisements) is posted to the main looper, so a test idles the main looper to
 * let it arrive. The acknowledgement of the phone's own writes comes at once on the calling
 * thread, as with Robolectric's own BluetoothGatt shadow (the app waits for it on the UI thread).
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Bracelet {

	// its GATT table: characteristic n of its own service is 0x20nn on the Bluetooth base UUID
	public static final UUID SERVICE = base(0x2000);
	static final UUID CCCD = base(0x2902);
	static final UUID DEVICE_INFO = base(0x180A);
	static final UUID FIRMWARE_REVISION = base(0x2A26);
	static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	static final UUID OAD_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	static final UUID OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

	public static UUID characteristic(int n) {
		return base(0x2000 + Integer.parseInt(Integer.toString(n), 16));
	}

	private static UUID base(int shortUuid) {
		return new UUID(((long) shortUuid << 32) | 0x1000L, 0x800000805f9b34fbL);
	}

	private static Bracelet sInstance = new Bracelet();

	/** The one bracelet in range of the phone. */
	public static synchronized Bracelet get() {
		return sInstance;
	}

	/** A fresh bracelet (unbound, default state); links of the old one are gone. Call before each test. */
	public static synchronized Bracelet reset() {
		sInstance = new Bracelet();
		return sInstance;
	}

	public final String address = "D8:80:39:5A:C4:21";
	public final String name = "TTC-B04";

	private boolean inRange = true;
	private boolean oadMode;
	private String boundMac = "000000000000";
	private String loginMac;
	private int version = 0x12; // advertised as its two hex digits read as decimal: 0x12 = 1.2
	private int imageType; // 0 = image A, 1 = image B (lowest bit of an OAD image header's version)
	private int imageLength = 0x3C00; // in 4-byte words
	private byte[] imageUid = "TTC4".getBytes(StandardCharsets.US_ASCII);
	private int battery = 4; // 0..7, the app shows 0..4
	private boolean charging;
	private final int[] walkByHour = new int[24];
	private final int[] runByHour = new int[24];
	private int deepMinutes = 150;
	private int lightMinutes = 270;
	private int sleepEndHour = 7;
	private int sleepEndMinute = 0;
	private int[] nightBefore; // deep and light minutes of the night that ended yesterday, if any
	private long clockOffset; // its clock minus the host's, set by the time written to 2
	private final Map<Integer, byte[]> written = new HashMap<Integer, byte[]>();
	private final List<String> writeLog = new ArrayList<String>();
	private byte[] image; // the image being received over OAD
	private int imageHeaderVer, imageHeaderLen, nextBlock;
	private byte[] newUid;
	private byte[] lastImage;

	private final List<ShadowBraceletGatt> links = new ArrayList<ShadowBraceletGatt>();
	private final Set<BluetoothAdapter.LeScanCallback> scanners = new LinkedHashSet<BluetoothAdapter.LeScanCallback>();

	private Bracelet() {
		setSteps(3000, 500);
	}

	// ---------------------------------------------------------------- for tests

	/** Today's steps, all counted in the current hour of the bracelet's clock. */
	public synchronized void setSteps(int walk, int run) {
		Arrays.fill(walkByHour, 0);
		Arrays.fill(runByHour, 0);
		setHourSteps(now().get(Calendar.HOUR_OF_DAY), walk, run);
	}

	/** Steps counted today in the given hour (0..23). */
	public synchronized void setHourSteps(int hour, int walk, int run) {
		walkByHour[hour] = walk;
		runByHour[hour] = run;
	}

	public synchronized int getWalkSteps() {
		return sum(walkByHour, 23);
	}

	public synchronized int getRunSteps() {
		return sum(runByHour, 23);
	}

	/** Last night's sleep; it ended today at the end of the sleep window (07:00 unless 4 was written). */
	public synchronized void setSleep(int deepMinutes, int lightMinutes) {
		this.deepMinutes = deepMinutes;
		this.lightMinutes = lightMinutes;
	}

	/** The night before last night (it ended yesterday at the same time); its record goes first on 13. */
	public synchronized void setNightBefore(int deepMinutes, int lightMinutes) {
		nightBefore = new int[] { deepMinutes, lightMinutes };
	}

	public synchronized void setBattery(int level) {
		battery = level;
	}

	public synchronized void setCharging(boolean charging) {
		this.charging = charging;
	}

	/** Sends its status (battery, steps, current sleep) as a notification on 11. */
	public void sendStatus() {
		notifyPhone(characteristic(11), status());
	}

	/** Its button asks the phone to ring (true) or to stop (false): an "other" message (0x53) on 11. */
	public void findPhone(boolean ring) {
		notifyPhone(characteristic(11), new byte[] { 0x53, 0x01, 0x01, 0x01, (byte) (ring ? 1 : 0) });
	}

	/** Out of range: the link drops and the phone no longer sees it; back in range it advertises again. */
	public void setInRange(boolean inRange) {
		synchronized (this) {
			this.inRange = inRange;
		}
		if (inRange) {
			advertise();
		} else {
			dropLinks();
		}
	}

	public synchronized boolean isConnected() {
		return !links.isEmpty();
	}

	/** "AABBCCDDEEFF" of the phone it is bound to, "000000000000" when unbound. */
	public synchronized String getBoundMac() {
		return boundMac;
	}

	public synchronized void setBoundMac(String mac) {
		boundMac = mac.toUpperCase(Locale.US);
	}

	/** Hex of the last value the phone wrote to characteristic n, or null. */
	public synchronized String written(int n) {
		return written.containsKey(n) ? hex(written.get(n)) : null;
	}

	/** Every write in order, as "n:hex" (n = characteristic number, or "identify"; blocks are not listed). */
	public synchronized List<String> writeLog() {
		return new ArrayList<String>(writeLog);
	}

	/** Ringing after "01" on 5 (find / anti-lost), silent after "00". */
	public synchronized boolean isFinding() {
		byte[] value = written.get(5);
		return value != null && value.length > 0 && value[0] == 1;
	}

	public synchronized int getVersion() {
		return version;
	}

	public synchronized void setVersion(int version) {
		this.version = version;
	}

	/** Device Information text, e.g. "1.200_TTC-B04" for version 0x12. */
	public synchronized String getFirmwareRevision() {
		return String.format(Locale.US, "%d.%d00_%s", version >> 4, version & 0x0F, name);
	}

	public synchronized boolean isOadMode() {
		return oadMode;
	}

	/** Restarts into OAD mode (as after AF01 on 1): the link drops and it comes back offering only the OAD service. */
	public void enterOadMode() {
		synchronized (this) {
			oadMode = true;
		}
		dropLinks();
	}

	/** Blocks of the image being received so far. */
	public synchronized int getReceivedBlocks() {
		return nextBlock;
	}

	/**
	 * The last complete image it took. An image's header (bytes 4..11 of the file) gives its version:
	 * bit 0 image type (A = 0, B = 1; only the other type than the running one is taken), bits 1..8
	 * the new version byte; then the length in 4-byte words and a 4-byte uid.
	 */
	public synchronized byte[] getLastImage() {
		return lastImage;
	}

	/** Its clock (the host's until the phone writes the time to 2). */
	public synchronized Calendar now() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		return calendar;
	}

	// ---------------------------------------------------------------- radio, called by the shadows

	synchronized boolean isConnectedTo(String mac) {
		return address.equalsIgnoreCase(mac) && !links.isEmpty();
	}

	void scanStarted(BluetoothAdapter.LeScanCallback callback) {
		synchronized (this) {
			scanners.add(callback);
		}
		advertise();
	}

	synchronized void scanStopped(BluetoothAdapter.LeScanCallback callback) {
		scanners.remove(callback);
	}

	// one advertisement to every running scan, while it is in range and not connected
	private void advertise() {
		final List<BluetoothAdapter.LeScanCallback> to;
		synchronized (this) {
			to = new ArrayList<BluetoothAdapter.LeScanCallback>(scanners);
		}
		for (final BluetoothAdapter.LeScanCallback callback : to) {
			post(new Runnable() {
				@Override
				public void run() {
					byte[] record;
					synchronized (Bracelet.this) {
						if (!inRange || !links.isEmpty() || !scanners.contains(callback)) {
							return;
						}
						record = scanRecord();
					}
					android.bluetooth.BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
							.getRemoteDevice(address);
					((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
					callback.onLeScan(device, -58, record);
				}
			});
		}
	}

	// flags, complete name, then the 0x13 0xFF manufacturer block the app reads
	private byte[] scanRecord() {
		byte[] record = new byte[62];
		byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (nameBytes.length + 1);
		record[4] = 0x09;
		System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
		int m = 5 + nameBytes.length;
		record[m] = 0x13;
		record[m + 1] = (byte) 0xFF;
		record[m + 3] = (byte) version; // payload byte 1
		System.arraycopy(bytes(boundMac), 0, record, m + 2 + 6, 6); // payload bytes 6..11
		return record;
	}

	void connect(final ShadowBraceletGatt gatt) {
		if (!address.equalsIgnoreCase(gatt.address())) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (Bracelet.this) {
					if (!inRange || gatt.closed || Bracelet.this != sInstance) {
						return;
					}
					if (!links.contains(gatt)) {
						links.add(gatt);
					}
				}
				gatt.getGattCallback().onConnectionStateChange(gatt.gatt(), BluetoothGatt.GATT_SUCCESS,
						BluetoothProfile.STATE_CONNECTED);
			}
		});
	}

	void disconnect(final ShadowBraceletGatt gatt) {
		if (unlink(gatt)) {
			post(new Runnable() {
				@Override
				public void run() {
					if (!gatt.closed) {
						gatt.getGattCallback().onConnectionStateChange(gatt.gatt(),
								BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
					}
				}
			});
		}
	}

	void close(ShadowBraceletGatt gatt) {
		unlink(gatt);
	}

	private boolean unlink(ShadowBraceletGatt gatt) {
		boolean was;
		synchronized (this) {
			was = links.remove(gatt);
			gatt.notifying.clear();
			gatt.busy = false;
			if (was && links.isEmpty()) {
				loginMac = null;
			}
		}
		if (was) {
			advertise();
		}
		return was;
	}

	// the bracelet ends every link (restart, out of range); the phone hears "disconnected"
	private void dropLinks() {
		List<ShadowBraceletGatt> dropped;
		synchronized (this) {
			dropped = new ArrayList<ShadowBraceletGatt>(links);
		}
		for (final ShadowBraceletGatt gatt : dropped) {
			unlink(gatt);
			post(new Runnable() {
				@Override
				public void run() {
					if (!gatt.closed) {
						gatt.getGattCallback().onConnectionStateChange(gatt.gatt(), 19,
								BluetoothProfile.STATE_DISCONNECTED);
					}
				}
			});
		}
	}

	boolean discoverServices(final ShadowBraceletGatt gatt) {
		if (!linked(gatt)) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				List<BluetoothGattService> services;
				synchronized (Bracelet.this) {
					if (!links.contains(gatt)) {
						return;
					}
					services = services();
				}
				gatt.services = services;
				gatt.getGattCallback().onServicesDiscovered(gatt.gatt(), BluetoothGatt.GATT_SUCCESS);
			}
		});
		return true;
	}

	// a fresh copy of its GATT table for one connection
	private List<BluetoothGattService> services() {
		List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
		int read = BluetoothGattCharacteristic.PROPERTY_READ;
		int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
		int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
		if (!oadMode) {
			BluetoothGattService own = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			int[] numbers = { 1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13, 14 };
			int[] properties = { write | read, write | read, write, write, write, write | read, write | read,
					write | read, read | notify, write | notify, write | notify, write | notify };
			for (int i = 0; i < numbers.length; i++) {
				own.addCharacteristic(characteristic(characteristic(numbers[i]), properties[i]));
			}
			services.add(own);
		} else {
			BluetoothGattService oad = new BluetoothGattService(OAD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			int noResponse = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
			oad.addCharacteristic(characteristic(OAD_IDENTIFY, write | noResponse | notify));
			oad.addCharacteristic(characteristic(OAD_BLOCK, write | noResponse | notify));
			services.add(oad);
		}
		BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		info.addCharacteristic(characteristic(FIRMWARE_REVISION, read));
		services.add(info);
		return services;
	}

	private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			c.addDescriptor(new BluetoothGattDescriptor(CCCD,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		return c;
	}

	private synchronized boolean linked(ShadowBraceletGatt gatt) {
		return links.contains(gatt) && !gatt.busy;
	}

	boolean writeDescriptor(ShadowBraceletGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
		if (!linked(gatt)) {
			return false;
		}
		if (CCCD.equals(descriptor.getUuid())) {
			synchronized (this) {
				if (value != null && value.length > 0 && (value[0] & 0x03) != 0) {
					gatt.notifying.add(descriptor.getCharacteristic().getUuid());
				} else {
					gatt.notifying.remove(descriptor.getCharacteristic().getUuid());
				}
			}
		}
		// The descriptor write is acknowledged at once, on the calling thread, before
		// writeDescriptor returns. On Android, onDescriptorWrite comes later on a binder thread,
		// after the call has returned true.
		gatt.getGattCallback().onDescriptorWrite(gatt.gatt(), descriptor, BluetoothGatt.GATT_SUCCESS);
		return true;
	}

	boolean write(ShadowBraceletGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
		int properties = BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
		if (!linked(gatt) || (c.getProperties() & properties) == 0 || value == null) {
			return false;
		}
		value = value.clone();
		UUID uuid = c.getUuid();
		if (OAD_IDENTIFY.equals(uuid)) {
			identify(value);
		} else if (OAD_BLOCK.equals(uuid)) {
			block(value);
		} else {
			received(number(uuid), value);
		}
		// taken in before the acknowledgement, which lets the phone send its next request
		gatt.getGattCallback().onCharacteristicWrite(gatt.gatt(), c, BluetoothGatt.GATT_SUCCESS);
		return true;
	}

	private void received(int n, byte[] value) {
		boolean isRequest = value.length == 1 && value[0] == 1;
		synchronized (this) {
			written.put(n, value);
			writeLog.add(n + ":" + hex(value));
			if (n == 9) {
				boundMac = hex(value).toUpperCase(Locale.US);
			} else if (n == 10) {
				loginMac = hex(value).toUpperCase(Locale.US);
			} else if (n == 2 && value.length >= 7) {
				Calendar set = Calendar.getInstance();
				set.set((value[0] & 0xff) | (value[1] & 0xff) << 8, value[2] - 1, value[3], value[4], value[5], value[6]);
				clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
			} else if (n == 4 && value.length >= 4) {
				sleepEndHour = value[2];
				sleepEndMinute = value[3];
			}
		}
		if (n == 1 && value.length == 2 && (value[0] & 0xff) == 0xAF && value[1] == 0x01) {
			enterOadMode();
		} else if (n == 12 && isRequest) {
			notifyPhone(characteristic(12), dayRecord());
		} else if (n == 13 && isRequest) {
			byte[] before, last;
			synchronized (this) {
				before = nightBefore == null ? null : sleepRecord(nightBefore[0], nightBefore[1], -1);
				last = sleepRecord(deepMinutes, lightMinutes, 0);
			}
			if (before != null) {
				notifyPhone(characteristic(13), before);
			}
			notifyPhone(characteristic(13), last);
		} else if (n == 14 && isRequest) {
			for (int hour = 0; hour < 24; hour++) {
				notifyPhone(characteristic(14), hourRecord(hour));
			}
		}
	}

	boolean read(final ShadowBraceletGatt gatt, final BluetoothGattCharacteristic c) {
		if (!linked(gatt) || (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
			return false;
		}
		final byte[] value;
		synchronized (this) {
			gatt.busy = true;
			UUID uuid = c.getUuid();
			if (FIRMWARE_REVISION.equals(uuid)) {
				value = getFirmwareRevision().getBytes(StandardCharsets.US_ASCII);
			} else if (OAD_IDENTIFY.equals(uuid)) {
				value = imageHeader();
			} else if (number(uuid) == 9) {
				value = bytes(boundMac);
			} else if (number(uuid) == 10) {
				value = bytes(boundMac.equalsIgnoreCase(loginMac) ? loginMac : "000000000000");
			} else if (number(uuid) == 11) {
				value = status();
			} else {
				byte[] last = written.get(number(uuid));
				value = last == null ? new byte[0] : last;
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (Bracelet.this) {
					if (!gatt.busy || !links.contains(gatt)) {
						return;
					}
					gatt.busy = false;
				}
				c.setValue(value);
				gatt.getGattCallback().onCharacteristicRead(gatt.gatt(), c, value, BluetoothGatt.GATT_SUCCESS);
			}
		});
		return true;
	}

	// a notification to every connection that turned it on
	private void notifyPhone(final UUID uuid, final byte[] value) {
		post(new Runnable() {
			@Override
			public void run() {
				List<ShadowBraceletGatt> to = new ArrayList<ShadowBraceletGatt>();
				synchronized (Bracelet.this) {
					for (ShadowBraceletGatt gatt : links) {
						if (gatt.notifying.contains(uuid) && gatt.characteristic(uuid) != null) {
							to.add(gatt);
						}
					}
				}
				for (ShadowBraceletGatt gatt : to) {
					BluetoothGattCharacteristic c = gatt.characteristic(uuid);
					c.setValue(value);
					gatt.getGattCallback().onCharacteristicChanged(gatt.gatt(), c, value.clone());
				}
			}
		});
	}

	// ---------------------------------------------------------------- OAD

	private void identify(byte[] value) {
		synchronized (this) {
			writeLog.add("identify:" + hex(value));
			if (value.length >= 8 && (value[0] & 1) != imageType) {
				// header of a new image of the other type: take it
				imageHeaderVer = (value[0] & 0xff) | (value[1] & 0xff) << 8;
				imageHeaderLen = (value[2] & 0xff) | (value[3] & 0xff) << 8;
				newUid = Arrays.copyOfRange(value, 4, 8);
				image = new byte[imageHeaderLen / 4 * 16];
				nextBlock = 0;
				return;
			}
		}
		// a request, or an image it cannot take: it answers with the header of its running image
		notifyPhone(OAD_IDENTIFY, imageHeader());
	}

	private void block(byte[] value) {
		synchronized (this) {
			int index = value.length >= 18 ? (value[0] & 0xff) | (value[1] & 0xff) << 8 : -1;
			if (image == null || index != nextBlock) {
				return;
			}
			System.arraycopy(value, 2, image, index * 16, 16);
			nextBlock++;
			if (nextBlock * 16 < image.length) {
				return;
			}
			// all blocks in: it restarts with the new firmware
			lastImage = image;
			image = null;
			imageType = imageHeaderVer & 1;
			version = (imageHeaderVer >> 1) & 0xff;
			imageLength = imageHeaderLen;
			imageUid = newUid;
			oadMode = false;
		}
		dropLinks();
	}

	private synchronized byte[] imageHeader() {
		int ver = version << 1 | imageType;
		return new byte[] { (byte) ver, (byte) (ver >> 8), (byte) imageLength, (byte) (imageLength >> 8),
				imageUid[0], imageUid[1], imageUid[2], imageUid[3] };
	}

	// ---------------------------------------------------------------- records, as the app parses them

	// 20 bytes: battery in bits 7-5 of byte 0, charging in bit 0 of bytes 0 and 3 (bit 1: full),
	// walk and run steps u16 at 8 and 10, current sleep at 13..16 (deep m, deep h, light m, light h)
	private synchronized byte[] status() {
		byte[] v = new byte[20];
		v[0] = (byte) ((battery & 7) << 5 | (charging && battery >= 4 ? 2 : 0) | (charging ? 1 : 0));
		v[3] = (byte) (charging ? 1 : 0);
		putLe(v, 8, Math.min(getWalkSteps(), 0xffff), 2);
		putLe(v, 10, Math.min(getRunSteps(), 0xffff), 2);
		v[13] = (byte) (deepMinutes % 60);
		v[14] = (byte) (deepMinutes / 60);
		v[15] = (byte) (lightMinutes % 60);
		v[16] = (byte) (lightMinutes / 60);
		return v;
	}

	// 12 bytes on 12: [run u32][walk u32][year u16][month][day], today's totals
	private synchronized byte[] dayRecord() {
		byte[] v = new byte[12];
		putLe(v, 0, getRunSteps(), 4);
		putLe(v, 4, getWalkSteps(), 4);
		putDate(v, 8);
		return v;
	}

	// 12 bytes on 13: [light h][light m][deep h][deep m][year u16][month][day][0][0][end h][end m]
	// for the night that ended today (day 0) or days before (day -1: yesterday)
	private synchronized byte[] sleepRecord(int deepMinutes, int lightMinutes, int day) {
		byte[] v = new byte[12];
		v[0] = (byte) (lightMinutes / 60);
		v[1] = (byte) (lightMinutes % 60);
		v[2] = (byte) (deepMinutes / 60);
		v[3] = (byte) (deepMinutes % 60);
		Calendar date = now();
		date.add(Calendar.DAY_OF_MONTH, day);
		putDate(v, 4, date);
		v[10] = (byte) sleepEndHour;
		v[11] = (byte) sleepEndMinute;
		return v;
	}

	// 13 bytes on 14: [walk u32][run u32][0 0 0][day][hour 1..24]: the day's running totals when that hour ends
	private synchronized byte[] hourRecord(int hour) {
		byte[] v = new byte[13];
		putLe(v, 0, sum(walkByHour, hour), 4);
		putLe(v, 4, sum(runByHour, hour), 4);
		v[11] = (byte) now().get(Calendar.DAY_OF_MONTH);
		v[12] = (byte) (hour + 1);
		return v;
	}

	private void putDate(byte[] v, int at) {
		putDate(v, at, now());
	}

	private void putDate(byte[] v, int at, Calendar today) {
		putLe(v, at, today.get(Calendar.YEAR), 2);
		v[at + 2] = (byte) (today.get(Calendar.MONTH) + 1);
		v[at + 3] = (byte) today.get(Calendar.DAY_OF_MONTH);
	}

	// ---------------------------------------------------------------- helpers

	private static void post(Runnable runnable) {
		// Every GATT callback the bracelet sends runs on the main looper. On Android,
		// BluetoothGattCallback methods arrive on a binder thread unless connectGatt was given a
		// Handler.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static int number(UUID uuid) {
		int shortUuid = (int) (uuid.getMostSignificantBits() >>> 32);
		if (!uuid.equals(base(shortUuid)) || shortUuid < 0x2001 || shortUuid > 0x2014) {
			return -1;
		}
		return Integer.parseInt(Integer.toHexString(shortUuid - 0x2000));
	}

	// hours 0..last
	private static int sum(int[] values, int last) {
		int total = 0;
		for (int hour = 0; hour <= last; hour++) {
			total += values[hour];
		}
		return total;
	}

	private static void putLe(byte[] v, int at, int value, int size) {
		for (int i = 0; i < size; i++) {
			v[at + i] = (byte) (value >> (8 * i));
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static byte[] bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
