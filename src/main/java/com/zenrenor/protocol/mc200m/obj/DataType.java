/*
 * Names the one-byte data type codes found at the start of each type, length and data entry in
 * device payloads, and the exact byte lengths the payload parsers require before they store an
 * entry's value. The parsers switch on these codes in setData and compare the entry's length with
 * the matching size constant, dropping the value on any mismatch. Each code from 0x00 to 0x1B is
 * used exactly once, so a new code must take an unused value.
 */
package com.zenrenor.protocol.mc200m.obj;

public class DataType {
    /* data type */
    public static final int Key = 0x00;
    public static final int Version = 0x01;
    public static final int Capacity = 0x02;
    public static final int FreeSpace = 0x03;
    public static final int SensorID = 0x04;
    public static final int RegAddr = 0x05;
    public static final int RegVal = 0x06;
    public static final int ErrCode = 0x07;

    public static final int Streaming = 0x08;
    public static final int Working = 0x09;
    public static final int Recording = 0x0A;

    public static final int MeasCode = 0x0B;
    public static final int StartTime = 0x0C;
    public static final int RecDuration = 0x0D;

    public static final int UTCTime = 0x0E;
    public static final int RECTime = 0x0F;
    /**
     * WaitTime is listed with the time codes, but its value 0x1A falls between BDAddr 0x19 and
     * BLEAdv 0x1B, so the codes are not in declaration order.
     */
    public static final int WaitTime = 0x1A;

    public static final int CRC = 0x10;
    public static final int Battery = 0x11;
    public static final int Percent = 0x12;

    public static final int HR = 0x13;
    public static final int ACT = 0x14;
    public static final int Event = 0x15;

    public static final int StreamX = 0x16;
    public static final int LeadLED = 0x17;

    /**
     * SWVer has no size constant, and GetDeviceInfoResPacket accepts a software version of any
     * length.
     */
    public static final int SWVer = 0x18;
    public static final int BDAddr = 0x19;
    public static final int BLEAdv = 0x1B;

    /* data type size */
    public final static int DATA_TYPE_KEY_SIZE                                      = 32;

    /**
     * Sizes are byte counts. A setData branch stores a value only when the data array length
     * equals its size, so a Capacity entry of 3 or 5 bytes leaves capacity at 0.
     */
    public final static int DATA_TYPE_VERSION_SIZE                                  = 4;
    public final static int DATA_TYPE_CAPACITY_SIZE                                 = 4;
    public final static int DATA_TYPE_FREE_SPACE_SIZE                               = 4;

    public final static int DATA_TYPE_SENSOR_ID_SIZE                                = 2;
    public final static int DATA_TYPE_REG_ADDR_SIZE                                 = 2;
    public final static int DATA_TYPE_REG_VAL_SIZE                                  = 80;

    /**
     * ErrCode is a single byte and is read directly without swap16, unlike the two-byte Working,
     * Streaming and Recording values.
     */
    public final static int DATA_TYPE_ERR_CODE_SIZE                                 = 1;

    public final static int DATA_TYPE_STREAMING_SIZE                                = 2;
    public final static int DATA_TYPE_WORKING_SIZE                                  = 2;
    public final static int DATA_TYPE_RECORDING_SIZE                                = 2;

    public final static int DATA_TYPE_MEAS_SIZE                                     = 32;
    public final static int DATA_TYPE_START_TIME_SIZE                               = 7;
    public final static int DATA_TYPE_REC_DUR_SIZE                                  = 4;
    public final static int DATA_TYPE_UTC_TIME_SIZE                                 = 8;
    public final static int DATA_TYPE_REC_TIME_SIZE                                 = 4;
    public final static int DATA_TYPE_WAIT_TIME_SIZE                                = 1;

    public final static int DATA_TYPE_CRC_SIZE                                      = 2;
    public final static int DATA_TYPE_BATTERY_SIZE                                  = 2;
    public final static int DATA_TYPE_PERCENT_SIZE                                  = 1;
    public final static int DATA_TYPE_HR_SIZE                                       = 2;
    public final static int DATA_TYPE_ACT_SIZE                                      = 1;
    public final static int DATA_TYPE_EVENT_SIZE                                    = 1;

    public final static int DATA_TYPE_STREAM_X_SIZE                                 = 80;

    public final static int DATA_TYPE_BDADDR_SIZE                                   = 3;

    /**
     * ERROR_CODE_WRITE_REG_10KG sits among the sizes but holds a code value, 0x21, which is not
     * one of the values in ErrorCodeList.
     */
    public final static int ERROR_CODE_WRITE_REG_10KG                               = 0x21;
}
