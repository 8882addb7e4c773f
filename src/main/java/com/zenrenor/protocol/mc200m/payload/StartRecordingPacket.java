/*
 * Decodes a start-recording request from type/length/value entries into sensor, code, time,
 * duration and wait fields. make walks the entries and calls setType, then setDataLength, then
 * setData for each one, so setData decodes by the type set just before it. The decoded packet is
 * logged through LibDebug on every parse and then returned. A later entry of the same type
 * overwrites an earlier one, and fields with no matching entry keep 0 or null.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Start-recording request parsed from type/length/value entries; getConvertDateTime builds the
 * 7-byte start time in the layout the StartTime case reads.
 */
public class StartRecordingPacket
{
    public int dataType = 0;
    /**
     * Holds the value bytes of the last entry passed to setData, whatever its type, and deInit
     * clears it.
     */
    public byte[] rawData = null;
    public int sensorID = 0;
    public String measurementCode = null;
    /**
     * Text form of the StartTime entry, with a four-digit year and two-digit other fields; it is
     * null when no StartTime entry of at least 7 bytes was seen.
     */
    public String startTime = null;
    public long utcTime = 0;
    public int recDuration = 0;
    public int waitTime = 0;

    public static final StartRecordingPacket make(byte[] data)
    {
        if(data == null)
            return null;

        StartRecordingPacket packet = new StartRecordingPacket();

        int index = 0;
        int type = 0;
        int length = 0;

        // Each pass reads one type byte, two length bytes and length value bytes. For example, a
        // 3-byte WaitTime header followed by 1 value byte moves index 0, 1, 3, 4.
        while (index < data.length)
        {
            // Under 3 bytes left cannot hold a header, so those trailing bytes are ignored.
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

            // A length that overruns the array ends parsing, so a truncated last entry is dropped
            // while earlier ones stay decoded.
            if(length < 0 || length > data.length - index)
                break;

            packet.setDataLength(length);

            // get data
            packet.setData(TypeCoercion.getBytes(data, index, length));
            index = index + length;
        }

        // Logged even when no entry was recognised, in which case it shows only default values.
        LibDebug.e("StartRecordingPacket", packet.toString());

        return packet;
    }

    public void deInit()
    {
        this.rawData = null;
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

        // rawData is set before the switch, so it also keeps the value of types this switch does
        // not handle.
        this.rawData = data;

        switch(this.dataType)
        {
            case DataType.SensorID:
                if(data.length == 2)
                    this.sensorID = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, 2));
                break;

            case DataType.MeasCode:
                // At most the first 32 bytes become the code. A 40-byte value yields text from 32
                // bytes, and a zero-length value is passed with length 0.
                this.measurementCode = TypeCoercion.getBytesToString(data, 0, Math.min(data.length, 32));
                break;

            case DataType.StartTime:
            {
                // The layout is two year bytes read through swap16, then one byte each for month,
                // day, hour, minute and second. Bytes past the seventh are ignored. rawData was
                // just set to data, so reading from either gives the same bytes.
                if(data.length < 7)
                    break;
                int year = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, 2));
                int month = TypeCoercion.getBytesToInt(this.rawData, 2, 1);
                int day = TypeCoercion.getBytesToInt(this.rawData, 3, 1);
                int hour = TypeCoercion.getBytesToInt(this.rawData, 4, 1);
                int minute = TypeCoercion.getBytesToInt(this.rawData, 5, 1);
                int second = TypeCoercion.getBytesToInt(this.rawData, 6, 1);

                // The fields are not range-checked, so a month byte of 13 prints as 13.
                this.startTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day,
                        hour, minute, second);
            }
                break;

            case DataType.UTCTime:
                if(data.length == 8)
                {
                    // The control writes the seconds as 8 little-endian bytes.
                    this.utcTime = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getLong();
                }
                break;

            case DataType.RecDuration:
                if(data.length == 4)
                {
                    // The four value bytes are read as a long and passed through swap32 before
                    // being narrowed to int.
                    int duration = (int) TypeCoercion.swap32(TypeCoercion.getBytesToLong(data, 0, 4));
                    this.recDuration = duration;
                }
                break;
            case DataType.WaitTime:
                // Any size other than one byte leaves waitTime at its previous value.
                if(data.length == 1)
                {
                    int waitTime = TypeCoercion.getBytesToInt(data, 0, 1);
                    this.waitTime = waitTime;
                }
                break;
        }

    }

    /**
     * Inverse of the StartTime case: turns "YYYY-MM-DD hh:mm:ss" into 7 bytes. Null or unparseable
     * input returns null.
     */
    public static final byte[] getConvertDateTime(String startDateTime) {
        if(startDateTime == null)
            return null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] dataTime = null;
        int year = 0;
        int month = 0;
        int date = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;


        int h0 = 0;
        int h1 = 0;

        int c0 = 0;

        try {
            // Separators are stripped so that the digits sit at fixed offsets: year 0-3, month
            // 4-5, day 6-7, hour 8-9, minute 10-11, second 12-13. Characters past the fourteenth
            // are ignored. A shorter string makes substring throw, and the generic catch handles
            // it.
            String strTemp = startDateTime.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");

            year = Integer.parseInt(strTemp.substring(0, 4));
            month = Integer.parseInt(strTemp.substring(4, 6));
            date = Integer.parseInt(strTemp.substring(6, 8));
            hour = Integer.parseInt(strTemp.substring(8, 10));
            minute = Integer.parseInt(strTemp.substring(10, 12));
            second = Integer.parseInt(strTemp.substring(12, 14));

            // year is written low byte first
            c0 = year;
            // For a year of 258 (0x0102), h1 is 0x01 and h0 is 0x02, so 0x02 is written before
            // 0x01.
            h1 = (byte) ((c0 >> 8) & 0xFF);
            h0 = (byte) ((c0) & 0xFF);

            bos.write(new byte[]{(byte) h0, (byte) h1});
            bos.write(TypeCoercion.getIntTo1Bytes(month));
            bos.write(TypeCoercion.getIntTo1Bytes(date));
            bos.write(TypeCoercion.getIntTo1Bytes(hour));
            bos.write(TypeCoercion.getIntTo1Bytes(minute));
            bos.write(TypeCoercion.getIntTo1Bytes(second));

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every parse step runs before the first write, so a parse failure leaves the stream empty
        // and null is returned.
        if(bos.size() > 0)
            dataTime = bos.toByteArray();

        return dataTime;
    }

    public int getSensorID() {
        return sensorID;
    }

    public String getMeasurementCode() {
        return measurementCode;
    }

    public long getUtcTime() {
        return utcTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getRecDuration() {
        return recDuration;
    }

    public int getWaitTime() {
        return waitTime;
    }

    @NonNull
    @Override
    public String toString() {
        String ret = "";

        ret = ret + "===============================================\n";
        ret = ret + "       => parse data type[StartRecordingPacket]\n";
        ret = ret + "       =>            SensorID[" + this.sensorID + "]\n";

        // MeasurementCode and StartTime lines appear only when they are set. The numeric fields
        // are always printed and show 0 when absent.
        if(this.measurementCode != null)
            ret = ret + "       =>            MeasurementCode[" + this.measurementCode + "]\n";

        if(this.startTime != null)
            ret = ret + "       =>            StartTime[" + this.startTime + "]\n";

        ret = ret + "       =>            UtcTime[" + this.utcTime + "]\n";
        ret = ret + "       =>            RecDuration[" + this.recDuration + "]\n";
        ret = ret + "       =>            WaitTime[" + this.waitTime + "]\n";
        ret = ret + "===============================================";

        return ret;
    }
}
