/*
 * Lists the one-byte error codes a device reports in an ErrCode entry: 0x00 for success, 0x01 to
 * 0x0C for specific failures and 0xFF for an unknown error.
 */
package com.zenrenor.protocol.mc200m.obj;

public class ErrorCodeList {
    /**
     * The response parsers start errorCode at OK, so a response with no valid ErrCode entry reads
     * as success.
     */
    public static final int OK = 0x00;
    public static final int INVALID_ADDRESS                     = 0x01;
    public static final int INVALID_VALUE                       = 0x02;

    public static final int INVALID_OPERATION                   = 0x03;
    public static final int INVALID_SOURCE_ID                   = 0x04;
    public static final int INVALID_MEASUREMENT_CODE            = 0x05;

    public static final int NO_STORAGE                          = 0x06;
    public static final int INVALID_FILE_SYSTEM                 = 0x07;

    public static final int NO_RECORDING                        = 0x08;
    public static final int INVALID_START_TIME                  = 0x09;

    public static final int RECORDING_IN_PROGRESS               = 0x0A;
    public static final int ENCRYPTION_FAILED                   = 0x0B;
    public static final int MEASUREMENT_DATA_EXIST              = 0x0C;

    public static final int UNKNOWN_ERROR                       = 0xFF;
}
