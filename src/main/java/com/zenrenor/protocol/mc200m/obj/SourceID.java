/*
 * Holds the source ID bit flags for the sensors, the sensor sets used for each control mode, the
 * patch status codes and the byte sizes of the source ID data fields.
 */
package com.zenrenor.protocol.mc200m.obj;

public class SourceID {
    /* source id data field size */
    public static final int SOURCE_ID_SIZE                                          = 2;
    public static final int SAMPLING_SIZE                                           = 2;
    public static final int CHANNEL_SIZE                                            = 1;

    public static final int SEQUENCE_NO_SIZE                                        = 4;
    public static final int SAMPLE_SIZE                                             = 2;

    public static final int UNIT_LEN_SIZE                                           = 1;
    public static final int BIT_RES_SIZE                                            = 1;

    /* source id ecg/bioz/accel/gyro value */
    public static final int ECG                                                     = 0x0001;
    /**
     * Each source ID is a distinct single bit, 0x0001 to 0x0008, so sets of sensors combine with |
     * and are tested with &.
     */
    public static final int BIOZ                                                    = 0x0002;
    public static final int ACCEL                                                   = 0x0004;
    public static final int GYRO                                                    = 0x0008;

    public static final int SOURCE_ID_ECG                                           = ECG;

    public static final int CONTROL_SENSOR_STREAMING                                = ECG;

    /**
     * Working mode selects ECG and ACCEL, 0x0001 | 0x0004 = 0x0005, while the ONLY_ECG variant
     * drops the ACCEL bit and leaves 0x0001.
     */
    public static final int CONTROL_SENSOR_WORKING                                  = ECG | ACCEL;
    public static final int CONTROL_SENSOR_WORKING_ONLY_ECG                         = ECG;

    public static final int CONTROL_SENSOR_RECORDING                                = ECG;

    /**
     * ECG_STOP is 0, a set with no sensor bit.
     */
    public static final int ECG_STOP                                                = 0;

    /* patch status for device monitor */
    public static final int PATCH_STATUS_OFF                                        = 0x00;
    /**
     * Patch status values are plain codes, not bit flags: RECORDING is 0x02, not a combination
     * with STREAMING.
     */
    public static final int PATCH_STATUS_STREAMING                                  = 0x01;
    public static final int PATCH_STATUS_RECORDING                                  = 0x02;

    /* for infant and toddlers sensor patch address */
    public static final int INFANT_AND_TODDLERS_KEY                                 = 0xF000;
}
