/*
 * Streams from the PatchStandIn patch through a connected control and checks what reaches the
 * listeners. The checks cover ECG frames in millivolts, the settled heart rate, lead changes,
 * battery stage, silence after stop, and the files written while debug logging is on.
 */
package com.zenrenor.control;

import static com.zenrenor.control.PatchSession.await;
import static com.zenrenor.control.PatchSession.drain;
import static com.zenrenor.control.PatchSession.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrenor.bluetooth.le.MC200MStatusListener;
import com.zenrenor.bluetooth.le.object.ECGStreamData;
import com.zenrenor.common.LibDataFileSave;
import com.zenrenor.control.operation.PacketOperationConfig;
import com.zenrenor.stubs.PatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
    private final PatchSession s = new PatchSession();

    private void startStreaming() {
        s.connect();
        assertTrue(s.control.startStreaming());
        // Streaming counts as started only when the start request's result comes back as error 0.
        await(() -> s.controlErrors.contains(MC200MStatusListener.TYPE_REQ_START_STREAMING + ":0"));
    }

    @Test
    public void ecgArrivesInMillivoltsWithRisingSequenceNumbers() {
        s.patch.setLeadOn(true);
        startStreaming();
        await(() -> s.ecg.size() >= 20);
        long previous = -1;
        for (ECGStreamData frame : s.ecg) {
            // Sequence numbers rise strictly from frame to frame, starting above -1.
            assertTrue(frame.getSequenceNumber() > previous);
            previous = frame.getSequenceNumber();
            List<BigDecimal> mv = frame.getEcgStreamDatamVArrayList();
            assertEquals(PatchStandIn.SAMPLES_PER_FRAME, mv.size());
            for (int i = 0; i < mv.size(); i++) {
                // Sample i of frame seq is patch sample seq * SAMPLES_PER_FRAME + i. It must match
                // what the patch sent to within 0.002 mV.
                double sent = s.patch.ecgMillivolts(frame.getSequenceNumber() * PatchStandIn.SAMPLES_PER_FRAME + i);
                assertEquals(sent, mv.get(i).doubleValue(), 0.002);
            }
        }
        // At least one sample above 1 mV shows that peaks came through unclipped.
        assertTrue(s.ecg.stream().anyMatch(f -> f.getEcgStreamDatamVArrayList().stream().anyMatch(v -> v.doubleValue() > 1)));
    }

    @Test
    public void heartRateSettlesOnThePatchsRate() {
        s.patch.setHeartRate(75);
        s.patch.setLeadOn(true);
        startStreaming();
        // Seven seconds of streaming give the calculator time to settle before the last reported
        // rate is taken.
        idle(7000);
        await(() -> !s.heartRates.isEmpty());
        int hr = s.heartRates.get(s.heartRates.size() - 1);
        // The last rate may differ from 75 by up to 3 bpm.
        assertTrue("hr " + hr, Math.abs(hr - 75) <= 3);
    }

    @Test
    public void leadOnThenOffIsReportedOnceEach() {
        startStreaming();
        s.patch.setLeadOn(true);
        await(() -> s.leads.size() == 1);
        // The pauses after each change leave room for a repeated report, and the final list would
        // catch it.
        idle(500);
        s.patch.setLeadOn(false);
        await(() -> s.leads.size() == 2);
        idle(500);
        assertEquals(Arrays.asList(MC200MStatusListener.LEAD_ON, MC200MStatusListener.LEAD_OFF), s.leads);
    }

    @Test
    public void batteryIsReportedWithItsStage() {
        s.patch.setBatteryMv(2650);
        startStreaming();
        await(() -> !s.batteries.isEmpty());
        // The battery string is the stage constant followed by the millivolts, here stage HALF for
        // 2650.
        assertEquals(PacketOperationConfig.MC200M_BATTERY_STATE_HALF + ":2650", s.batteries.get(0));
    }

    @Test
    public void afterStopStreamingNoMoreEcgArrives() {
        startStreaming();
        await(() -> !s.ecg.isEmpty());
        assertTrue(s.control.stopStreaming());
        // drain first lets data already in flight arrive. Only then is the count taken, and one
        // more second must add nothing.
        drain();
        int count = s.ecg.size();
        idle(1000);
        assertEquals(count, s.ecg.size());
    }

    private static File only(String folder, String prefix, String suffix) {
        // The folder is found under BASE_PATH, and exactly one file in it may match.
        File dir = new File(LibDataFileSave.BASE_PATH + folder);                  // Documents/ at class load
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(suffix));
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void debugLogWriteSavesTheRawEcgAndAHeartRateLog() throws Exception {
        assertTrue(s.control.setDebugLogWrite(true));
        s.patch.setLeadOn(true);
        startStreaming();
        idle(6000);
        await(() -> !s.heartRates.isEmpty());
        s.control.stopStreaming();
        drain();

        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (ECGStreamData frame : s.ecg) raw.write(frame.getECGStreamData());
        // The ECG file must hold exactly the raw bytes of every received frame, in order.
        assertArrayEquals(raw.toByteArray(), Files.readAllBytes(only("mobiCARE/ECG", "ecg_", ".ecg").toPath()));
        List<String> rows = Files.readAllLines(only("mobiCARE/Log", "log_", ".log").toPath());
        // the first heart rate may reach the listener before the first ECG frame has opened the files
        assertTrue(rows.size() >= s.heartRates.size() - 1);
        List<Integer> logged = s.heartRates.subList(s.heartRates.size() - rows.size(), s.heartRates.size());
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i).split(",");
            // Column 0 counts up from 0, and column 4 holds the logged heart rate.
            assertEquals(rows.get(i), String.valueOf(i), row[0]);
            assertEquals(rows.get(i), logged.get(i), Integer.valueOf(row[4]));
        }
    }
}
