/*
 * Names the packet type codes exchanged with the device and turns a code into a readable name for
 * logging. Request codes are even and each response is its request plus one, from Ping 0x00 and
 * PingRes 0x01 up to PowerOff 0x14 and PowerOffRes 0x15, so a response code equals request | 0x01.
 * Notify codes start at 0x80, which keeps them apart from the request and response range.
 */
package com.zenrenor.protocol.mc200m.obj;

public class PacketType {
    /* packet type for request */
    public static final int Ping                                                    = 0x00;
    public static final int PingRes                                                 = 0x01;

    public static final int RegisterKey                                             = 0x02;
    public static final int RegisterKeyRes                                          = 0x03;

    public static final int GetDeviceInfo                                           = 0x04;
    public static final int GetDeviceInfoRes                                        = 0x05;

    public static final int ReadSensorReg                                           = 0x06;
    public static final int ReadSensorRegRes                                        = 0x07;

    public static final int WriteSensorReg                                          = 0x08;
    public static final int WriteSensorRegRes                                       = 0x09;

    public static final int ControlSensorOP                                         = 0x0A;
    public static final int ControlSensorOPRes                                      = 0x0B;

    public static final int FormatStorage                                           = 0x0C;
    public static final int FormatStorageRes                                        = 0x0D;

    public static final int StartRecording                                          = 0x0E;
    public static final int StartRecordingRes                                       = 0x0F;
    public static final int StopRecording                                           = 0x10;
    public static final int StopRecordingRes                                        = 0x11;

    public static final int GetRecordingInfo                                        = 0x12;
    public static final int GetRecordingInfoRes                                     = 0x13;

    public static final int PowerOff                                                = 0x14;
    public static final int PowerOffRes                                             = 0x15;

    /* packet type for notify */
    public static final int NotifyStatus                                            = 0x80;
    /**
     * Notify codes run from 0x80 to 0x83 with the high bit set, so code & 0x80 separates them from
     * every request and response code, all of which are at or below 0x15.
     */
    public static final int NotifyFormatProgress                                    = 0x81;
    public static final int NotifyBioSignalStream                                   = 0x82;
    public static final int NotifyIMUSignalStream                                   = 0x83;

    /**
     * Maps a code to its constant's name through a switch over every constant above. Any other
     * value, such as 0x16 or 0x84, leaves result as the empty string rather than throwing or
     * returning null. The case labels are these constants, so two constants sharing a value would
     * fail to compile, and a new code must be unique.
     */
    public static final String getString(int type) {
        String result = "";
        switch (type) {
            case Ping                  : result = "Ping";                  break;
            case PingRes               : result = "PingRes";               break;
            case RegisterKey           : result = "RegisterKey";           break;
            case RegisterKeyRes        : result = "RegisterKeyRes";        break;
            case GetDeviceInfo         : result = "GetDeviceInfo";         break;
            case GetDeviceInfoRes      : result = "GetDeviceInfoRes";      break;
            case ReadSensorReg         : result = "ReadSensorReg";         break;
            case ReadSensorRegRes      : result = "ReadSensorRegRes";      break;
            case WriteSensorReg        : result = "WriteSensorReg";        break;
            case WriteSensorRegRes     : result = "WriteSensorRegRes";     break;
            case ControlSensorOP       : result = "ControlSensorOP";       break;
            case ControlSensorOPRes    : result = "ControlSensorOPRes";    break;
            case FormatStorage         : result = "FormatStorage";         break;
            case FormatStorageRes      : result = "FormatStorageRes";      break;
            case StartRecording        : result = "StartRecording";        break;
            case StartRecordingRes     : result = "StartRecordingRes";     break;
            case StopRecording         : result = "StopRecording";         break;
            case StopRecordingRes      : result = "StopRecordingRes";      break;
            case GetRecordingInfo      : result = "GetRecordingInfo";      break;
            case GetRecordingInfoRes   : result = "GetRecordingInfoRes";   break;
            case PowerOff              : result = "PowerOff";              break;
            case PowerOffRes           : result = "PowerOffRes";           break;

            case NotifyStatus          : result = "NotifyStatus";          break;
            case NotifyFormatProgress  : result = "NotifyFormatProgress";  break;
            case NotifyBioSignalStream : result = "NotifyBioSignalStream"; break;
            case NotifyIMUSignalStream : result = "NotifyIMUSignalStream"; break;
        }

        // The empty string is the only sign of an unknown code, so a caller that must tell it
        // apart has to check for it.
        return result;
    }
}
