/*
 * Parses a sensor register write request from type/length/value entries into sensorID, regAddr and
 * regVal. make calls setType, setDataLength and setData for each entry, and setData picks a field
 * from the stored type. The filled packet is logged through LibDebug. Entries of other types or of
 * the wrong size are skipped, and a later entry of the same type replaces an earlier one.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;

public class WriteSensorRegPacket {

    public int dataType = 0;
    /**
     * Length of the current entry as last given to setDataLength; decoding of RegVal is capped by
     * it.
     */
    public int dataLength = 0;
    public int sensorID = 0;
    public String regAddr = null;

    public String regVal = null;

    public static final WriteSensorRegPacket make(byte[] data)
    {
        if(data == null)
            return null;

        WriteSensorRegPacket packet = new WriteSensorRegPacket();

        int index = 0;
        int type = 0;
        int length = 0;


        // Each pass reads a type byte, two length bytes and the value. Two 2-byte entries move
        // index 0, 1, 3, 5, 6, 8, 10.
        while (index < data.length)
        {
            // Fewer than 3 bytes left cannot form a header, so they are dropped.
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

            // A length that overruns the array stops parsing before setDataLength, so dataLength
            // keeps the previous entry's length.
            if(length < 0 || length > data.length - index)
                break;

            // This must run before setData, because the RegVal case bounds the value by the stored
            // dataLength.
            packet.setDataLength(length);

            // get data
            packet.setData(TypeCoercion.getBytes(data, index, length));
            index = index + length;
        }

        LibDebug.e("WriteSensorRegPacket", packet.toString());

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
        this.dataLength = length;
    }


    public void setData(byte[] data)
    {
        if(data == null)
            return;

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

            case DataType.RegVal:
                // Through make, dataLength equals data.length, so the whole value is used. A
                // direct caller who set length 2 and then passes 5 bytes gets text from 2 bytes. A
                // negative stored length is clamped to 0.
                this.regVal = TypeCoercion.getBytesToString(data, 0, Math.max(0, Math.min(this.dataLength, data.length)));
                break;
        }

    }


    public int getSensorID() {
        return sensorID;
    }

    public String getRegAddr() {
        return regAddr;
    }

    public String getRegVal() {
        return regVal;
    }

    @NonNull
    @Override
    public String toString() {
        String ret = "";

        ret = ret + "===============================================\n";
        ret = ret + "       => parse data type[WriteSensorRegPacket]\n";
        ret = ret + "       =>            sensorID[" + this.sensorID + "]\n";

        // regAddr and regVal lines are printed only when they are set; sensorID always prints.
        if(this.regAddr != null)
        {
            ret = ret + "       =>            regAddr[" + this.regAddr + "]\n";
        }

        if(this.regVal != null)
        {
            ret = ret + "       =>            regVal[" + this.regVal + "]\n";
        }

        ret = ret + "===============================================";

        return ret;
    }
}
