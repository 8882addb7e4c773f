/*
 * Parses the reply to a stop-recording request, keeping only a one-byte ErrCode value. make walks
 * type/length/value entries and sets each entry's type before handing its value to setData, which
 * decodes it by that type. The result is logged through LibDebug before being returned. If no
 * valid ErrCode entry is present, errorCode remains 0.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;

public class StopRecordingResPacket {

    public int dataType = 0;
    public int errorCode = 0;

    public static final StopRecordingResPacket make(byte[] data)
    {
        if(data == null)
            return null;

        StopRecordingResPacket packet = new StopRecordingResPacket();

        int index = 0;
        int type = 0;
        int length = 0;


        // Each iteration takes a one-byte type, a two-byte length and length value bytes. A 4-byte
        // array with one 1-byte entry moves index 0, 1, 3, 4.
        while (index < data.length)
        {
            // Leftover bytes shorter than a header are ignored.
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

            // An entry whose length exceeds the remaining bytes ends parsing, and earlier entries
            // stay applied.
            if(length < 0 || length > data.length - index)
                break;

            packet.setDataLength(length);

            // get data
            packet.setData(TypeCoercion.getBytes(data, index, length));
            index = index + length;
        }

        LibDebug.e("StopRecordingResPacket", packet.toString());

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
                // An ErrCode value of another size is skipped, and a repeated ErrCode entry
                // overwrites the earlier one.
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
        ret = ret + "       => parse data type[StopRecordingResPacket]\n";
        // With no ErrCode entry decoded, this prints 0.
        ret = ret + "       =>            ErrorCode[" + this.errorCode + "]\n";
        ret = ret + "===============================================";

        return ret;
    }
}
