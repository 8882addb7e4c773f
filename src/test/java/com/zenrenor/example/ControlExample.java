/*
 * Walks through an app's full use of MobiCAREMC200MControl against a PatchStandIn patch and prints
 * every callback it gets. The steps are scan by serial, connect, device info, streaming with the
 * lead on, recording start and info, recording stop, streaming stop, power off and deInit. Apart
 * from the scan, each step is followed by a fixed run() pause rather than a wait for its result,
 * so what gets printed depends on callbacks landing within those windows.
 */
package com.zenrenor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenrenor.bluetooth.le.BLEControlListener;
import com.zenrenor.bluetooth.le.MC200MDataReceiveListener;
import com.zenrenor.bluetooth.le.MC200MStatusListener;
import com.zenrenor.bluetooth.le.object.DeviceInfo;
import com.zenrenor.bluetooth.le.object.ECGStreamData;
import com.zenrenor.bluetooth.le.object.RecordingInfo;
import com.zenrenor.control.MobiCAREMC200MControl;
import com.zenrenor.stubs.PatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's example: an app's use of MobiCAREMC200MControl, from scan to power off, against
 * the patch stand-in. Robolectric is the host; run it with mvn -B -q test -Dtest=ControlExample.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlExample {
    private static final String SERIAL = "123456";
    /**
     * found is filled by the scan listener, and ecgSamples is summed by the data listener.
     */
    private final List<BluetoothDevice> found = new ArrayList<>();
    private int ecgSamples = 0;

    /** Runs the main looper, as Android does for an app, while the library's parser threads work. */
    private static void run(long millis) throws InterruptedException {
        // Each 10 ms of looper time comes with a 2 ms real sleep, so the parser threads can run.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    @Test
    public void main() throws Exception {
        // host: Bluetooth on, the patch in range
        Application app = RuntimeEnvironment.getApplication();
        // The Bluetooth feature must be set before the adapter is fetched and enabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        PatchStandIn patch = new PatchStandIn(app, SERIAL);
        // The heart rate and battery are set before the patch is put in range.
        patch.setHeartRate(72);
        patch.setBatteryMv(2720);
        patch.putInRange();

        // the app
        MobiCAREMC200MControl control = new MobiCAREMC200MControl(app, bleListener, statusListener, dataListener);
        // Debug log writing is turned on before streaming, so ECG and log files are written.
        control.setDebugLogWrite(true);
        control.startLeScan(BLEControlListener.LE_SCAN_TYPE_SERIAL_NUMBER, SERIAL);
        while (found.isEmpty()) run(10);
        control.mobiCAREMC200MConnected(1, found.get(0));
        // One second of looper time is allowed for the connection to come up before requests are
        // sent.
        run(1000);
        control.requestGetDeviceInfo();
        run(500);
        control.startStreaming();
        // The lead goes on after streaming starts, so a lead-on report follows.
        patch.setLeadOn(true);
        run(6000);
        System.out.println("ECG samples received: " + ecgSamples);
        // The recording is given 24 hours, so it is still running when the info request comes 3
        // seconds later.
        control.startRecording("EXAMPLE-001", 24, 0);
        run(3000);
        control.requestGetRecordingInfo();
        run(500);
        control.stopRecording();
        run(500);
        control.stopStreaming();
        run(500);
        // Power off comes before deInit, so the link drop is reported while the listeners are
        // still wired up.
        control.onMobiCAREPowerOFF();
        run(500);
        control.deInit();
    }

    private final BLEControlListener bleListener = new BLEControlListener() {
        @Override public void onLeScanner(BluetoothDevice device, int scanType, byte[] advData) {
            System.out.println("scan: " + device.getAddress() + " rssi " + scanType);
            // Each result is kept, and main connects to the first one.
            found.add(device);
        }
        @Override public void onScanFail(int errCode) { System.out.println("scan failed: " + errCode); }
        @Override public void onConnectionStateChange(BluetoothGatt gatt, int newState) { System.out.println("connection state: " + newState); }
        @Override public void onBluetoothPowerStatus(int status) { System.out.println("bluetooth power: " + status); }
    };

    private final MC200MStatusListener statusListener = new MC200MStatusListener() {
        @Override public void onDeviceControlError(int type, int error) { System.out.println("control result: request " + type + ", error " + error); }
        // The two battery values are printed as stage and millivolts.
        @Override public void onBatteryStatus(int stage, int mv) { System.out.println("battery: stage " + stage + ", " + mv + " mV"); }
        @Override public void onLeadStatus(int leadStatus) { System.out.println("lead: " + (leadStatus == LEAD_ON ? "on" : "off")); }
        @Override public void onHRChanged(int heartRate) { System.out.println("heart rate: " + heartRate); }
    };

    private final MC200MDataReceiveListener dataListener = new MC200MDataReceiveListener() {
        // Counts samples rather than frames: each frame adds the size of its millivolt list.
        @Override public void onECGDataReceive(ECGStreamData data) { ecgSamples += data.getEcgStreamDatamVArrayList().size(); }
        @Override public void onDeviceInfo(DeviceInfo d) {
            System.out.println("device: " + d.getMacAddress() + " " + d.getSerialNumber() + " sw " + d.getSwVersion()
                    + " capacity " + d.getCapacity() + " free " + d.getFreeSpace());
        }
        @Override public void onRecordingInfo(RecordingInfo r) {
            // Null recording info is printed as "none".
            System.out.println(r == null ? "recording: none" : "recording: " + r.getMeasurementCode() + " from " + r.getStartDateTime()
                    + ", " + r.getRecordingDuration() + " s planned, " + r.getRecordingTime() + " s recorded");
        }
    };
}
