/*
 * Checks that the Bluetooth enable helper passes adapter state broadcasts to the session's
 * onBluetoothPowerStatus only between init and deInit.
 */
package com.zenrenor.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.zenrenor.control.PatchSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BluetoothRequestEnableTest {
    private final PatchSession s = new PatchSession();

    private void broadcastState(int state) {
        // Robolectric delivers the broadcast on the main looper, so the looper must be idled
        // before powerStatus can be read.
        s.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stateChangesReachOnBluetoothPowerStatusOncePerChange() {
        BluetoothRequestEnable enable = new BluetoothRequestEnable(s.app, s);
        enable.init();
        // The session built the adapter already enabled, so STATE_ON is no change and is left out
        // of the expected list.
        broadcastState(BluetoothAdapter.STATE_ON);
        broadcastState(BluetoothAdapter.STATE_TURNING_OFF);
        broadcastState(BluetoothAdapter.STATE_TURNING_OFF);
        broadcastState(BluetoothAdapter.STATE_OFF);
        // The repeated STATE_TURNING_OFF shows up once, so each state is reported only when it
        // differs from the one before.
        assertEquals(Arrays.asList(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF), s.powerStatus);
        enable.deInit();
        // After deInit, broadcasts no longer reach the session, and the list stays at 2.
        broadcastState(BluetoothAdapter.STATE_ON);
        assertEquals(2, s.powerStatus.size());
    }
}
