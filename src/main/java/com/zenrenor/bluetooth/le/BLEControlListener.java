package com.zenrenor.bluetooth.le;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/*
 * Interface Listener ( Response Controller )
 */
public interface BLEControlListener {
    /**
     * Values for the scanType argument of onLeScanner.
     */
    int LE_SCAN_TYPE_SERIAL_NUMBER = 1;
    int LE_SCAN_TYPE_MAC_ADDR = 2;
    int LE_SCAN_TYPE_DEVICE_NAME = 3;
    int LE_SCAN_TYPE_ALL = 4;
    /**
     * LE Device SCAN Result Callback Listener
     */
    void onLeScanner(final BluetoothDevice device, int scanType, byte[] advData);

    /**
     * LE Device SCAN Result Fail Callback Listener
     */
    void onScanFail(int errCode);

    /**
     * LE Connection StateChange Callback
     */
    void onConnectionStateChange(BluetoothGatt gatt, int newState);

    /**
     * LE Bluetooth Power Status Callback
     */
    void onBluetoothPowerStatus(int status);
}
