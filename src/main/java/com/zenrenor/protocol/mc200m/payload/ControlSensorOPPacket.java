/*
 * Parses a control sensor payload made of back-to-back entries into a packet object. Each entry is
 * a one-byte data type, a two-byte length passed through swap16 and that many data bytes. make
 * calls setType, setDataLength and setData in that order for each entry, and setData relies on the
 * type just stored to choose a field. Only a Streaming entry of exactly two bytes changes
 * streaming, and make logs the result before returning it.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;
import com.zenrenor.protocol.mc200m.obj.PacketType;

public class ControlSensorOPPacket {
    /**
     * type starts at PacketType.Ping but holds the DataType code of the entry being parsed, not a
     * packet type.
     */
    public int type                                                                 = PacketType.Ping;
    public int streaming                                                            = 0;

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

        // Entries of any other type, or a Streaming entry of the wrong length, are ignored and
        // leave streaming unchanged; a later valid Streaming entry overwrites an earlier one.
        switch(type) {
            case DataType.Streaming :
                if (data.length == DataType.DATA_TYPE_STREAMING_SIZE) {
                    streaming = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, DataType.DATA_TYPE_STREAMING_SIZE));
                }
                break;
        }
    }

    public int getStreaming() {
        return streaming;
    }

    @NonNull
    @Override
    public String toString() {

        String resultText = "";
        resultText += "===============================================\n";
        resultText += "       => parse data type[ControlSensorOPPacket]\n";

        resultText += "       =>            Streaming["+streaming+"]\n";

        resultText += "===============================================";

        return resultText;
    }

    public static final ControlSensorOPPacket make(byte[] buffer) {
        if (buffer == null) {
            return null;
        }

        int iIndex = 0;

        ControlSensorOPPacket pkt = new ControlSensorOPPacket();

        // Each pass moves iIndex by 3 plus the entry length, so a two-byte entry moves it from 0
        // to 5 and a zero-length entry still advances it by 3. An empty buffer returns a packet
        // with default values.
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

        LibDebug.e("ControlSensorOPPacket", pkt.toString());

        return pkt;
    }
}
