/*
 * Drives MobiCAREMC200MControl through a PatchSession with the PatchStandIn patch in range. The
 * tests cover scanning and its failure and stop, connecting, device and recording info, recording
 * result codes, power off, and refusal after deInit. Each test gets a fresh session. Results are
 * read from the lists the session's listener methods fill, after await or idle has run the main
 * looper long enough for callbacks to land.
 */
package com.zenrenor.control;

import static com.zenrenor.control.PatchSession.await;
import static com.zenrenor.control.PatchSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.os.SystemClock;

import com.zenrenor.bluetooth.le.BLEControlListener;
import com.zenrenor.bluetooth.le.BluetoothConfig;
import com.zenrenor.bluetooth.le.MC200MStatusListener;
import com.zenrenor.bluetooth.le.MobiCAREBluetoothLeScanner;
import com.zenrenor.bluetooth.le.object.DeviceInfo;
import com.zenrenor.bluetooth.le.object.RecordingInfo;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.ErrorCodeList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MobiCAREMC200MControlTest {
    private final PatchSession s = new PatchSession();

    private void scanFinds(int scanType, String filter, boolean found) {
        // Clearing first keeps results from an earlier scan in the same test from counting.
        s.scanned.clear();
        assertTrue(s.control.startLeScan(scanType, filter));
        // The patch must turn up within 100 ms of looper time for found to be true.
        idle(100);
        assertEquals(found, s.scanned.stream().anyMatch(d -> d.getAddress().equals(s.patch.getAddress())));
    }

    @Test
    public void scanFindsPatchBySerialMacAndNameButNotByAnotherSerial() {
        scanFinds(BLEControlListener.LE_SCAN_TYPE_SERIAL_NUMBER, PatchSession.SERIAL, true);
        scanFinds(BLEControlListener.LE_SCAN_TYPE_MAC_ADDR, s.patch.getAddress(), true);
        scanFinds(BLEControlListener.LE_SCAN_TYPE_DEVICE_NAME, BluetoothConfig.MC200M_DEVICE_NAME, true);
        // 654321 is not the patch's serial, so nothing may match.
        scanFinds(BLEControlListener.LE_SCAN_TYPE_SERIAL_NUMBER, "654321", false);
    }

    @Test
    public void scanIsRefusedForAMalformedAddress() {
        // A lower-case MAC filter makes startLeScan return false at once.
        assertFalse(s.control.startLeScan(BLEControlListener.LE_SCAN_TYPE_MAC_ADDR, s.patch.getAddress().toLowerCase()));
    }

    @Test
    public void platformScanFailureReachesOnScanFail() {
        assertTrue(s.control.startLeScan(BLEControlListener.LE_SCAN_TYPE_ALL, null));
        // Robolectric's shadow exposes the scan callbacks the control registered. Calling
        // onScanFailed on each one imitates a platform failure.
        for (ScanCallback cb : shadowOf(s.adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanFailed(MobiCAREBluetoothLeScanner.SCAN_FAILED_INTERNAL_ERROR);
        }
        // The code must arrive at onScanFail exactly once.
        assertEquals(Arrays.asList(MobiCAREBluetoothLeScanner.SCAN_FAILED_INTERNAL_ERROR), s.scanFails);
    }

    @Test
    public void stopLeScanAndDeInitEndTheScan() {
        assertTrue(s.control.startLeScan(BLEControlListener.LE_SCAN_TYPE_ALL, null));
        // A started scan shows up as an active scan on the shadow scanner.
        assertFalse(shadowOf(s.adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        s.control.stopLeScan();
        assertTrue(shadowOf(s.adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertTrue(s.control.startLeScan(BLEControlListener.LE_SCAN_TYPE_ALL, null));
        // deInit ends a running scan just as stopLeScan does.
        s.control.deInit();
        assertTrue(shadowOf(s.adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void connectReportsConnectedAndDisconnectDisconnected() {
        s.connect();
        // The disconnect call returns true right away. The STATE_DISCONNECTED callback comes
        // later, hence the await.
        assertTrue(s.control.mobiCAREMC200MDisconnected());
        await(() -> s.connectionStates.contains(BluetoothProfile.STATE_DISCONNECTED));
    }

    @Test
    public void getDeviceInfoReportsThePatchsIdentityAndStorage() {
        s.patch.setSwVersion("2.1.7");
        // 3_000_000_000 is above Integer.MAX_VALUE, so the capacity must be carried as a long all
        // the way to DeviceInfo.
        s.patch.setCapacity(3_000_000_000L);
        s.patch.setFreeSpace(1_234_567L);
        s.connect();
        assertTrue(s.control.requestGetDeviceInfo());
        await(() -> !s.deviceInfos.isEmpty());
        DeviceInfo info = s.deviceInfos.get(0);
        assertEquals(s.patch.getAddress(), info.getMacAddress());
        // The patch reports its serial with an A in front of the number it was built with.
        assertEquals("A" + PatchSession.SERIAL, info.getSerialNumber());
        assertEquals("2.1.7", info.getSwVersion());
        assertEquals(3_000_000_000L, info.getCapacity());
        assertEquals(1_234_567L, info.getFreeSpace());
    }

    private static String startTimeNow() {
        // Turns the current time into millis and back into the start-date text format the
        // recording info uses.
        return TypeCoercion.getStartDateString(TypeCoercion.getMillisecondsTime(TypeCoercion.getCurrentDateTime()));
    }

    private void expectControlResult(int type, int error) {
        // Control results are kept as "type:error". Clearing after a match keeps a later
        // expectation from matching an old entry.
        String expected = type + ":" + error;
        await(() -> s.controlErrors.contains(expected));
        s.controlErrors.clear();
    }

    @Test
    public void recordingStartsReportsItsInfoAndStops() {
        s.connect();
        s.control.requestGetRecordingInfo();
        await(() -> !s.recordingInfos.isEmpty());
        // Before any recording, the info callback receives null.
        assertNull("never recorded", s.recordingInfos.get(0));

        long startedBy = SystemClock.uptimeMillis();
        // before and after bracket the start call, so the test passes even if the clock turns over
        // a second in between.
        String before = startTimeNow();
        assertTrue(s.control.startRecording("M-0042", 2, 0));
        String after = startTimeNow();
        expectControlResult(MC200MStatusListener.TYPE_REQ_START_RECORDING, ErrorCodeList.OK);
        idle(5000);
        s.recordingInfos.clear();
        s.control.requestGetRecordingInfo();
        await(() -> !s.recordingInfos.isEmpty());
        RecordingInfo info = s.recordingInfos.get(0);
        assertEquals("M-0042", info.getMeasurementCode());
        assertTrue(info.getStartDateTime(), info.getStartDateTime().equals(before) || info.getStartDateTime().equals(after));
        // Duration is given in hours: 2 becomes 7200 seconds.
        assertEquals(2 * 3600, info.getRecordingDuration());
        // idle advances Robolectric's SystemClock, so after idle(5000) at least 5 s are recorded,
        // and never more than the simulated uptime since startedBy.
        assertTrue(info.getRecordingTime() >= 5);
        assertTrue(info.getRecordingTime() <= (SystemClock.uptimeMillis() - startedBy) / 1000);

        s.control.startRecording("M-0043", 1, 0);
        // A second start while recording fails with RECORDING_IN_PROGRESS. Then stop succeeds, a
        // repeated stop gives NO_RECORDING, and an empty code gives INVALID_MEASUREMENT_CODE.
        expectControlResult(MC200MStatusListener.TYPE_REQ_START_RECORDING, ErrorCodeList.RECORDING_IN_PROGRESS);
        s.control.stopRecording();
        expectControlResult(MC200MStatusListener.TYPE_REQ_STOP_RECORDING, ErrorCodeList.OK);
        s.control.stopRecording();
        expectControlResult(MC200MStatusListener.TYPE_REQ_STOP_RECORDING, ErrorCodeList.NO_RECORDING);
        s.control.startRecording("", 1, 0);
        expectControlResult(MC200MStatusListener.TYPE_REQ_START_RECORDING, ErrorCodeList.INVALID_MEASUREMENT_CODE);
    }

    @Test
    public void powerOffDropsTheLink() {
        s.connect();
        // Power off is accepted, and the link then drops to STATE_DISCONNECTED.
        assertTrue(s.control.onMobiCAREPowerOFF());
        await(() -> s.connectionStates.contains(BluetoothProfile.STATE_DISCONNECTED));
    }

    @Test
    public void afterDeInitScanAndConnectAreRefused() {
        s.connect();
        s.control.deInit();
        // Half a second of looper time lets the deInit work finish before the refusals are
        // checked.
        idle(500);
        assertFalse(s.control.startLeScan(BLEControlListener.LE_SCAN_TYPE_SERIAL_NUMBER, PatchSession.SERIAL));
        // The device found during connect is reused, and connecting to it is refused too.
        assertFalse(s.control.mobiCAREMC200MConnected(1, s.scanned.get(0)));
    }
}
