/*
 * Parses the reply to a sensor register write from type/length/value entries into sensorID,
 * regAddr and errorCode. make hands each entry's type to setType before its value reaches setData,
 * which decodes the value by that type. The register address is decoded as a number through
 * swap16, the same way as sensorID. Unrecognised or wrongly sized entries are skipped, and their
 * fields stay 0.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;

public class WriteSensorRegResPacket {

    public int dataType = 0;
    public int sensorID = 0;
    public int regAddr = 0;
    public int errorCode = 0;


    public static final WriteSensorRegResPacket make(byte[] data)
    {
        if(data == null)
            return null;

        WriteSensorRegResPacket packet = new WriteSensorRegResPacket();

        int index = 0;
        int type = 0;
        int length = 0;


        // One entry per pass: the type byte, two length bytes, then the value. A 2-byte SensorID
        // entry followed by a 1-byte ErrCode entry moves index 0, 1, 3, 5, 6, 8, 9.
        while (index < data.length)
        {
            // Trailing bytes too short for a header are not read.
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

            // A length reaching past the array ends the loop, keeping fields already decoded.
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

        // Each case checks an exact value size and ignores other sizes. A repeated type overwrites
        // the earlier value.
        switch(this.dataType)
        {
            case DataType.SensorID:
                if(data.length == 2)
                    this.sensorID = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, 2));
                break;
            case DataType.RegAddr:
                if(data.length == 2)
                    this.regAddr = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, 2));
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

    public int getRegAddr() {
        return regAddr;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @NonNull
    @Override
    public String toString() {
        String ret = "";

        ret = ret + "===============================================\n";
        ret = ret + "       => parse data type[WriteSensorRegResPacket]\n";
        ret = ret + "       =>            sensorID[" + this.sensorID + "]\n";
        // All three numbers always print, so a field that was not decoded shows as 0.
        ret = ret + "       =>            regAddr[" + this.regAddr + "]\n";
        ret = ret + "       =>            errorCode[" + this.errorCode + "]\n";
        ret = ret + "===============================================";

        return ret;
    }
}
