/*
 * Holds the shared integer constants for the MC200M device. These are the battery voltage
 * thresholds and stage codes used by MC200MPacketOperationManager, the codes for streaming and
 * recording data types, the bit-flag source ids and the start-type codes. All of them are public
 * static final fields, so they are compile-time constants wherever they are used.
 */
package com.zenrenor.control.operation;

public class PacketOperationConfig {
    // Battery Level
    public static final int MC200M_BATTERY_MV_LEVEL_4 = 2750;
    /**
     * The thresholds descend in mV. getMC200MBatteryStage treats each one as an inclusive lower
     * bound, so exactly 2700 maps to CHARGED.
     */
    public static final int MC200M_BATTERY_MV_LEVEL_3 = 2700;
    public static final int MC200M_BATTERY_MV_LEVEL_2 = 2610;
    public static final int MC200M_BATTERY_MV_LEVEL_1 = 2570;

    // Battery State
    public static final int MC200M_BATTERY_STATE_FULL = 1;
    /**
     * State codes grow as charge falls, from FULL at 1 to EMPTY at 5.
     */
    public static final int MC200M_BATTERY_STATE_CHARGED = 2;
    public static final int MC200M_BATTERY_STATE_HALF = 3;
    public static final int MC200M_BATTERY_STATE_LOW = 4;
    public static final int MC200M_BATTERY_STATE_EMPTY = 5;


    // Recording : Streaming Bio Data Type
    public static final int MC200M_ECG_START_TYPE_STREAMING_ONLY_ECG = 1;
    public static final int MC200M_ECG_START_TYPE_STREAMING_WITH_ACTIVITY = 2;
    public static final int MC200M_ECG_START_TYPE_RECORDING_ONLY_ECG = 2;
    public static final int MC200M_ECG_START_TYPE_RECORDING_WITH_BIOZ = 3;
    public static final int MC200M_ECG_START_TYPE_RECORDING_ACCEL = 4;
    public static final int MC200M_ECG_START_TYPE_RECORDING_GYRO = 5;

    // Recording : Streaming Bio Data Source Id
    public static final int MC200M_SOURCE_ID_ECG =  1 << 0;
    /**
     * Each source id is a distinct bit, so ids can be combined with OR and tested with AND; for
     * example, ECG | ACCEL gives 5.
     */
    public static final int MC200M_SOURCE_ID_BIOZ = 1 << 1;
    public static final int MC200M_SOURCE_ID_ACCEL = 1 << 2;
    public static final int MC200M_SOURCE_ID_GYRO = 1 << 3;

    // Recording : Start Type
    public static final int START_TYPE_STREAMING = 1;
    public static final int START_TYPE_RECORDING = 2;
    public static final int START_TYPE_RECORDING_END = 3;
    public static final int START_TYPE_COMPLETED = 4;
}
