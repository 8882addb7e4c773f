/*
 * Parses the reply to a sensor register read from a byte array of type/length/value entries. make
 * walks the entries and hands each one's type, then its length, then its value to the setters.
 * setData therefore decodes each value by the type stored just before it, filling sensorID,
 * regAddr or errorCode. Entries of other types are skipped, and fields with no matching entry keep
 * 0 or null.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;

public class ReadSensorRegResPacket {

    public int dataType = 0;
    public int sensorID = 0;
    public String regAddr = null;
    public int errorCode = 0;

    public static final ReadSensorRegResPacket make(byte[] data)
    {
        if(data == null)
            return null;

        ReadSensorRegResPacket packet = new ReadSensorRegResPacket();

        int index = 0;
        int type = 0;
        int length = 0;


        // Each pass consumes one entry: one type byte, two length bytes, then length value bytes.
        // For a 7-byte array holding one 4-byte value, index moves 0, 1, 3, 7 and the loop ends.
        while (index < data.length)
        {
            // Fewer than 3 remaining bytes cannot hold a type and a length, so such trailing bytes
            // are dropped.
            if(data.length - index < 3)
                break;

            // get data type.
            type = TypeCoercion.getBytesToInt(data, index, 1);
            index = index + 1;

            packet.setType(type);

            // get data length.
            length = TypeCoercion.getBytesToInt(data, index, 2);
            length = TypeCoercion.swap16(length);
            index = index + 2;

            // A length that runs past the end of the array stops parsing, and entries already
            // decoded are kept.
            if(length < 0 || length > data.length - index)
                break;

            packet.setDataLength(length);

            // get data
            packet.setData(TypeCoercion.getBytes(data, index, length));
            index = index + length;
        }

        return packet;

    }

    public void deInit()
    {
        return;
    }

    public void setType(int type)
    {
        this.dataType = type;
    }


    public void setDataLength(int length)
    {
    }


    public void setData(byte[] data)
    {
        if(data == null)
            return;

        // A value whose size differs from what its case expects is ignored. A later entry of the
        // same type overwrites an earlier one.
        switch(this.dataType)
        {
            case DataType.SensorID:
                if(data.length == 2)
                    this.sensorID = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, 2));
                break;
            case DataType.RegAddr:
                // The two address bytes are kept as text rather than decoded as a number.
                if(data.length == 2)
                    this.regAddr = TypeCoercion.getBytesToString(data, 0, 2);
                break;
            case DataType.ErrCode:
                if(data.length == 1)
                    this.errorCode = TypeCoercion.getBytesToInt(data, 0, 1);
                break;
        }

    }

    public int getSensorID() {
        return sensorID;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @NonNull
    @Override
    public String toString() {
        String ret = "";

        ret = ret + "===============================================\n";
        ret = ret + "       => parse data type[ReadSensorRegResPacket]\n";
        ret = ret + "       =>            sensorID[" + this.sensorID + "]\n";

        // regAddr stays null unless a 2-byte RegAddr entry was seen, and in that case its line is
        // left out.
        if(this.regAddr != null)
        {
            ret = ret + "       =>            regAddr[" + this.regAddr + "]\n";
        }

        ret = ret + "       =>            errorCode[" + this.errorCode + "]\n";
        ret = ret + "===============================================";

        return ret;
    }

    public String getRegAddr() {
        return regAddr;
    }
}
