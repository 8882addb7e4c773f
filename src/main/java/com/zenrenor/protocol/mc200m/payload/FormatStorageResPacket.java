/*
 * Parses a format storage response payload of type, length and data entries and keeps only its
 * one-byte error code. make reads each entry's type before its data so that setData can check it,
 * then logs the packet and returns it; a null buffer gives null.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;
import com.zenrenor.protocol.mc200m.obj.ErrorCodeList;
import com.zenrenor.protocol.mc200m.obj.PacketType;

public class FormatStorageResPacket {
    public int type                                                                 = PacketType.Ping;
    /**
     * Stays at ErrorCodeList.OK when no valid ErrCode entry is present, so an empty buffer parses
     * as a successful response.
     */
    public int errorCode                                                            = ErrorCodeList.OK;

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

        // Only an ErrCode entry of exactly one byte is used. Other types and lengths pass through
        // without effect, and a repeated ErrCode entry replaces the earlier value.
        switch(type) {
            case DataType.ErrCode :
                if (data.length == DataType.DATA_TYPE_ERR_CODE_SIZE) {
                    errorCode = TypeCoercion.getBytesToInt(data, 0, 1);
                }
                break;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    @NonNull
    @Override
    public String toString() {

        String resultText = "";
        resultText += "===============================================\n";
        resultText += "       => parse data type[FormatStorageResPacket]\n";

        resultText += "       =>            ErrorCode["+errorCode+"]\n";

        resultText += "===============================================";

        return resultText;
    }

    public static final FormatStorageResPacket make(byte[] buffer) {
        if (buffer == null) {
            return null;
        }

        int iIndex = 0;

        FormatStorageResPacket pkt = new FormatStorageResPacket();

        // A single ErrCode entry with one data byte spans 4 bytes, so iIndex goes from 0 to 4 and
        // the loop ends for a 4-byte buffer.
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

        LibDebug.e("FormatStorageResPacket", pkt.toString());

        return pkt;
    }
}
