package com.zenrenor.bluetooth.le;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * These callbacks follow BluetoothGattCallback, with the characteristic value passed separately as
 * rawByte. Status arguments are BluetoothGatt codes, which
 * BluetoothConfig.getGattResultStatusString() turns into log text.
 */
public interface IBluetoothLEListener {
    /**
     * Gatt Connection StateChange Callback
     */
    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    /**
     * Gatt Service Discovered Callback
     */
    void onServicesDiscovered(BluetoothGatt mGatt, int status);

    /**
     * Gatt Characteristic Read Callback
     */
    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] rawByte, int status);

    /**
     * Gatt Characteristic Write Callback
     */
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * Gatt Descriptor Write Callback
     */
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    /*
     * Gatt Characteristic Notify Callback
     */
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] rawByte);

    /**
     * Device Scan Status
     */
    void onBluetoothScanStatus(int status);

}
