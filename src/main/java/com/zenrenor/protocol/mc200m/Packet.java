/*
 * Holds the fixed byte layout of a protocol packet and helpers that turn little-endian bytes into
 * numbers. The index and size constants place the packet id at offset 0, a 2-byte sequence at 1,
 * the flag at 3, ptype at 4 and a 2-byte payload length at 5, followed by per-field payload sizes.
 * The static helpers read boxed or raw bytes into unsigned or signed ints and a decimal-scaled
 * float.
 */
package com.zenrenor.protocol.mc200m;

public class Packet {

    /**
     * sync word
     */
    public static final int SYNC_WORD_LENGTH = 4;
    /**
     * Start and end markers are kept as ints, each SYNC_WORD_LENGTH bytes wide.
     */
    public static final int SYNC_WORD_START = 2067676734;
    public static final int SYNC_WORD_END = 1010580605;
    /**
     * packet id
     */
    public static final byte PACKET_ID = (byte)0x01;
    /**
     * Each IDX equals the previous IDX plus that field's SIZE, so the header fields occupy offsets
     * 0 to 6 with no gaps.
     */
    public static final int PACKET_ID_IDX = 0;
    public static final int PACKET_ID_SIZE = 1;
    /**
     * sequence
     */
    public static final int PACKET_SEQ_IDX = 1;
    public static final int PACKET_SEQ_SIZE = 2;
    /**
     * flag
     */
    public static final int PACKET_FLAG_IDX = 3;
    public static final int PACKET_FLAG_SIZE = 1;
    /**
     * ptype
     */
    public static final int PACKET_PTYPE_IDX = 4;
    public static final int PACKET_PTYPE_SIZE = 1;
    /**
     * payload length
     */
    public static final int PACKET_PAYLOAD_LENGTH_IDX = 5;
    public static final int PACKET_PAYLOAD_LENGTH_SIZE = 2;

    /**
     * Sizes of a 1-byte data type tag and its 2-byte length field.
     */
    public static final int DATA_TYPE_SIZE = 1;
    public static final int DATA_TYPE_LENGTH_SIZE = 2;

    public static final int DEFAULT_PACKET_SIZE = 15;

    /**
     * payload key
     */
    public static final int PAYLOAD_KEY_SIZE = 35;
    /**
     * payload version
     */
    public static final int PAYLOAD_VERSION_SIZE = 7;
    /**
     * payload capacity
     */
    public static final int PAYLOAD_CAPACITY_SIZE = 7;
    /**
     * payload free space
     */
    public static final int PAYLOAD_FREE_SPACE_SIZE = 7;
    /**
     * payload Sensor ID
     */
    public static final int PAYLOAD_SENSOR_ID_SIZE = 5;
    /**
     * payload reg addr
     */
    public static final int PAYLOAD_REG_ADDR_SIZE = 5;
    /**
     * payload reg val
     */
    public static final int PAYLOAD_REG_VAL_SIZE = 83;
    /**
     * payload reg err code
     */
    public static final int PAYLOAD_REG_ERR_CODE_SIZE = 4;
    /**
     * payload streaming
     */
    public static final int PAYLOAD_STREAMING_SIZE = 5;
    /**
     * payload working
     */
    public static final int PAYLOAD_WORKING_SIZE = 5;
    /**
     * payload recording
     */
    public static final int PAYLOAD_RECORDING_SIZE = 5;
    /**
     * payload meas code
     */
    public static final int PAYLOAD_MEAS_CODE_SIZE = 35;
    /**
     * payload start time
     */
    public static final int PAYLOAD_START_TIME_SIZE = 10;
    /**
     * payload record duration
     */
    public static final int PAYLOAD_REC_DUR_SIZE = 11;
    /**
     * payload record time
     */
    public static final int PAYLOAD_REC_TIME_SIZE = 7;
    /**
     * payload crc
     */
    public static final int PAYLOAD_CRC_SIZE = 5;
    /**
     * payload battery
     */
    public static final int PAYLOAD_BATTERY_SIZE = 5;
    /**
     * payload percent
     */
    public static final int PAYLOAD_PERCENT_SIZE = 4;
    /**
     * payload hr
     */
    public static final int PAYLOAD_HR_SIZE = 5;
    /**
     * payload act
     */
    public static final int PAYLOAD_ACT_SIZE = 4;
    /**
     * payload event
     */
    public static final int PAYLOAD_EVENT_SIZE = 4;

    public static final int PAYLOAD_STREAM_X_SIZE = 83;

    /**
     * Reads elements 0 and 1 as an unsigned little-endian 16-bit value in 0..65535; {0x34, 0x12}
     * gives 0x1234 = 4660. Needs at least two non-null elements, since each Byte is unboxed.
     */
    public static int getInt16(Byte[] byteList16) {
        int iResult = 0;

        // little endian
        iResult = (byteList16[0] & 0xff) + (byteList16[1] & 0xff) * 256;

        return iResult;
    }

    // 2byte
    public static int[] getInt16Array(Byte[] byteList16) {
        int position = 0;
        // The length is halved with integer division, so an odd trailing byte is ignored: 5 bytes
        // give 2 values.
        int[] list = new int[byteList16.length / 2];
        for (int i = 0; i < list.length; i++) {
            position = i * 2;
            // Masking with 0xff00 after the shift strips the sign bits a negative high byte would
            // carry, so {0xFF, 0xFF} yields 65535 rather than -1.
            list[i] = (byteList16[position] & 0xff) + (((byteList16[position+1] << 8) & 0xff00));
        }
        return list;
    }


    /**
     * Little-endian 32-bit read. When byte 3 is 0x80 or above, the int sum wraps, so the value
     * comes out signed: {0, 0, 0, 0x80} gives Integer.MIN_VALUE.
     */
    public static int getInt32(Byte[] byteList32) {
        int iResult = 0;

        // little endian
        iResult = (byteList32[0] & 0xff) + (byteList32[1] & 0xff) * 256
                + (byteList32[2] & 0xff) * 65536 + (byteList32[3] & 0xff) * 16777216;

        return iResult;
    }

    // 24-bit signed little-endian mantissa scaled by 10^exponent
    public static float bytesToFloat(byte bData0, byte bData1, byte bData2, byte bExp) {
        float fResult = 0;
        int nbitLength = 24;
        int iData0 = bData0 & 0xFF;
        int iData1 = bData1 & 0xFF;
        int iData2 = bData2 & 0xFF;
        // Shift binds looser than subtraction, so this is 1 << 23 = 0x800000, the sign bit of a
        // 24-bit value; likewise iBitmask - 1 below is 0x7FFFFF.
        int iBitmask = 1<<nbitLength-1;

        int iResult = iData0 + iData1*256 + iData2 * 65536;

        // Two's-complement sign extension: with the top bit set, the value becomes -(0x800000 -
        // low 23 bits), so FF FF FF gives -1 and 00 00 80 gives -8388608.
        if ((iResult & iBitmask) != 0) {
            iResult = - (iBitmask - (iResult & iBitmask - 1));
        }

        // bExp is a signed byte, so mantissa 10 27 00 (10000) with bExp 0xFE (-2) gives 100.0; the
        // double product is narrowed to float.
        fResult = (float) (iResult * Math.pow(10,bExp));

        return fResult;
    }

}
