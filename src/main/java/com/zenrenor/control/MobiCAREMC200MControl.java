/*
 * Drives an MC200M ECG patch over Bluetooth LE. Public methods build command packets with
 * PacketBuilder and write them through MobiCAREBluetoothLEManager, and notification bytes are
 * routed by characteristic into MProtocolParser, whose callback turns parsed frames into listener
 * calls. Start methods store a start type, source IDs and recording settings first, because the
 * ControlSensorOP response handler reads them to choose a follow-up start, a stop or an error
 * report. Stream frames feed a lazily built heart-rate calculator and a lead on/off tracker, and
 * battery and heart-rate results are posted through a WeakRefHandler so those listener calls
 * happen in handleMessage. Connection changes start the parser or clear its queue, or stop it, and
 * deInit removes pending messages before it releases the components.
 */
package com.zenrenor.control;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Message;

import com.zenrenor.algorithm.CalHeartRate;
import com.zenrenor.bluetooth.le.BLEControlListener;
import com.zenrenor.bluetooth.le.BluetoothConfig;
import com.zenrenor.bluetooth.le.IBluetoothLEListener;
import com.zenrenor.bluetooth.le.MC200MDataReceiveListener;
import com.zenrenor.bluetooth.le.MC200MStatusListener;
import com.zenrenor.bluetooth.le.MobiCAREBluetoothLEManager;
import com.zenrenor.bluetooth.le.MobiCAREBluetoothLeScanner;
import com.zenrenor.bluetooth.le.object.DeviceInfo;
import com.zenrenor.bluetooth.le.object.RecordingInfo;
import com.zenrenor.common.IOnHandlerMessage;
import com.zenrenor.common.LibDataFileSave;
import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.common.WeakRefHandler;
import com.zenrenor.common.obj.HRInfo;
import com.zenrenor.control.operation.MC200MPacketOperationManager;
import com.zenrenor.protocol.mc200m.IMC200MProtocolListener;
import com.zenrenor.protocol.mc200m.MC200MFrame;
import com.zenrenor.protocol.mc200m.MProtocolParser;
import com.zenrenor.protocol.mc200m.PacketBuilder;
import com.zenrenor.protocol.mc200m.data.ECGStreamData;
import com.zenrenor.protocol.mc200m.obj.ErrorCodeList;
import com.zenrenor.protocol.mc200m.obj.PacketType;
import com.zenrenor.protocol.mc200m.obj.SourceID;
import com.zenrenor.protocol.mc200m.payload.ControlSensorOPResPacket;
import com.zenrenor.protocol.mc200m.payload.GetDeviceInfoResPacket;
import com.zenrenor.protocol.mc200m.payload.GetRecordingInfoResPacket;
import com.zenrenor.protocol.mc200m.payload.StartRecordingResPacket;
import com.zenrenor.protocol.mc200m.payload.StopRecordingResPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MobiCAREMC200MControl {
    private static final String TAG = "MobiCAREMC200MControl";

    // --------------------------------------------- < Handler > ----------------------------------------------
    private final static int HANDLE_MSG_GATT_WRITE_CONTROL_SENSOR_OP = 1; // gatt ControlSensorOP Write
    /**
     * Message what codes for the WeakRefHandler. clearHandler removes all five, and handleMessage
     * acts on the battery, heart-rate and start-streaming codes; any other code falls through its
     * switch.
     */
    private final static int HANDLE_MSG_SEND_MAIN_BATTERY_INFO = 2;
    private final static int HANDLE_MSG_SEND_MAIN_HR_INFO = 3;
    private final static int HANDLE_MSG_START_STREAMING = 4;
    private final static int HANDLE_MSG_BLE_SCAN_RETRY = 5;

    // --------------------------------------------- < Seers Mode > ---------------------------------------------
    private static final boolean SEERS_MODE = false;

    // send-------------------------------------------------------------------------
    private Context mContext;

    // receive----------------------------------------------------------------------
    public MC200MStatusListener mMC200MStatusListener;
    /**
     * Listener fields may be null, and each call made from this class checks its listener first.
     * With the three-argument constructor the data listener stays null, so device info, recording
     * info and ECG chunks are dropped without error.
     */
    public MC200MDataReceiveListener mMC200MDataReceiveListener;
    public BLEControlListener mBLEControlListener;

    // BLE--------------------------------------------------------------------------
    private MobiCAREBluetoothLEManager mMobiCAREBLEManager = null;
    /**
     * Scanning is kept apart from the connection manager; onServicesDiscovered stops the scan once
     * a connected device's services are known.
     */
    private MobiCAREBluetoothLeScanner mMobiCAREBluetoothLeScanner = null;

    // MProtocol Parser-------------------------------------------------------------
    public MProtocolParser mProtocolParser = null;

    // HR Algorithm(debug)----------------------------------------------------------
    private CalHeartRate mCalHeartRate = null;

    // MC200M Packet Builder--------------------------------------------------------
    private PacketBuilder mMC200MPacketBuilder = null;

    // MC200M Handler---------------------------------------------------------------
    private WeakRefHandler handler = null;

    // lead status--------------------------------------------------------------------------------------
    private boolean isLeadStatus = false;

    // start type---------------------------------------------------------------------------------------
    private int startType = 0;

    // streamingSourceID--------------------------------------------------------------------------------
    private int streamingSourceID = 0;

    // workingSourceID----------------------------------------------------------------------------------
    private int workingSourceID = 0;

    // recordingSourceID---------------------------------------------------------------------------------
    private int recordingSourceID = 0;

    // measurementCode----------------------------------------------------------------------------------
    private String measurementCode = null;

    // duration-----------------------------------------------------------------------------------------
    private long duration = 0;

    // waitTime-----------------------------------------------------------------------------------------
    private int waitTime = 0;

    // battery------------------------------------------------------------------------------------------
    private int currentBatteryLevel = 0;

    // lead on/off--------------------------------------------------------------------------------------
    private boolean currentLeadStatus = false;

    // debug--------------------------------------------------------------------------------------------
    private boolean debugFileWrite = false;

    // --------------------------------------- < Start Type > -------------------------------------------------
    private final static int START_STREAMING = 1;
    /**
     * START_* values serve two roles: one is held in startType as the operation waiting for a
     * ControlSensorOP response, and the same value is passed to onDeviceControlError to name the
     * operation being reported.
     */
    private final static int START_RECORDING = 2;
    private final static int STOP_RECORDING = 3;
    /**
     * START_NONE means no follow-up is pending, so a later ControlSensorOPRes only reports errors
     * and sends nothing.
     */
    private final static int START_NONE = 4;

    // ==================================== < Callback > ==============================================================
    // MProtocol Parser Callback---------------------------------------------------------------------------------------
    public IMC200MProtocolListener iMC200MProtocolListener = new IMC200MProtocolListener() {

        // Handles frames that answer commands sent by this class. It dispatches on the packet type
        // and forwards results to the data or status listener; packet types not listed are
        // ignored.
        @Override
        public void onMC200MMakeFrame(MC200MFrame frame) {
            // A null frame is dropped before any packet getter is called.
            if (frame == null) return;

            switch (frame.getPtype()) {
                case PacketType.GetDeviceInfoRes: {
                    GetDeviceInfoResPacket p = frame.getGetDeviceInfoResPacket();
                    if (p != null) {
                        // makeDeviceInfo returns null when the MAC address, serial number or
                        // software version is null, so the listener can receive null here.
                        if (mMC200MDataReceiveListener != null)
                            mMC200MDataReceiveListener.onDeviceInfo(makeDeviceInfo(p.getMacAddr(), p.getSerialNumber(), p.getSwVersion(), p.getCapacity(), p.getFreeSize()));
                    }
                }
                break;

                // State machine for start and stop requests. The device reports its working,
                // streaming and recording flags, and onPatchStatus reduces them to 0, 1, 2 or -1,
                // which together with startType picks the next command.
                case PacketType.ControlSensorOPRes: {
                    ControlSensorOPResPacket p = frame.getControlSensorOPResPacket();
                    if (p != null) {
                        // A zero error code means the flags can be trusted; any other code goes
                        // straight to the error report below and clears the pending operation.
                        if (p.getErrorCode() == 0) {
                            // When onPatchStatus returns -1 (for example working set with
                            // streaming clear), no case matches and startType keeps its value for
                            // the next response.
                            int responseCheck = onPatchStatus(p);
                            switch (responseCheck) {
                                case 0: // all stopped
                                    // The device is idle, so the pending start is sent now.
                                    // startType is not cleared in this case, so if the next
                                    // response again reports all stopped, the same start is sent
                                    // once more.
                                    if (getStartType() == START_STREAMING) {
                                        onSendStreamingStart();
                                    } else if(getStartType() == START_RECORDING) {
                                        // Recording settings come from the stored fields that
                                        // startRecording filled, so a recording start delayed
                                        // until the device is idle uses the values of the original
                                        // call.
                                        onSendRecordingStart(getMeasurementCode(), (int) getDuration(), getWaitTime());
                                    } else {
                                        if(getStartType()==STOP_RECORDING) {
                                            // A stop was requested while nothing runs, so the
                                            // listener gets NO_RECORDING instead of a stop
                                            // command.
                                            if(mMC200MStatusListener!=null) mMC200MStatusListener.onDeviceControlError(STOP_RECORDING, ErrorCodeList.NO_RECORDING);
                                        }
                                    }
                                    break;

                                case 1: // working and streaming, not recording
                                    // Streaming already runs, so a pending recording start can be
                                    // sent on top of it without first starting the stream.
                                    if (getStartType() == START_RECORDING) {
                                        onSendRecordingStart(getMeasurementCode(), (int) getDuration(), getWaitTime());
                                    } else if (getStartType() == START_STREAMING) {
                                        // Streaming is already on, so the start is reported to the
                                        // listener with the response's error code, which is 0 in
                                        // this branch.
                                        if (mMC200MStatusListener != null)
                                            mMC200MStatusListener.onDeviceControlError(START_STREAMING, p.getErrorCode());

                                        setStartType(START_NONE);
                                    } else if(getStartType() == STOP_RECORDING) {
                                        if(mMC200MStatusListener!=null) mMC200MStatusListener.onDeviceControlError(START_STREAMING, ErrorCodeList.NO_RECORDING);
                                    }
                                    break;

                                // Everything is running: only a pending stop turns into a command,
                                // and any other pending type is reported with the response's error
                                // code.
                                case 2: // working, streaming and recording
                                    if (getStartType() == STOP_RECORDING) {
                                        onSendStopRecording();
                                    } else {
                                        if (mMC200MStatusListener != null)
                                            mMC200MStatusListener.onDeviceControlError(getStartType(), p.getErrorCode());
                                    }

                                    // The pending operation is cleared here whichever branch ran,
                                    // so a repeated all-running response causes no further
                                    // command.
                                    setStartType(START_NONE);
                                    break;
                            }
                        } else {
                            if (mMC200MStatusListener != null)
                                mMC200MStatusListener.onDeviceControlError(getStartType(), p.getErrorCode());

                            // A non-zero error code ends the pending operation, and no follow-up
                            // command is sent.
                            setStartType(START_NONE);
                        }
                    }
                }
                break;

                // The device's answer to a recording start is forwarded with its error code
                // whatever that value is, including 0. startType is reset even when the packet
                // could not be extracted.
                case PacketType.StartRecordingRes: {
                    StartRecordingResPacket p = frame.getStartRecordingResPacket();
                    if (p != null) {
                        if (mMC200MStatusListener != null)
                            mMC200MStatusListener.onDeviceControlError(START_RECORDING, p.getErrorCode());
                    }

                    setStartType(START_NONE);
                }
                break;

                // Mirrors StartRecordingRes: the stop's error code is forwarded under
                // STOP_RECORDING, and the pending operation is cleared.
                case PacketType.StopRecordingRes: {
                    StopRecordingResPacket p = frame.getStopRecordingResPacket();
                    if (p != null) {
                        if (mMC200MStatusListener != null)
                            mMC200MStatusListener.onDeviceControlError(STOP_RECORDING, p.getErrorCode());
                    }

                    setStartType(START_NONE);
                }
                break;

                // The listener receives null in three cases: a missing packet, a null measurement
                // code, or a null start time, the last through makeRecordingInfo.
                case PacketType.GetRecordingInfoRes: {
                    GetRecordingInfoResPacket p = frame.getGetRecordingInfoResPacket();
                    if (p != null) {
                        if (p.getMeasurementCode() == null) {
                            if (mMC200MDataReceiveListener != null)
                                mMC200MDataReceiveListener.onRecordingInfo(null);
                        } else {
                            if (mMC200MDataReceiveListener != null)
                                mMC200MDataReceiveListener.onRecordingInfo(makeRecordingInfo(p.getMeasurementCode(), p.getStartTime(), p.getRecDuration(), p.getRecTime()));
                        }
                    } else {
                        if (mMC200MDataReceiveListener != null)
                            mMC200MDataReceiveListener.onRecordingInfo(null);
                    }
                }
                break;
            }
        }

        // Handles unsolicited report frames. Status frames carry battery data, bio-signal frames
        // drive heart rate and lead status, and any frame that carries ECG samples is forwarded
        // whatever its packet type.
        @Override
        public void onMC200MReportMakeFrame(MC200MFrame frame) {
            if (frame == null) return;

            switch (frame.getPtype()) {
                case PacketType.NotifyStatus: {
                    // The frame itself travels as the message object; handleMessage reads its
                    // battery value and calls the status listener from there instead of from
                    // inside the parser callback.
                    WeakRefHandler.sendHandler(handler, HANDLE_MSG_SEND_MAIN_BATTERY_INFO, 0, 0, frame, 10);
                }
                break;

                case PacketType.NotifyBioSignalStream: {
                    // Heart rate is computed before the lead check, and both read the same frame;
                    // neither step stops the ECG forwarding below.
                    onCalHeartRate(frame);
                    onUpdateLeadStatus(frame);
                }
                break;
            }

            // This check sits outside the switch, so ECG samples are forwarded from a
            // NotifyBioSignalStream frame and from any other report frame that holds them.
            if (frame.isExistEcg()) {
                ECGStreamData ecgStreamData = frame.getECGStreamData();
                if (ecgStreamData == null) return;

                // Write the debugging file
                if (getDebugFileWrite()) writeDebugFile(ecgStreamData);

                // The protocol-level ECG object is copied into the SDK ECG type before it is
                // handed out, so listeners never see parser classes.
                if (mMC200MDataReceiveListener != null)
                    mMC200MDataReceiveListener.onECGDataReceive(makeECGStreamData(ecgStreamData));
            }
        }
    };

    /**
     * Measurement code, duration and wait time are stored so the ControlSensorOPRes handler can
     * send a recording start later with the same values.
     */
    private void setMeasurementCode(String measurementCode) { this.measurementCode = measurementCode; }
    private String getMeasurementCode() { return measurementCode; }

    private void setDuration(long duration) { this.duration = duration; }
    private long getDuration() {return duration;}

    private void setWaitTime(int waitTime) { this.waitTime = waitTime; }
    private int getWaitTime() { return waitTime; }

    private void setDebugFileWrite(boolean debugFileWrite) { this.debugFileWrite = debugFileWrite; }
    private boolean getDebugFileWrite() {  return debugFileWrite; }

    /**
     * Feeds one frame's millivolt sample list into CalHeartRate and, when the algorithm yields a
     * value, posts an HRInfo to the handler. Returns 0 for a null frame, when no value is ready,
     * or when an exception is thrown before the value is read.
     */
    private int onCalHeartRate(MC200MFrame frame) {
        if(frame == null) return 0;

        int hr = 0;
        try {
            // init HR algorithm
            if (mCalHeartRate == null) {
                // Built on first use and prepared once with readyHRAlgorithm; the disconnect
                // callback and clear call its clear method, but the same instance is kept.
                mCalHeartRate = new CalHeartRate(mContext);
                mCalHeartRate.readyHRAlgorithm();
            }

            // read heartRate
            if (mCalHeartRate.hrCalc(frame.getECGStreamDatamVArrayList())) {

                // Reached only when hrCalc returns true for this frame; the computed value is
                // logged next to the heart rate the device itself put in the frame.
                hr = mCalHeartRate.getHeartRate();

                LibDebug.w(TAG, "Cal HR[" + hr + "] from deviceHR[" + frame.getHeartRate() + "]");

                // HRInfo collects sequence number, time, battery and lead state from the same
                // frame so the debug log line matches the sample that produced the heart rate.
                HRInfo hrInfo = new HRInfo();
                hrInfo.setHr(hr);
                hrInfo.setSeqNo(frame.getSequenceNumber());
                hrInfo.setSystemTime(frame.getSystemTime());
                hrInfo.setBatteryInfo(frame.getBatteryInfo());
                hrInfo.setLeadStatus(frame.getLeadOnOff());

                // arg1 carries the heart rate for the onHRChanged callback, and the object carries
                // the HRInfo that is written only when debug file writing is on.
                WeakRefHandler.sendHandler(handler, HANDLE_MSG_SEND_MAIN_HR_INFO, hr, 0, hrInfo, 10);
            }
        } catch (Exception e) {
            // Any failure in the algorithm is printed and swallowed, so one bad frame does not
            // stop ECG forwarding or the lead check that follow.
            e.printStackTrace();
        }

        return hr;
    }

    /**
     * Reports lead on/off only on a change. Two lead-on events in a row give one LEAD_ON callback,
     * because the second finds isLeadStatus already true.
     */
    private void onUpdateLeadStatus(MC200MFrame frame) {
        if(frame == null) return;
        // Without a status listener the method returns early, so neither lead flag is updated
        // while no listener is set.
        if(mMC200MStatusListener == null) return;

        // Frames without the lead event flag are ignored even if their lead bit differs from the
        // stored state.
        if(frame.isLeadOnOffEvent()) { // event flag set
            if(frame.getLeadOnOff()) { // Lead ON
                if(!isLeadStatus()) {
                    setIsLeadStatus(true);

                    if(mMC200MStatusListener!=null) { // lead connect callback
                        mMC200MStatusListener.onLeadStatus(MC200MStatusListener.LEAD_ON);
                    }

                    // currentLeadStatus follows isLeadStatus here; it is the value written into
                    // the debug log, while isLeadStatus is also reset on each new connection.
                    setCurrentLeadStatus(true);
                }
            }else { // Lead OFF
                if(isLeadStatus()) {
                    setIsLeadStatus(false);

                    if(mMC200MStatusListener!=null) { // lead disconnect callback
                        mMC200MStatusListener.onLeadStatus(MC200MStatusListener.LEAD_OFF);
                    }

                    setCurrentLeadStatus(false);
                }
            }
        }
    }

    /**
     * Sends the ControlSensorOP packet built without arguments; the handler calls it for
     * HANDLE_MSG_START_STREAMING. The result only says whether the write was issued, and a
     * SecurityException from the write yields false.
     */
    private synchronized boolean requestStartStreaming() {
        boolean result = false;

        try {
            byte[] packet = mMC200MPacketBuilder.makeControlSensorOPPacket(); //start streaming
            result = mMobiCAREBLEManager.writeCharacteristic(packet);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reduces the response flags to a code. Example: working 1, streaming 1, recording 0 gives 1;
     * working 1, streaming 1, recording 1 gives 2; all 0 gives 0; working 1 with streaming 0 gives
     * -1, as does a null packet.
     */
    private int onPatchStatus(ControlSensorOPResPacket p) {
        if(p == null) return -1;

        int responseCheck = -1;

        if(p.getWorking() == 0 && p.getStreaming() == 0 && p.getRecording() == 0) { // All Stop
            responseCheck = 0;
        } else if(p.getWorking() != 0 && p.getStreaming() != 0 && p.getRecording() != 0) { // working, streaming and recording
            responseCheck = 2;
        } else if(p.getWorking() != 0 && p.getStreaming() != 0 && p.getRecording() == 0) { // working and streaming
            responseCheck = 1;
        }

        return responseCheck;
    }

    // 1. 스트리밍 시작
    private boolean onSendStreamingStart() {
        // Builds ControlSensorOP from the stored streaming and working source IDs, each passed
        // through swap16 and getIntTo2Bytes. The return value only reflects the BLE write; the
        // device's answer arrives later in the ControlSensorOPRes case.
        if(mMC200MPacketBuilder == null) return false;
        if(mMobiCAREBLEManager==null) return false;

        boolean result = false;

        // Start MC200M Streaming Command
        byte[] packet = mMC200MPacketBuilder.makeControlSensorOPPacket(
                TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(getStreamingSourceID())),
                TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(getWorkingSourceID())));

        // write
        try { result = mMobiCAREBLEManager.writeCharacteristic(packet); } catch (SecurityException e) { e.printStackTrace(); }

        return result;
    }

    // 2. 레코딩 시작
    private boolean onSendRecordingStart(String measurementCode, int hour, int waitTime) {
        // The hour parameter is a duration in hours. Returns false for a null code or a missing
        // manager; the device's answer arrives later as StartRecordingRes.
        if(measurementCode == null) return false;
        if(mMobiCAREBLEManager==null) return false;

        boolean result = false;

        // ---------------------------------------< Start MC200M Recording >------------------------------------------------------------
        String localDateTime = TypeCoercion.getStartDateString(TypeCoercion.getMillisecondsTime(TypeCoercion.getCurrentDateTime()));
        // The current local time is turned into a string once and reused for both the RTC field
        // and this timestamp, so the two agree. Whole seconds are taken by integer division, for
        // example 5,250 ms gives 5, then written as 8 little-endian bytes.
        byte[] timestamp = ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN).putLong(TypeCoercion.getMillisecondsTime(localDateTime) / 1000L).array();

                // Duration goes to the device in seconds: hour times 3600, for example 24 hours
                // gives 86,400, swapped with swap32 and cast to int before being packed into 4
                // bytes.
                byte[] packet = mMC200MPacketBuilder.makeStartRecordingPacket(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(getRecordingSourceID())),
                measurementCode.getBytes(),
                TypeCoercion.getDateTimeToDoRTC(localDateTime),  //rtc
                timestamp, //timestamp
                TypeCoercion.getIntTo4Bytes((int) TypeCoercion.swap32(hour * 60L * 60L)), //duration in seconds
                TypeCoercion.getIntTo1Bytes(waitTime)) ;//waitTime
        // A SecurityException from the write is printed and the method returns false, as it does
        // for a write the manager refuses.
        try {
            // write
            result = mMobiCAREBLEManager.writeCharacteristic(packet);
        } catch (SecurityException e) { e.printStackTrace(); }

        return result;
    }

    /**
     * Sends the stop-recording command directly; the device answers with StopRecordingRes, which
     * clears the pending operation.
     */
    private boolean onSendStopRecording() {
        if(mMC200MPacketBuilder == null) return false;
        if(mMobiCAREBLEManager==null) return false;

        boolean result = false;

        byte[] packet = mMC200MPacketBuilder.makeStopRecordingPacket();
        try { result = mMobiCAREBLEManager.writeCharacteristic(packet); } catch (SecurityException e) { e.printStackTrace(); }

        return result;
    }

    /**
     * Builds and writes the power-off packet; false means the write was not issued or a component
     * is missing.
     */
    private boolean onSendPowerOFF() {
        if(mMC200MPacketBuilder == null) return false;
        if(mMobiCAREBLEManager==null) return false;

        boolean result = false;

        byte[] packet = mMC200MPacketBuilder.makePowerOFFPacket();
        try {
            result = mMobiCAREBLEManager.writeCharacteristic(packet);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Entry point for notification bytes. It picks the parser queue by characteristic UUID: report
     * notifications go to pushReport and command-response notifications go to push, and bytes from
     * any other characteristic are dropped.
     */
    private void receiveRawData(BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] data) {
        if (device == null || characteristic == null) return;
        if (data == null) return;

        // A characteristic whose UUID string cannot be obtained is ignored, which also covers a
        // null result.
        String strCharacteristic = BluetoothConfig.getCharacteristicUUID(characteristic);
        if (strCharacteristic == null) return;

        if (TypeCoercion.isStringEquals(strCharacteristic, BluetoothConfig.MC200M_CHARACTERISTIC_REPORT_NOTI_UUID)) { // report characteristic
            if (mProtocolParser != null) mProtocolParser.pushReport(data);

        } else if (TypeCoercion.isStringEquals(strCharacteristic, BluetoothConfig.MC200M_CHARACTERISTIC_NOTI_UUID)) { // receiver characteristic
            // 2. MProtocol Parser push
            if (mProtocolParser != null) mProtocolParser.push(data);
        }
    }

    // MC200M Internal Data Class to MC200M SDK Data Class -------------------------------------------------------------------------
    private DeviceInfo makeDeviceInfo(String macAddress, String serialNumber, String swVersion, long capacity, long freeSpace) {
        // Copies the response fields into the SDK DeviceInfo; any null string makes the whole
        // result null, while capacity and free size are copied as given.
        if(macAddress==null||serialNumber==null||swVersion==null) return null;
        DeviceInfo d = new DeviceInfo();
        d.setMacAddress(macAddress);
        d.setSerialNumber(serialNumber);
        d.setSwVersion(swVersion);
        d.setCapacity(capacity);
        d.setFreeSpace(freeSpace);
        return d;
    }

    /**
     * Copies recording details into RecordingInfo; a null measurement code or start time returns
     * null, which the caller passes on to the listener.
     */
    private RecordingInfo makeRecordingInfo(String mc, String dt, int d, long t) {
        if(mc==null || dt == null) return null;
        RecordingInfo r = new RecordingInfo();
        r.setMeasurementCode(mc);
        r.setStartDateTime(dt);
        r.setRecordingDuration(d);
        r.setRecordingTime(t);
        return r;
    }

    /**
     * Copies every field from the protocol ECG object into the SDK ECG object; the two classes
     * share a simple name, so both are fully qualified.
     */
    private com.zenrenor.bluetooth.le.object.ECGStreamData makeECGStreamData(com.zenrenor.protocol.mc200m.data.ECGStreamData d) {
        if(d == null) return null;
        com.zenrenor.bluetooth.le.object.ECGStreamData e = new com.zenrenor.bluetooth.le.object.ECGStreamData();
        e.setECGStreamData(d.getECGStreamData());
        e.setECGStreamDataFormVArray(d.getEcgStreamDataFormVArray());
        // The raw length is set only for a non-empty byte array, so a null or empty chunk leaves
        // the SDK object's default length.
        if(d.getECGStreamData()!=null && d.getECGStreamData().length>0) {
            e.setECGRawLength(d.getECGStreamData().length);
        }
        e.setSystemTime(d.getSystemTime());
        e.setEcgStreamDatamVArrayList(d.getEcgStreamDatamVArrayList());
        e.setEcgStreamDataADC(d.getEcgStreamDataADC());
        e.setSequenceNumber(d.getSequenceNumber());
        return e;
    }

    // Debugging file write -----------------------------------------------------------------------------------------------------
    private void writeDebugFile(ECGStreamData data) {
        // Writes one ECG chunk to the debug files. The first chunk after a connection opens new
        // files; later chunks first fill any missing start times, then roll over to new files when
        // LibDataFileSave says the period is over, and every path ends by appending the chunk.
        if (LibDataFileSave.getInstance(mContext).getReadyReceiveData()) {
            // first data after connection: create new files and save the first data
            LibDebug.e(TAG, "--------------------------- \ub370\uc774\ud130 \ucc98\uc74c \ubc1b\uc558\uc74c! \ud30c\uc77c \uc0dd\uc131\ud558\uace0 \ucc98\uc74c \ub370\uc774\ud130 \uc800\uc7a5 ~");
            // Cleared at once so only the first chunk after setDebugFileSettingValueInit takes
            // this branch.
            LibDataFileSave.getInstance(mContext).setReadyReceiveData(false);

            // Both file indices move up by one, for example ECG index 3 becomes 4, so a new
            // connection never reuses the previous file names.
            int ecgFileIdx = LibDataFileSave.getInstance(mContext).getEcgFileSaveIdx() + 1;
            LibDataFileSave.getInstance(mContext).setEcgFileSaveIdx(ecgFileIdx);
            int logFileIdx = LibDataFileSave.getInstance(mContext).getLogFileSaveIdx() + 1;
            LibDataFileSave.getInstance(mContext).setLogFileSaveIdx(logFileIdx);
            // The per-file log counter starts again at 0 for the new log file.
            LibDataFileSave.getInstance(mContext).setLogIdx(0L);
            // Both start times take the device time of this first chunk, and that time goes into
            // the file names built next.
            LibDataFileSave.getInstance(mContext).setEcgFileSaveStartTime(data.getSystemTime());
            LibDataFileSave.getInstance(mContext).setLogFileSaveStartTime(data.getSystemTime());

            Object[] ecgFileArgs = {
                    TypeCoercion.getDataFileDateFormat(LibDataFileSave.getInstance(mContext).getEcgFileSaveStartTime()),
                    String.valueOf(data.getSequenceNumber()),
                    LibDataFileSave.getInstance(mContext).getEcgFileSaveIdx() };
            // The name is filled from the start time, this chunk's sequence number and the file
            // index, then joined with the base path, folder and separator.
            String ecgFileName = String.format(LibDataFileSave.ECG_FILE_NAME_FORMAT, ecgFileArgs);
            if (ecgFileName != null && !ecgFileName.isEmpty()) {
                String ecgPathName = LibDataFileSave.BASE_PATH + LibDataFileSave.ECG_DATA_SAVE_FOLDER + LibDataFileSave.FOLDER_DIVISION + ecgFileName;
                LibDataFileSave.getInstance(mContext).setEcgFileSaveName(ecgPathName);
                LibDebug.e(TAG, "---------------------------ECG \ud30c\uc77c \uc0dd\uc131[" + ecgPathName + "]");
            }

            Object[] logFileArgs = {
                    TypeCoercion.getDataFileDateFormat(LibDataFileSave.getInstance(mContext).getLogFileSaveStartTime()),
                    String.valueOf(data.getSequenceNumber()),
                    LibDataFileSave.getInstance(mContext).getLogFileSaveIdx() };
            String logFileName = String.format(LibDataFileSave.LOG_FILE_NAME_FORMAT, logFileArgs);
            if (logFileName != null && !logFileName.isEmpty()) {
                String logPathName = LibDataFileSave.BASE_PATH + LibDataFileSave.LOG_DATA_SAVE_FOLDER + LibDataFileSave.FOLDER_DIVISION + logFileName;
                LibDataFileSave.getInstance(mContext).setLogFileSaveName(logPathName);
                LibDebug.e(TAG, "---------------------------Log \ud30c\uc77c \uc0dd\uc131[" + logPathName + "]");
            }

            // The chunk that opened the files is written to them as well, so it is not lost.
            LibDataFileSave.getInstance(mContext).writeECGData(data.getECGStreamData());
        } else {
            // Recovers when the connection time or file start time is still unset: the missing
            // times come from this chunk, and names are rebuilt with the current indices, not
            // incremented ones.
            if (LibDataFileSave.getInstance(mContext).getDeviceConnTime() <= 0L
                    || LibDataFileSave.getInstance(mContext).getEcgFileSaveStartTime() <= 0L) {
                if (LibDataFileSave.getInstance(mContext).getDeviceConnTime() <= 0L) {
                    LibDataFileSave.getInstance(mContext).setDeviceConnTime(data.getSystemTime());
                }
                if (LibDataFileSave.getInstance(mContext).getEcgFileSaveStartTime() <= 0L) {
                    LibDataFileSave.getInstance(mContext).setEcgFileSaveStartTime(data.getSystemTime());
                    LibDataFileSave.getInstance(mContext).setLogFileSaveStartTime(data.getSystemTime());
                }

                Object[] ecgFileArgs = {
                        TypeCoercion.getDataFileDateFormat(LibDataFileSave.getInstance(mContext).getEcgFileSaveStartTime()),
                        String.valueOf(data.getSequenceNumber()),
                        LibDataFileSave.getInstance(mContext).getEcgFileSaveIdx() };
                String ecgFileName = String.format(LibDataFileSave.ECG_FILE_NAME_FORMAT, ecgFileArgs);
                if (ecgFileName != null && !ecgFileName.isEmpty()) {
                    String ecgPathName = LibDataFileSave.BASE_PATH + LibDataFileSave.ECG_DATA_SAVE_FOLDER + LibDataFileSave.FOLDER_DIVISION + ecgFileName;
                    LibDataFileSave.getInstance(mContext).setEcgFileSaveName(ecgPathName);
                    LibDebug.e(TAG, "---------------------------ECG \ud30c\uc77c \uc0dd\uc131[" + ecgPathName + "]");
                }

                Object[] logFileArgs = {
                        TypeCoercion.getDataFileDateFormat(LibDataFileSave.getInstance(mContext).getLogFileSaveStartTime()),
                        String.valueOf(data.getSequenceNumber()),
                        LibDataFileSave.getInstance(mContext).getLogFileSaveIdx() };
                String logFileName = String.format(LibDataFileSave.LOG_FILE_NAME_FORMAT, logFileArgs);
                if (logFileName != null && !logFileName.isEmpty()) {
                    String logPathName = LibDataFileSave.BASE_PATH + LibDataFileSave.LOG_DATA_SAVE_FOLDER + LibDataFileSave.FOLDER_DIVISION + logFileName;
                    LibDataFileSave.getInstance(mContext).setLogFileSaveName(logPathName);
                    LibDebug.e(TAG, "---------------------------LOG \ud30c\uc77c \uc0dd\uc131[" + logPathName + "]");
                }
            }

            // Rollover keeps a sequence: indices go up by one and start times move to this chunk,
            // so the next file name differs from the last by index and time.
            if (LibDataFileSave.getInstance(mContext).isNewECGDataFileCreate()) {
                // file period elapsed: create new files
                LibDebug.e(TAG, "--------------------------- 3\uc2dc\uac04 \uc9c0\ub0ac\uc2b5\ub2c8\ub2e4 ~ \ud30c\uc77c \uc0c8\ub86d\uac8c \uc0dd\uc131\ud569\ub2c8\ub2e4!");
                int ecgFileIdx = LibDataFileSave.getInstance(mContext).getEcgFileSaveIdx() + 1;
                LibDataFileSave.getInstance(mContext).setEcgFileSaveStartTime(data.getSystemTime());
                LibDataFileSave.getInstance(mContext).setEcgFileSaveIdx(ecgFileIdx);
                int logFileIdx = LibDataFileSave.getInstance(mContext).getLogFileSaveIdx() + 1;
                LibDataFileSave.getInstance(mContext).setLogFileSaveStartTime(data.getSystemTime());
                LibDataFileSave.getInstance(mContext).setLogFileSaveIdx(logFileIdx);

                Object[] ecgFileArgs = {
                        TypeCoercion.getDataFileDateFormat(LibDataFileSave.getInstance(mContext).getEcgFileSaveStartTime()),
                        String.valueOf(data.getSequenceNumber()),
                        LibDataFileSave.getInstance(mContext).getEcgFileSaveIdx() };
                String ecgFileName = String.format(LibDataFileSave.ECG_FILE_NAME_FORMAT, ecgFileArgs);
                if (ecgFileName != null && !ecgFileName.isEmpty()) {
                    String ecgPathName = LibDataFileSave.BASE_PATH + LibDataFileSave.ECG_DATA_SAVE_FOLDER + LibDataFileSave.FOLDER_DIVISION + ecgFileName;
                    LibDataFileSave.getInstance(mContext).setEcgFileSaveName(ecgPathName);
                    LibDebug.e(TAG, "---------------------------ECG \ud30c\uc77c \uc0dd\uc131[" + ecgPathName + "]");
                }

                Object[] logFileArgs = {
                        TypeCoercion.getDataFileDateFormat(LibDataFileSave.getInstance(mContext).getLogFileSaveStartTime()),
                        String.valueOf(data.getSequenceNumber()),
                        LibDataFileSave.getInstance(mContext).getLogFileSaveIdx() };
                String logFileName = String.format(LibDataFileSave.LOG_FILE_NAME_FORMAT, logFileArgs);
                if (logFileName != null && !logFileName.isEmpty()) {
                    String logPathName = LibDataFileSave.BASE_PATH + LibDataFileSave.LOG_DATA_SAVE_FOLDER + LibDataFileSave.FOLDER_DIVISION + logFileName;
                    LibDataFileSave.getInstance(mContext).setLogFileSaveName(logPathName);
                    LibDebug.e(TAG, "---------------------------Log \ud30c\uc77c \uc0dd\uc131[" + logPathName + "]");
                }
            }

            // Every chunk that does not open files on connection is appended here, after any
            // rename above.
            LibDataFileSave.getInstance(mContext).writeECGData(data.getECGStreamData());
        }
    }

    /**
     * Prepares debug writing for a new connection or resets it on disconnect. The zero ECG start
     * time and the ready flag send the next chunk down the first branch of writeDebugFile.
     */
    private void setDebugFileSettingValueInit(long deviceConnTime) {
        LibDataFileSave.getInstance(mContext).setDeviceConnTime(deviceConnTime);
        LibDataFileSave.getInstance(mContext).setEcgFileSaveStartTime(0L);
        LibDataFileSave.getInstance(mContext).setReadyReceiveData(true);
        LibDataFileSave.getInstance(mContext).setReadyWriteLogData(true);
    }

    /**
     * Stores the context and listeners, turns debug writing off, then builds the components in
     * init; every listener may be null.
     */
    public MobiCAREMC200MControl(Context context, BLEControlListener bleControlListener, MC200MStatusListener statusl, MC200MDataReceiveListener datal) {
        mContext = context;
        mMC200MStatusListener = statusl;
        mMC200MDataReceiveListener = datal;
        mBLEControlListener = bleControlListener;

        // Debug writing must be set before init, because init reads the flag to decide whether to
        // prepare LibDataFileSave.
        setDebugFileWrite(false);

        init(mBLEControlListener);
    }

    /**
     * Same as the four-argument constructor but without a data listener, so data callbacks are
     * skipped.
     */
    public MobiCAREMC200MControl(Context context, BLEControlListener bleControlListener, MC200MStatusListener statusl) {
        mContext = context;
        mMC200MStatusListener = statusl;
        mBLEControlListener = bleControlListener;

        setDebugFileWrite(false);

        init(mBLEControlListener);
    }

    /**
     * Creates each component only when its field is null, so a second call keeps existing
     * instances. The parser gets iMC200MProtocolListener and the manager gets
     * iBluetoothLEListener, which closes the loop from BLE bytes to frames.
     */
    private void init(BLEControlListener bleControlListener) {
        // Handler init
        if(handler == null) handler = new WeakRefHandler(iOnHandlerMessage);
        // Packet Builder init
        if (mMC200MPacketBuilder == null) mMC200MPacketBuilder = PacketBuilder.getInstance();
        // Parser Init
        if (mProtocolParser == null) mProtocolParser = new MProtocolParser(iMC200MProtocolListener);
        // BluetoothLE Manager Init
        if (mMobiCAREBLEManager == null) mMobiCAREBLEManager = new MobiCAREBluetoothLEManager(mContext, mBLEControlListener, iBluetoothLEListener);
        // Scanner Init
        if (mMobiCAREBluetoothLeScanner == null) mMobiCAREBluetoothLeScanner = new MobiCAREBluetoothLeScanner(mContext, mBLEControlListener);

        // All three source IDs start at 0 until a start method stores real values.
        setStreamingSourceID(0);
        setWorkingSourceID(0);
        setRecordingSourceID(0);

        if(getDebugFileWrite()) {
            // debug mode init
            LibDataFileSave.getInstance(mContext);
        }
    }

    private void setStartType(int startType) {
        this.startType = startType;
    }

    private int getStartType() {
        return this.startType;
    }

    private void setStreamingSourceID(int streamingSourceID) { this.streamingSourceID = streamingSourceID; }
    private int getStreamingSourceID() { return streamingSourceID;}

    private void setWorkingSourceID(int workingSourceID) { this.workingSourceID = workingSourceID;}
    private int getWorkingSourceID() { return workingSourceID;}

    private void setRecordingSourceID(int recordingSourceID) { this.recordingSourceID = recordingSourceID;}
    private int getRecordingSourceID() { return recordingSourceID;}

    // --------------------------------------- < Bluetooth LE Manager > --------------------------------------------------------
    public synchronized boolean startLeScan(int scanType, String scanFilter) {
        // Delegates to the scanner; false means the scanner is missing or refused the scan.
        if (mMobiCAREBluetoothLeScanner == null) return false;

        return mMobiCAREBluetoothLeScanner.startLEScan(scanType, scanFilter);
    }

    public synchronized void stopLeScan() {
        if (mMobiCAREBluetoothLeScanner == null) return;

        mMobiCAREBluetoothLeScanner.stopLeScan();
    }

    /**
     * Connects through the manager; a null device or missing manager returns false without trying.
     * The true result only means the attempt was started.
     */
    public synchronized boolean mobiCAREMC200MConnected(int connectType, BluetoothDevice device) {
        boolean result = false;

        if (mMobiCAREBLEManager == null) return false;
        if (device == null) return false;

        result = mMobiCAREBLEManager.leDeviceConnect(connectType, device);

        return result;
    }

    /**
     * Asks the manager to disconnect; the parser is stopped later in onConnectionStateChange when
     * the disconnected state arrives.
     */
    public synchronized boolean mobiCAREMC200MDisconnected() {
        boolean result = false;

        if (mMobiCAREBLEManager == null) return false;

        result = mMobiCAREBLEManager.leDeviceDisconnect();

        return result;
    }

    // streamingSourceID -> 스트리밍 시작
    public boolean startStreaming(int streamingSourceID, int workingSourceID, int recordingSourceID) {
        // Stores caller-chosen source IDs and marks streaming as pending before sending, so a
        // ControlSensorOPRes that reports the device idle resends the same IDs.
        if(mContext == null) return false;
        if(mProtocolParser == null) return false;

        setStreamingSourceID(streamingSourceID);
        setWorkingSourceID(workingSourceID);
        setRecordingSourceID(recordingSourceID);
        setStartType(START_STREAMING);

        return onSendStreamingStart();
    }

    public boolean startStreaming() {
        if (mContext == null) return false;
        if (mProtocolParser == null) return false;

        // Default streaming uses the ECG-only working source; recordingSourceID keeps its current
        // value.
        setStreamingSourceID(SourceID.CONTROL_SENSOR_STREAMING);
        setWorkingSourceID(SourceID.CONTROL_SENSOR_WORKING_ONLY_ECG);
        setStartType(START_STREAMING);

        return onSendStreamingStart();
    }

    public boolean startStreamingWithActivity() {
        if (mContext == null) return false;
        if (mProtocolParser == null) return false;

        // The streaming source is a bitwise OR of the ECG and acceleration bits, so both signals
        // are requested in one command.
        setStreamingSourceID(SourceID.ECG | SourceID.ACCEL);
        setWorkingSourceID(SourceID.CONTROL_SENSOR_WORKING);
        setStartType(START_STREAMING);

        return onSendStreamingStart();
    }

    // 스트리밍 중지
    public boolean stopStreaming() {
        // Sends ControlSensorOP with only the ECG_STOP source. startType is left unchanged, so a
        // pending start is still waiting for the response.
        if (mMobiCAREBLEManager == null) return false;
        if (mMC200MPacketBuilder == null) return false;

        boolean result = false;

        try {
            byte[] packet = mMC200MPacketBuilder.makeControlSensorOPPacket(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(SourceID.ECG_STOP)));
            result = mMobiCAREBLEManager.writeCharacteristic(packet);
        } catch (SecurityException e) { e.printStackTrace();}

        return result;
    }

    /**
     * The answer arrives as GetDeviceInfoRes and reaches onDeviceInfo; this result only tells
     * whether the write was issued.
     */
    public synchronized boolean requestGetDeviceInfo() {
        boolean result = false;
        try {
            byte[] packet = mMC200MPacketBuilder.makeGetDeviceInfoPacket();
            result = mMobiCAREBLEManager.writeCharacteristic(packet);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The answer arrives as GetRecordingInfoRes and reaches onRecordingInfo, possibly with null.
     */
    public synchronized boolean requestGetRecordingInfo() {
        boolean result = false;

        try {
            byte[] packet = mMC200MPacketBuilder.makeGetRecordingInfoPacket();
            result = mMobiCAREBLEManager.writeCharacteristic(packet);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return result;
    }

    // debugging 모드
    public synchronized boolean setDebugLogWrite(boolean active) {
        // Always returns true. Turning debug writing on also creates the LibDataFileSave instance
        // so the next chunk can be written.
        setDebugFileWrite(active);

        if(active) LibDataFileSave.getInstance(mContext); // log file init

        return true;
    }

    /**
     * The duration is in hours and is cast to int before sending, so only values that fit in an
     * int keep their meaning. The recording source is the default recording ID.
     */
    public synchronized boolean startRecording(String measurementCode, long duration, int waitTime) {
        if(mContext == null) return false;
        if(measurementCode == null) return false;

        setMeasurementCode(measurementCode);
        setDuration(duration);
        setWaitTime(waitTime);
        setRecordingSourceID(SourceID.CONTROL_SENSOR_RECORDING);
        setStartType(START_RECORDING);

        return onSendRecordingStart(getMeasurementCode(), (int)getDuration(), getWaitTime());
    }

    public synchronized boolean startRecordingWithActivity(String measurementCode, long duration, int waitTime) {
        if(mContext == null) return false;
        if(measurementCode == null) return false;

        setMeasurementCode(measurementCode);
        setDuration(duration);
        setWaitTime(waitTime);
        // Recording uses both the ECG and acceleration source bits.
        setRecordingSourceID(SourceID.ECG | SourceID.ACCEL);
        setStartType(5);

        return onSendRecordingStart(getMeasurementCode(), (int)getDuration(), getWaitTime());
    }

    /**
     * Same as startRecording but with a caller-chosen recording source ID.
     */
    public synchronized boolean startRecording(int recordingSourceID, String measurementCode, long duration, int waitTime) {
        if(mContext == null) return false;
        if(measurementCode == null) return false;

        setMeasurementCode(measurementCode);
        setDuration(duration);
        setWaitTime(waitTime);
        setRecordingSourceID(recordingSourceID);
        setStartType(START_RECORDING);

        return onSendRecordingStart(getMeasurementCode(), (int)getDuration(), getWaitTime());
    }

    /**
     * Sends the stop command directly; unlike the start methods, it leaves startType unchanged.
     */
    public synchronized boolean stopRecording() {
        if(mContext == null) return false;

        return onSendStopRecording();
    }

    /**
     * Power-off is sent without changing any stored state; a later disconnect callback stops the
     * parser.
     */
    public synchronized boolean onMobiCAREPowerOFF() {
        return onSendPowerOFF();
    }

    // ==================================== < Bluetooth LE > ==============================================================
    // BLE Callback-----------------------------------------------------------------------------------------------------------------
    private IBluetoothLEListener iBluetoothLEListener = new IBluetoothLEListener() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A null gatt is ignored, so no state changes for such a callback.
            if(gatt == null) return;

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 1. ble status connect
                if(mProtocolParser != null && !mProtocolParser.isProcessStarted()) { // First Parser start
                    // The parser thread is started only on the first connection; later connections
                    // clear leftover queued bytes and call sleepParser(true) instead of starting
                    // it again.
                    mProtocolParser.startParser();
                }else { // Parser restart(resume)
                    mProtocolParser.queueClear();
                    mProtocolParser.sleepParser(true);
                }

                // Lead state is reset on connect so the first lead-on event of the new session
                // always produces a LEAD_ON callback.
                setIsLeadStatus(false);

                if(getDebugFileWrite()) {
                    // With debug writing on, each connection records the system time and sets up
                    // new files for the first chunk.
                    setDebugFileSettingValueInit(TypeCoercion.getSystemTime());
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // 1. ble status Disconnect
                if(mProtocolParser != null) mProtocolParser.stopParser(); // stop parsing

                // 2. Internal Data Init
                if(mCalHeartRate != null) mCalHeartRate.clear();

                if(getDebugFileWrite()) {
                    // Passing 0 clears the connection time so writeDebugFile fills it from the
                    // next chunk's time.
                    setDebugFileSettingValueInit(0L);
                }

                // Schedules HANDLE_MSG_BLE_SCAN_RETRY with a 5000 delay argument; clearHandler
                // removes it if deInit runs first.
                WeakRefHandler.sendHandler(handler, HANDLE_MSG_BLE_SCAN_RETRY, 0, 0, null, 5000);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Scanning stops once services are discovered, so it does not keep running during the
            // session.
            if(mMobiCAREBluetoothLeScanner != null) mMobiCAREBluetoothLeScanner.stopLeScan();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Changed characteristic bytes go straight to routing by UUID.
            receiveRawData(gatt.getDevice(), characteristic, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {/** nothing */}
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) { /** nothing */}

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {/** nothing */}

        @Override
        public void onBluetoothScanStatus(int status) { /** nothing */}
    };

    // -------------------------------------------------------------------------------------------------------------------------
    private void clear() {
        // Stops the parser and clears the heart-rate algorithm without releasing them; deInit
        // calls it before it drops the references.
        if(mProtocolParser!=null) mProtocolParser.stopParser(); // stop parsing

        if(mCalHeartRate != null) mCalHeartRate.clear();
    }

    private IOnHandlerMessage iOnHandlerMessage = new IOnHandlerMessage() {

        @Override
        public void handleMessage(Message msg) {
            // Defaults let a null message fall through the switch with what 0, which matches no
            // case.
            int what = 0;
            int arg1 = 0;
            Object msgObj = null;

            if(msg != null) {
                what = msg.what;
                arg1 = msg.arg1;
                msgObj = msg.obj;
            }

            switch(what) {
                case HANDLE_MSG_START_STREAMING:
                    requestStartStreaming();
                    break;

                case HANDLE_MSG_SEND_MAIN_BATTERY_INFO: {
                    // The battery message carries the whole frame; frames without battery info
                    // change nothing.
                    MC200MFrame frame = (MC200MFrame) msgObj;
                    if(frame != null && frame.isExistBatteryInfo()) {
                        int battery = frame.getBatteryInfo();

                        // The listener gets both the stage computed by
                        // MC200MPacketOperationManager and the raw value, and the raw value is
                        // stored for the debug log.
                        if(mMC200MStatusListener != null)
                            mMC200MStatusListener.onBatteryStatus(MC200MPacketOperationManager.getMC200MBatteryStage(battery), battery);

                        setCurrentBatteryLevel(battery);
                    }
                } break;

                case HANDLE_MSG_SEND_MAIN_HR_INFO: {
                    // 1. hr callback
                    if(mMC200MStatusListener!=null) mMC200MStatusListener.onHRChanged(arg1);

                    // The HRInfo is logged with the latest battery level and lead state, which may
                    // come from earlier frames than the heart rate.
                    if(getDebugFileWrite()) {
                        HRInfo info = (HRInfo) msgObj;
                        if(info != null) {
                            LibDataFileSave.getInstance(mContext).writeLogData(info, getCurrentBatteryLevel(), getCurrentLeadStatus());
                        }
                    }

                } break;
            }
        }
    };

    /**
     * isLeadStatus is the change-detection flag used by onUpdateLeadStatus; it is reset to false
     * on each connection.
     */
    public boolean isLeadStatus() {
        return isLeadStatus;
    }

    public void setIsLeadStatus(boolean isLeadStatus) { this.isLeadStatus = isLeadStatus; }

    /**
     * currentLeadStatus is written only on a lead change and read for the debug log.
     */
    public void setCurrentLeadStatus(boolean currentLeadStatus) { this.currentLeadStatus = currentLeadStatus; }
    public boolean getCurrentLeadStatus() {
        return this.currentLeadStatus;
    }

    /**
     * Updated only by the battery message in handleMessage; it stays 0 until the first battery
     * report.
     */
    public void setCurrentBatteryLevel(int currentBatteryLevel) { this.currentBatteryLevel = currentBatteryLevel; }
    public int getCurrentBatteryLevel() {
        return this.currentBatteryLevel;
    }

    /**
     * Removes every message code this class defines so nothing queued runs after teardown.
     */
    public void clearHandler() {
        WeakRefHandler.stopHandler(handler, HANDLE_MSG_GATT_WRITE_CONTROL_SENSOR_OP, HANDLE_MSG_SEND_MAIN_BATTERY_INFO, HANDLE_MSG_START_STREAMING, HANDLE_MSG_SEND_MAIN_HR_INFO, HANDLE_MSG_BLE_SCAN_RETRY);
    }

    /**
     * Order matters: handler messages are removed first so none runs against components that are
     * about to be nulled, then the parser and heart-rate state are stopped and cleared before the
     * references are released.
     */
    public void deInit() {
        clearHandler();
        clear();

        // Protocol Parser-------------------------------------------------------------------------------------------
        if (mMC200MPacketBuilder != null) {
            // Only the reference is dropped; the builder comes from PacketBuilder.getInstance and
            // has no deInit call here.
            mMC200MPacketBuilder = null;
        }

        if(mProtocolParser != null) {
            // The parser's own deInit runs before its reference is dropped.
            mProtocolParser.deInit();
            mProtocolParser = null;
        }

        // HR Algorithm(Debugging)----------------------------------------------------------------------------------
        if(mCalHeartRate != null) {
            mCalHeartRate = null;
        }

        // BluetoothLE Manager---------------------------------------------------------------------------------------
        if(mMobiCAREBLEManager != null) {
            // The manager and the scanner each get deInit before being nulled; after this, the
            // public methods that check these fields return false.
            mMobiCAREBLEManager.deInit();
            mMobiCAREBLEManager = null;
        }

        // Scanner Manager-------------------------------------------------------------------------------------------
        if (mMobiCAREBluetoothLeScanner != null) {
            mMobiCAREBluetoothLeScanner.deInit();
            mMobiCAREBluetoothLeScanner = null;
        }
    }
}
