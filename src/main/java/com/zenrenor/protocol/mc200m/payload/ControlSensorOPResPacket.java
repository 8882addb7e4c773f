/*
 * Parses a control sensor response payload into working, streaming, recording and error code
 * values. It uses the same entry walk as ControlSensorOPPacket: one type byte, a two-byte length
 * passed through swap16, then the data. make stores each entry's type before its data, because
 * setData switches on that stored type, and logs the finished packet.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;
import com.zenrenor.protocol.mc200m.obj.ErrorCodeList;
import com.zenrenor.protocol.mc200m.obj.PacketType;

public class ControlSensorOPResPacket {
    /**
     * type is reused to hold the DataType code of the current entry; its initial PacketType.Ping
     * value only stands before the first entry is read.
     */
    public int type                                                                 = PacketType.Ping;

    public int working                                                              = 0;
    public int streaming                                                            = 0;
    public int recording                                                            = 0;
    /**
     * errorCode keeps its success value unless a one-byte ErrCode entry arrives, so a payload with
     * only state entries reports no error.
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

        // Each of the three state values needs exactly two bytes and the error code exactly one.
        // An entry that fails its length check, or has an unlisted type, is skipped without error,
        // and the field keeps its previous value.
        switch(type) {
            case DataType.Working :
                if (data.length == DataType.DATA_TYPE_WORKING_SIZE) {
                    working = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, DataType.DATA_TYPE_WORKING_SIZE));
                }
                break;

            case DataType.Streaming :
                if (data.length == DataType.DATA_TYPE_STREAMING_SIZE) {
                    streaming = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, DataType.DATA_TYPE_STREAMING_SIZE));
                }
                break;

            case DataType.Recording :
                if (data.length == DataType.DATA_TYPE_RECORDING_SIZE) {
                    recording = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, DataType.DATA_TYPE_RECORDING_SIZE));
                }
                break;

            case DataType.ErrCode :
                if (data.length == DataType.DATA_TYPE_ERR_CODE_SIZE) {
                    // The error code is taken as a single byte with no swap, while the two-byte
                    // values above go through swap16.
                    errorCode = TypeCoercion.getBytesToInt(data, 0, 1);
                }
                break;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getRecording() {
        return recording;
    }

    public int getStreaming() {
        return streaming;
    }

    public int getWorking() {
        return working;
    }

    @NonNull
    @Override
    public String toString() {

        String resultText = "";
        resultText += "===============================================\n";
        resultText += "       => parse data type[ControlSensorOPPacket]\n";

        resultText += "       =>            Streaming["+streaming+"]\n";
        resultText += "       =>            Recording["+recording+"]\n";
        resultText += "       =>            Working["+working+"]\n";

        resultText += "       =>            ErrorCode["+errorCode+"]\n";

        resultText += "===============================================";

        return resultText;
    }

    public static final ControlSensorOPResPacket make(byte[] buffer) {
        if (buffer == null) {
            return null;
        }

        int iIndex = 0;

        ControlSensorOPResPacket pkt = new ControlSensorOPResPacket();

        // The loop ends once iIndex reaches or passes the buffer length. For example, entries of
        // 2, 2, 2 and 1 data bytes move it through 5, 10, 15 and 19.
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

        LibDebug.e("ControlSensorOPResPacket", pkt.toString());

        return pkt;
    }
}
