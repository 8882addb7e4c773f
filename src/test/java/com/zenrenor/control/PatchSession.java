/*
 * Builds a Robolectric host with Bluetooth enabled and a PatchStandIn patch in range. It then
 * creates the control with this object as all three listeners and keeps each callback in a list
 * for tests to read. connect, await, idle and drain step the main looper in small slices and sleep
 * briefly, so the control's background threads also get real time to deliver callbacks.
 */
package com.zenrenor.control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenrenor.bluetooth.le.BLEControlListener;
import com.zenrenor.bluetooth.le.MC200MDataReceiveListener;
import com.zenrenor.bluetooth.le.MC200MStatusListener;
import com.zenrenor.bluetooth.le.object.DeviceInfo;
import com.zenrenor.bluetooth.le.object.ECGStreamData;
import com.zenrenor.bluetooth.le.object.RecordingInfo;
import com.zenrenor.stubs.PatchStandIn;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the host's part (adapter on, the patch stand-in in range) and an app's listeners,
 * which keep every callback they get.
 */
public class PatchSession implements BLEControlListener, MC200MStatusListener, MC200MDataReceiveListener {
    /**
     * The patch is built with this serial, and connect scans for it.
     */
    public static final String SERIAL = "123456";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter;
    public final PatchStandIn patch = new PatchStandIn(app, SERIAL);
    public final MobiCAREMC200MControl control;

    /**
     * Callbacks can be added off the test thread while a test iterates these lists. Copy-on-write
     * lists allow that without ConcurrentModificationException.
     */
    public final List<BluetoothDevice> scanned = new CopyOnWriteArrayList<>();
    public final List<Integer> scanFails = new CopyOnWriteArrayList<>();
    public final List<Integer> connectionStates = new CopyOnWriteArrayList<>();
    public final List<Integer> powerStatus = new CopyOnWriteArrayList<>();
    /**
     * controlErrors holds "type:error" and batteries holds the two battery arguments as
     * "first:second".
     */
    public final List<String> controlErrors = new CopyOnWriteArrayList<>();
    public final List<String> batteries = new CopyOnWriteArrayList<>();
    public final List<Integer> leads = new CopyOnWriteArrayList<>();
    public final List<Integer> heartRates = new CopyOnWriteArrayList<>();
    public final List<ECGStreamData> ecg = new CopyOnWriteArrayList<>();
    public final List<DeviceInfo> deviceInfos = new CopyOnWriteArrayList<>();
    public final List<RecordingInfo> recordingInfos = new CopyOnWriteArrayList<>();

    public PatchSession() {
        // The Bluetooth feature must be declared before the adapter is fetched.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The patch is put in range before the control is built, so any scan finds it.
        patch.putInRange();
        // This session serves as the control's Bluetooth, status and data listener all at once.
        control = new MobiCAREMC200MControl(app, this, this, this);
    }

    /** Scans by serial number and connects to the first result, as an app does. */
    public PatchSession connect() {
        // The filter must be accepted, and then the first scan result is the device connect uses.
        assertTrue(control.startLeScan(LE_SCAN_TYPE_SERIAL_NUMBER, SERIAL));
        await(() -> !scanned.isEmpty());
        // The connect call must return true. The connection counts only once STATE_CONNECTED has
        // come back.
        assertTrue(control.mobiCAREMC200MConnected(1, scanned.get(0)));
        await(() -> connectionStates.contains(BluetoothProfile.STATE_CONNECTED));
        return this;
    }

    /** Runs the main looper in 10 ms steps, giving the parser's threads time, until done. */
    public static void await(BooleanSupplier done) {
        // The deadline is 10 seconds of wall-clock time, and after that the assertion fails with
        // "timed out".
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle(10);
        }
    }

    /** After the patch has stopped sending: lets the parser's threads hand on what they still hold. */
    public static void drain() {
        // 500 ms of looper time, 300 ms of real sleep so threads can hand on their data, then a
        // final 10 ms step to deliver what they posted.
        idle(500);
        try { Thread.sleep(300); } catch (InterruptedException e) { throw new RuntimeException(e); }
        idle(10);
    }

    public static void idle(long millis) {
        // Each 10 ms of looper time comes with a 2 ms real sleep, so idle(100) runs 10 steps in
        // about 20 ms of wall time.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try { Thread.sleep(2); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Every scan result is added, so one device may appear more than once.
     */
    @Override public void onLeScanner(BluetoothDevice device, int scanType, byte[] advData) { scanned.add(device); }
    @Override public void onScanFail(int errCode) { scanFails.add(errCode); }
    @Override public void onConnectionStateChange(BluetoothGatt gatt, int newState) { connectionStates.add(newState); }
    @Override public void onBluetoothPowerStatus(int status) { powerStatus.add(status); }
    @Override public void onDeviceControlError(int type, int error) { controlErrors.add(type + ":" + error); }
    @Override public void onBatteryStatus(int batteryPer, int chargingStatus) { batteries.add(batteryPer + ":" + chargingStatus); }
    @Override public void onLeadStatus(int leadStatus) { leads.add(leadStatus); }
    @Override public void onHRChanged(int heartRate) { heartRates.add(heartRate); }
    @Override public void onECGDataReceive(ECGStreamData ecgStreamData) { ecg.add(ecgStreamData); }
    @Override public void onDeviceInfo(DeviceInfo deviceInfo) { deviceInfos.add(deviceInfo); }
    @Override public void onRecordingInfo(RecordingInfo recordingInfo) { recordingInfos.add(recordingInfo); }
}
