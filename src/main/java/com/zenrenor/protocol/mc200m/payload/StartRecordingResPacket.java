/*
 * Parses the reply to a start-recording request, keeping only a one-byte ErrCode value. make walks
 * type/length/value entries and stores each entry's type before passing its value to setData,
 * which matches on that type. The packet is logged through LibDebug and returned. With no valid
 * ErrCode entry, errorCode stays 0.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;

public class StartRecordingResPacket {

    public int dataType = 0;
    public int errorCode = 0;

    public static final StartRecordingResPacket make(byte[] data)
    {
        if(data == null)
            return null;

        StartRecordingResPacket packet = new StartRecordingResPacket();

        int index = 0;
        int type = 0;
        int length = 0;


        // One entry per pass: a type byte, two length bytes, then the value. A single ErrCode
        // entry of 4 bytes moves index 0, 1, 3, 4 and ends the loop.
        while (index < data.length)
        {
            // Bytes too few to form a 3-byte header are left unread.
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

            // A length that runs past the data stops the walk without decoding that entry.
            if(length < 0 || length > data.length - index)
                break;

            packet.setDataLength(length);

            // get data
            packet.setData(TypeCoercion.getBytes(data, index, length));
            index = index + length;
        }

        LibDebug.e("StartRecordingResPacket", packet.toString());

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

        switch(this.dataType)
        {
            case DataType.ErrCode:
                // A value of any other size leaves errorCode unchanged. A later ErrCode entry
                // replaces an earlier one.
                if(data.length == 1)
                    this.errorCode = TypeCoercion.getBytesToInt(data, 0, 1);
                break;
        }

    }

    public int getErrorCode() {
        return errorCode;
    }

    @NonNull
    @Override
    public String toString() {
        String ret = "";

        ret = ret + "===============================================\n";
        ret = ret + "       => parse data type[StartRecordingResPacket]\n";
        // The code is printed even when no ErrCode entry was found, showing 0.
        ret = ret + "       =>            ErrorCode[" + this.errorCode + "]\n";
        ret = ret + "===============================================";

        return ret;
    }
}
