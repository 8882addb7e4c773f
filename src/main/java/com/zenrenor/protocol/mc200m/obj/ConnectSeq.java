/*
 * Declares five int command codes, 0x01 to 0x05, for the control setup steps; it has no methods or
 * state.
 */
package com.zenrenor.protocol.mc200m.obj;

public class ConnectSeq {
    /* control setup model command value */
    public static final int FormatStorage = 0x01;
    public static final int CurrentStatus = 0x02;
    public static final int ControlSensor = 0x03;

    public static final int RecordingStart = 0x04;
    public static final int StopRecording = 0x05;
}
