/*
 * Holds shared constants and null-tolerant helpers for the BLE layer: connection state codes, a
 * device name string, the standard client characteristic configuration descriptor UUID, and the
 * device's characteristic UUIDs as strings. The helpers pull the MAC address, UUID string or value
 * bytes out of GATT objects. They return null when the object or the requested part is missing. A
 * further helper maps GATT status codes to names for logging.
 */
package com.zenrenor.bluetooth.le;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/*
 * Bluetooth Configure Class
 */
public class BluetoothConfig {

    // Bluetooth Gatt StateChange
    public static final int GATT_STATE_DISCONNECTED = 0x0000;
    /**
     * Values 0 to 3 match the platform BluetoothProfile STATE_* numbers, so a GATT newState can be
     * compared against them directly; 4 has no platform counterpart.
     */
    public static final int GATT_STATE_CONNECTING = 0x0001;
    public static final int GATT_STATE_CONNECTED = 0x0002;
    public static final int GATT_STATE_DISCONNECTING = 0x0003;
    public static final int GATT_STATE_CONNECTFAIL = 0x0004;

    // Gatt Scan
    public static final String MC200M_DEVICE_NAME = "mobiCARE-MC200M"; // MC200M Device Name

    // Gatt Characteristic
    // Client Characteristic Configuration
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Stored as lowercase strings because UUID.toString produces lowercase hex, so they can be
     * compared directly with the output of getCharacteristicUUID.
     */
    public static final String MC200M_CHARACTERISTIC_WRITE_UUID = "9d39ab7e-7db4-4487-b995-e7043f3d53a3";
    public static final String MC200M_CHARACTERISTIC_NOTI_UUID = "9d39ac7e-7db4-4487-b995-e7043f3d53a3";
    public static final String MC200M_CHARACTERISTIC_REPORT_NOTI_UUID = "9d39ad7e-7db4-4487-b995-e7043f3d53a3";

    /*
     * MC200M MacAddress by String from BluetoothGatt object
     */
    public static final String getGattMacAddress(final BluetoothGatt gatt) {
        // Returns null either when gatt itself is null or when it has no device attached.
        if( null == gatt ) {
            return null;
        }
        String strMacAddr = null;
        if( null != gatt.getDevice() ) {
            strMacAddr = gatt.getDevice().getAddress();
        }
        return strMacAddr;
    }
    /*
     * Characteristic UUID by String from BluetoothGattCharacteristic object
     */
    public static final String getCharacteristicUUID(final BluetoothGattCharacteristic characteristic) {
        // Null characteristic or null UUID both give null, so callers comparing the result against
        // a UUID string must handle null.
        if( null == characteristic ) {
            return null;
        }
        String strUUID = null;
        if( null != characteristic.getUuid() ) {
            strUUID = characteristic.getUuid().toString();
        }
        return strUUID;
    }
    /*
     * Characteristic data by byte[] from BluetoothGattCharacteristic object
     */
    public static final byte[] getCharacteristicData(final BluetoothGattCharacteristic characteristic) {
        // Returns null for a null characteristic or one whose value has not been set.
        if( null == characteristic ) {
            return null;
        }
        byte[] btData = null;
        if( null != characteristic.getValue() ) {
            btData = characteristic.getValue();
        }
        return btData;
    }
    /**
     * Gatt Result Status ( for only logging )
     */
    public static final String getGattResultStatusString(int status) {
        // Only the ten listed platform codes get a name; any other status returns null, so log
        // messages built from this may show "null".
        String strResult = null;
        switch(status) {
            case BluetoothGatt.GATT_SUCCESS:
                strResult = "SUCCESS";
                break;
            case BluetoothGatt.GATT_FAILURE:
                strResult = "FAILURE";
                break;
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                strResult = "CONNECTION_CONGESTED";
                break;
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                strResult = "READ_NOT_PERMITTED";
                break;
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                strResult = "WRITE_NOT_PERMITTED";
                break;
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                strResult = "REQUEST_NOT_SUPPORTED";
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                strResult = "INSUFFICIENT_ENCRYPTION";
                break;
            case BluetoothGatt.GATT_INVALID_OFFSET:
                strResult = "INVALID_OFFSET";
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                strResult = "INSUFFICIENT_AUTHENTICATION";
                break;
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                strResult = "INVALID_ATTRIBUTE_LENGTH";
                break;
            default:
                break;
        }
        return strResult;
    }
}
