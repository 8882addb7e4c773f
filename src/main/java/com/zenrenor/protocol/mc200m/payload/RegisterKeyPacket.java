/*
 * Parses a key registration payload that holds one type/length/value entry. The value is kept as
 * keyData only when it is exactly 32 bytes long. The type byte is read but not stored, and bytes
 * after the first entry are ignored.
 */
package com.zenrenor.protocol.mc200m.payload;

import com.zenrenor.common.TypeCoercion;

public class RegisterKeyPacket {


    public static final RegisterKeyPacket make(byte[] data)
    {
        if(data == null)
            return null;

        RegisterKeyPacket packet = new RegisterKeyPacket();

        int index = 0;
        int type = 0;
        int length = 0;

        // only a single type/length/data entry is read.

        if(data.length < 3)
            return packet;

        // get data type.
        type = TypeCoercion.getBytesToInt(data, index, 1);
        index = index + 1;

        packet.setType(type);

        // get data length.
        length = TypeCoercion.getBytesToInt(data, index, 2);
        length = TypeCoercion.swap16(length);
        index = index + 2;

        // A length larger than the bytes left after the 3-byte header returns the packet with
        // keyData still null.
        if(length < 0 || length > data.length - index)
            return packet;

        packet.setDataLength(length);

        // get data
        packet.setData(TypeCoercion.getBytes(data, index, length));

        return packet;
    }

    public void deInit()
    {
        return;
    }

    public byte[] keyData;

    public void setType(int type)
    {
    }


    public void setDataLength(int length)
    {
    }


    public void setData(byte[] data)
    {
        if(data == null)
            return;

        // Any other value size, including zero, leaves keyData null, and getKeyData then returns
        // null.
        if(data.length == 32)
        {
            keyData = TypeCoercion.getBytes(data, 0, 32);
        }
    }



    public int getKeyLength(){

        return 0;
    }

    public byte[] getKeyData() {
        return keyData;
    }
}
