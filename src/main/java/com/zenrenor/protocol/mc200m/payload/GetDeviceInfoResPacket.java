/*
 * Parses a device information response into a version, storage capacity and free space, a software
 * version, a formatted MAC address and a serial number derived from that address. make walks the
 * type, length and data entries, storing each entry's type with setType before handing its data to
 * setData, which picks the field by that type. Unlike the other response parsers here, make does
 * not log the result, and toString prints only the string fields that were set.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.LibUtils;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;
import com.zenrenor.protocol.mc200m.obj.PacketType;

public class GetDeviceInfoResPacket {
    /**
     * Holds the DataType code of the entry being parsed, starting from PacketType.Ping.
     */
    public int type                                                                 = PacketType.Ping;

    /**
     * The string fields stay null until a valid entry sets them, and toString tests each for null;
     * capacity and freeSize default to 0.
     */
    public String version                                                           = null;
    public long capacity                                                            = 0;
    public long freeSize                                                            = 0;
    public String swVersion                                                         = null;
    public String macAddr                                                           = null;
    public String serialNumber                                                      = null;

    public static final int DEVICE_SPACE_IS_ZERO                                    = 0;
    public static final double ONE_HOUR_BIOZ_SIZE                                   = 345.6;
    public static final double ONE_HOUR_ECG_SIZE                                    = 1843.2;
    public static final double ONE_HOUR_IMU_SIZE                                    = 36.0;
    public static final double EVENT_AND_LOG_FILE_SIZE                              = 1000.0;
    /**
     * FREE_SPACE_SIZE is declared as EVENT_AND_LOG_FILE_SIZE, so changing the latter changes both.
     */
    public static final double FREE_SPACE_SIZE                                      = EVENT_AND_LOG_FILE_SIZE;
    public static final int DEVICE_FREE_SPACE_SUCC                                  = 1;
    public static final int DEVICE_FREE_SPACE_FAIL                                  = 2;

    public void deInit() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDataLength(int length) {
    }

    public void setData(byte[] data) {
        if (data == null) {
            return;
        }

        switch(type) {
            case DataType.Version :
                // The version must be exactly four bytes and is kept as a hex string of those
                // bytes rather than as a number.
                if (data.length == DataType.DATA_TYPE_VERSION_SIZE) {
                    version = TypeCoercion.getHexString(data, 0, DataType.DATA_TYPE_VERSION_SIZE);
                }
                break;

            case DataType.Capacity :
                if (data.length == DataType.DATA_TYPE_CAPACITY_SIZE) {
                    // Capacity and free space are four bytes each, read with getBytesToLong and
                    // passed through swap32, and are stored in long fields.
                    capacity = TypeCoercion.swap32(TypeCoercion.getBytesToLong(data, 0, DataType.DATA_TYPE_CAPACITY_SIZE));
                }
                break;

            case DataType.FreeSpace :
                if (data.length == DataType.DATA_TYPE_FREE_SPACE_SIZE) {
                    freeSize = TypeCoercion.swap32(TypeCoercion.getBytesToLong(data, 0, DataType.DATA_TYPE_FREE_SPACE_SIZE));
                }
                break;

            case DataType.SWVer :
                // The software version has no length check, so an entry of any length, including
                // zero, is passed to getBytesToString.
                swVersion = TypeCoercion.getBytesToString(data, 0, data.length);
                break;

            case DataType.BDAddr :
                // The address needs exactly three bytes; any other length leaves macAddr and
                // serialNumber unchanged.
                if (data.length == DataType.DATA_TYPE_BDADDR_SIZE) {
                    macAddr = TypeCoercion.getHexString(data, 0, DataType.DATA_TYPE_BDADDR_SIZE);
                    // If the hex string is null or empty, macAddr keeps that raw value and no
                    // serial number is set.
                    if (macAddr != null && !macAddr.isEmpty()) {
                        macAddr = LibUtils.getMacAddressForDeviceInfo(macAddr);
                        // The serial number is computed from the already formatted address, not
                        // from the raw hex, and is prefixed with A.
                        serialNumber = "A" + LibUtils.getSerialNumber(macAddr);
                        LibDebug.w("GetDeviceInfoResPacket", "Mac Address [" + macAddr + "]");
                    }
                }
                break;
        }
    }

    public long getCapacity() {
        return capacity;
    }

    public long getFreeSize() {
        return freeSize;
    }

    public String getVersion() {
        return version;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @NonNull
    @Override
    public String toString() {

        String resultText = "";
        resultText += "===============================================\n";
        resultText += "       => parse data type[GetDeviceInfoResponsePacket]\n";
        if (version != null) {
            resultText += "       =>            Version["+version+"]\n";
        }
        resultText += "       =>            Capacity["+capacity+"]\n";
        resultText += "       =>            FreeSpace["+freeSize+"]\n";
        if (swVersion != null) {
            resultText += "       =>            SW Version["+swVersion+"]\n";
        }
        if (macAddr != null) {
            resultText += "       =>            MAC Addrss["+macAddr+"]\n";
        }
        if (serialNumber != null) {
            resultText += "       =>            Serial Number["+serialNumber+"]\n";
        }
        resultText += "===============================================";

        return resultText;
    }

    public static final GetDeviceInfoResPacket make(byte[] buffer) {
        if (buffer == null) {
            return null;
        }

        int iIndex = 0;

        GetDeviceInfoResPacket pkt = new GetDeviceInfoResPacket();

        // Each entry advances iIndex by 3 plus its length, so a four-byte Capacity entry takes
        // iIndex from 0 to 7.
        while(iIndex < buffer.length) {
            /* get data type */
            pkt.setType(TypeCoercion.getBytesToInt(buffer, iIndex, 1));

                iIndex += 1;

            /* get data length */
            int iDataLen = TypeCoercion.swap16(TypeCoercion.getBytesToInt(buffer, iIndex, 2));
            pkt.setDataLength(iDataLen);

                iIndex += 2;

            /* get data */
            byte[] bData = TypeCoercion.getBytes(buffer, iIndex, iDataLen);
            pkt.setData(bData);

                iIndex += iDataLen;
        }

        return pkt;
    }
}
