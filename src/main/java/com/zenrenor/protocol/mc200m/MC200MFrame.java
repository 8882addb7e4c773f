/*
 * Turns a raw MC200M byte frame into a structured object. makeFrame validates the length and both
 * sync words, reads the fixed header and slices out the payload. make then stamps the receive time
 * and passes the payload to the packet class chosen by the type byte, storing the result in the
 * matching typed field. Only that one field is filled, so the many isExist and get helpers
 * null-check the bio-signal, IMU or status packet and return null, 0 or false when it is absent.
 * deInit later drops the payload bytes and the date string.
 */
package com.zenrenor.protocol.mc200m;

import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.data.ECGStreamData;
import com.zenrenor.protocol.mc200m.obj.PacketType;
import com.zenrenor.protocol.mc200m.payload.ControlSensorOPResPacket;
import com.zenrenor.protocol.mc200m.payload.FormatStorageResPacket;
import com.zenrenor.protocol.mc200m.payload.GetDeviceInfoResPacket;
import com.zenrenor.protocol.mc200m.payload.GetRecordingInfoResPacket;
import com.zenrenor.protocol.mc200m.payload.NotiBioSignalStreamPacket;
import com.zenrenor.protocol.mc200m.payload.NotiFormatProgressPacket;
import com.zenrenor.protocol.mc200m.payload.NotiIMUSignalStreamPacket;
import com.zenrenor.protocol.mc200m.payload.NotiStatusPacket;
import com.zenrenor.protocol.mc200m.payload.PowerOffResPacket;
import com.zenrenor.protocol.mc200m.payload.ReadSensorRegResPacket;
import com.zenrenor.protocol.mc200m.payload.RegisterKeyPacket;
import com.zenrenor.protocol.mc200m.payload.StartRecordingResPacket;
import com.zenrenor.protocol.mc200m.payload.StopRecordingResPacket;
import com.zenrenor.protocol.mc200m.payload.WriteSensorRegResPacket;

import java.math.BigDecimal;
import java.util.List;

public class MC200MFrame {
    public static final String TAG = "MC200MFrame";

    /**
     * These header fields are filled by makeFrame in wire order. The layout is a 4-byte start word
     * at offset 0, a 1-byte id at 4, a 2-byte seq at 5, a 1-byte flag at 7, a 1-byte ptype at 8
     * and a 2-byte payload length at 9. The payload starts at 11, and a 4-byte end word follows
     * right after it.
     */
    public int syncWordStart;
    public int id;
    public int seq;
    public int flag;
    public int ptype;
    public int payloadLength;
    public byte[] payload;
    public int syncWordEnd;

    /**
     * Only make sets these two fields, both from one clock reading taken before the bytes are
     * parsed. A frame built by makeFrame alone keeps null and 0 here.
     */
    public String dateTime = null;
    public long systemTime = 0;

    /**
     * These are the typed response payloads. make sets at most one of them, the one matching
     * ptype, and leaves the rest null.
     */
    public RegisterKeyPacket registerKey = null;
    public GetDeviceInfoResPacket deviceInfo = null;
    public ReadSensorRegResPacket readSensorReg = null;
    public WriteSensorRegResPacket writeSensorReg = null;
    public ControlSensorOPResPacket controlSensorOp = null;
    public FormatStorageResPacket formatStorage = null;
    public StartRecordingResPacket startRecording = null;
    public StopRecordingResPacket stopRecording = null;
    public GetRecordingInfoResPacket recordingInfo = null;
    public PowerOffResPacket powerOff = null;

    /**
     * These are the notification payloads. The helper methods below read only notiBioSignalStream,
     * notiImuSignalStream and notiStatus, and each read is guarded against null.
     */
    public NotiStatusPacket notiStatus = null;
    public NotiFormatProgressPacket notiFormatProgress = null;
    public NotiBioSignalStreamPacket notiBioSignalStream = null;
    public NotiIMUSignalStreamPacket notiImuSignalStream = null;

    /**
     * Releases the payload bytes and the date string. The parsed packet objects and header numbers
     * stay, so getters on them still work after this call.
     */
    public void deInit() {
        payload = null;
        dateTime = null;
    }

    /**
     * A sequence number of 0 counts as present, unlike heart rate and battery, which need a value
     * above 0.
     */
    public boolean isExistSequenceNumber() {
        boolean result = false;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getSeqNo() >= 0) {
                result = true;
            }
        }

        return result;
    }

    public boolean isExistEcg() {
        boolean result = false;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getECGStreamData() != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Any event code above 0 counts as a lead event; getLeadOnOff then tells which kind it is.
     */
    public boolean isLeadOnOffEvent() {
        boolean result = false;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getEvent() > 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * A heart rate of 0 or below is treated as no reading.
     */
    public boolean isExistHeartRate() {
        boolean result = false;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getHr() > 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * This reads the activity value from the bio-signal stream, not from the IMU stream packet. An
     * activity of 0 counts as present and a negative one as absent.
     */
    public boolean isExistImu() {
        boolean result = false;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getActivity() >= 0) {
                result = true;
            }
        }

        return result;
    }

    public boolean isExistBioZ() {
        boolean result = false;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getBioZData() != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The accel and gyro checks read the IMU stream packet only, so they return false for frames
     * that carry a bio-signal stream.
     */
    public boolean isExistAccel() {
        boolean result = false;

        if (notiImuSignalStream != null) {
            if (notiImuSignalStream.getAccelData() != null) {
                result = true;
            }
        }

        return result;
    }

    public boolean isExistGyro() {
        boolean result = false;

        if (notiImuSignalStream != null) {
            if (notiImuSignalStream.getGyroData() != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns 0 both when there is no bio-signal stream and when its seqNo is negative, and 0 is
     * also a valid sequence number. Call isExistSequenceNumber first to tell these cases apart.
     */
    public long getSequenceNumber() {
        long resultValue = 0;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getSeqNo() >= 0) {
                resultValue = notiBioSignalStream.getSeqNo();
            }
        }

        return resultValue;
    }

    /**
     * Battery counts as present only when it is above 0. getBatteryInfo, by contrast, returns the
     * stored value, even 0 or negative, whenever a status packet exists.
     */
    public boolean isExistBatteryInfo() {
        boolean result = false;

        if (notiStatus != null) {
            if (notiStatus.getBattery() > 0) {
                result = true;
            }
        }

        return result;
    }


    /**
     * Each raw-buffer getter returns the array held by the data object, or null when either the
     * stream packet or its data block is missing.
     */
    public byte[] getBioZRawBuffer() {
        byte[] result = null;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getBioZData() != null) {
                result = notiBioSignalStream.getBioZData().getStreamData();
            }
        }

        return result;
    }

    public byte[] getAccelRawBuffer() {
        byte[] result = null;

        if (notiImuSignalStream != null) {
            if (notiImuSignalStream.getAccelData() != null) {
                result = notiImuSignalStream.getAccelData().getStreamData();
            }
        }

        return result;
    }

    public byte[] getGyroRawBuffer() {
        byte[] result = null;

        if (notiImuSignalStream != null) {
            if (notiImuSignalStream.getGyroData() != null) {
                result = notiImuSignalStream.getGyroData().getStreamData();
            }
        }

        return result;
    }

    /**
     * The int buffers come from the same data blocks as the raw buffers. Callers must check for
     * null, because a frame of any other packet type yields null here.
     */
    public int[] getBioZIntBuffer() {
        int[] result = null;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getBioZData() != null) {
                result = notiBioSignalStream.getBioZData().getIBioZDataList();
            }
        }

        return result;
    }

    public int[] getAccelIntBuffer() {
        int[] result = null;

        if (notiImuSignalStream != null) {
            if (notiImuSignalStream.getAccelData() != null) {
                result = notiImuSignalStream.getAccelData().getIAccelDataList();
            }
        }

        return result;
    }

    public int[] getGyroIntBuffer() {
        int[] result = null;

        if (notiImuSignalStream != null) {
            if (notiImuSignalStream.getGyroData() != null) {
                result = notiImuSignalStream.getGyroData().getIGyroDataList();
            }
        }

        return result;
    }

    /**
     * Returns the ECG block object itself, while getECGRawData returns that block's bytes and the
     * two mV getters return its converted values.
     */
    public ECGStreamData getECGStreamData() {
        ECGStreamData result = null;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getECGStreamData() != null) {
                result = notiBioSignalStream.getECGStreamData();
            }
        }

        return result;
    }

    public byte[] getECGRawData() {
        byte[] result = null;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getECGStreamData() != null) {
                result = notiBioSignalStream.getECGStreamData().getECGStreamData();
            }
        }

        return result;
    }

    /**
     * Returns the mV values as an array; the list variant below reads the same block through a
     * separate accessor.
     */
    public BigDecimal[] getECGStreamDatamVArray() {
        BigDecimal[] result = null;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getECGStreamData() != null) {
                result = notiBioSignalStream.getECGStreamData().getEcgStreamDataFormVArray();
            }
        }

        return result;
    }

    public List<BigDecimal> getECGStreamDatamVArrayList() {
        List<BigDecimal> result = null;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getECGStreamData() != null) {
                result =  notiBioSignalStream.getECGStreamData().getEcgStreamDatamVArrayList();
            }
        }

        return result;
    }

    public List<BigDecimal> getBioZRawData() {
        List<BigDecimal> result = null;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getBioZData() != null) {
                result = notiBioSignalStream.getBioZData().getBioZDataList();
            }
        }

        return result;
    }

    public List<BigDecimal> getAccelRawData() {
        List<BigDecimal> result = null;

        if (notiImuSignalStream != null) {
            if (notiImuSignalStream.getAccelData() != null) {
                result = notiImuSignalStream.getAccelData().getAccelDataList();
            }
        }

        return result;
    }

    public List<BigDecimal> getGyroRawData() {
        List<BigDecimal> result = null;

        if (notiImuSignalStream != null) {
            if (notiImuSignalStream.getGyroData() != null) {
                result = notiImuSignalStream.getGyroData().getGyroDataList();
            }
        }

        return result;
    }

    /**
     * The size getters report the data block's length, or 0 when no block is present, so 0 does
     * not tell an empty block from a missing one.
     */
    public int getBioZRawDataSize() {
        int result = 0;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getBioZData() != null) {
                result = notiBioSignalStream.getBioZData().getLength();
            }
        }

        return result;
    }

    public int getAccelRawDataSize() {
        int result = 0;

        if (notiImuSignalStream != null) {
            if (notiImuSignalStream.getAccelData() != null) {
                result = notiImuSignalStream.getAccelData().getLength();
            }
        }

        return result;
    }

    public int getGyroRawDataSize() {
        int result = 0;

        if (notiImuSignalStream != null) {
            if (notiImuSignalStream.getGyroData() != null) {
                result = notiImuSignalStream.getGyroData().getLength();
            }
        }

        return result;
    }

    public int getBatteryInfo() {
        int resultValue = 0;

        if (notiStatus != null) {
            resultValue = notiStatus.getBattery();
        }

        return resultValue;
    }

    /**
     * A negative activity value comes back as 0, so 0 can mean either absent or a real zero;
     * isExistImu separates the two.
     */
    public int getImuData() {
        int resultValue = 0;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getActivity() >= 0) {
                resultValue = notiBioSignalStream.getActivity();
            }
        }

        return resultValue;
    }

    /**
     * Heart rates of 0 or below come back as 0, matching isExistHeartRate.
     */
    public int getHeartRate() {
        int resultValue = 0;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getHr() > 0) {
                resultValue = notiBioSignalStream.getHr();
            }
        }

        return resultValue;
    }

    /**
     * Maps event 0x02 to true and 0x01 to false. Any other positive code, such as 0x03, and the
     * no-event case also give false, so check isLeadOnOffEvent first to tell a real lead-off from
     * no event.
     */
    public boolean getLeadOnOff() {
        boolean result = false;

        if (notiBioSignalStream != null) {
            if (notiBioSignalStream.getEvent() > 0) {
                switch(notiBioSignalStream.getEvent()) {
                    case 0x01:
                        result = false;
                        break;
                    case 0x02:
                        result = true;
                        break;
                }
            }
        }

        return result;
    }



    /**
     * Starts every header field at zero and the payload at null; the typed packet fields already
     * start null from their declarations.
     */
    public MC200MFrame() {
        syncWordStart = 0;
        id = 0;
        seq = 0;
        flag = 0x00;
        ptype = 0;
        payloadLength = 0;
        payload = null;
        syncWordEnd = 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public int getPayloadLength() {
        return payloadLength;
    }

    public int getPtype() {
        return ptype;
    }

    public int getSeq() {
        return seq;
    }

    public int getSyncWordEnd() {
        return syncWordEnd;
    }

    public int getSyncWordStart() {
        return syncWordStart;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setPayloadLength(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setSyncWordEnd(int syncWordEnd) {
        this.syncWordEnd = syncWordEnd;
    }

    public void setSyncWordStart(int syncWordStart) {
        this.syncWordStart = syncWordStart;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public ControlSensorOPResPacket getControlSensorOPResPacket() {
        return controlSensorOp;
    }

    public FormatStorageResPacket getFormatStorageResPacket() {
        return formatStorage;
    }

    public GetDeviceInfoResPacket getGetDeviceInfoResPacket() {
        return deviceInfo;
    }

    public GetRecordingInfoResPacket getGetRecordingInfoResPacket() {
        return recordingInfo;
    }

    public NotiBioSignalStreamPacket getNotiBioSignalStreamPacket() {
        return notiBioSignalStream;
    }

    public NotiIMUSignalStreamPacket getNotiIMUSignalStreamPacket() {
        return notiImuSignalStream;
    }

    public NotiFormatProgressPacket getNotiFormatProgressPacket() {
        return notiFormatProgress;
    }

    public NotiStatusPacket getNotiStatusPacket() {
        return notiStatus;
    }

    public ReadSensorRegResPacket getReadSensorRegResPacket() {
        return readSensorReg;
    }

    public RegisterKeyPacket getRegisterKeyPacket() {
        return registerKey;
    }

    public StartRecordingResPacket getStartRecordingResPacket() {
        return startRecording;
    }

    public StopRecordingResPacket getStopRecordingResPacket() {
        return stopRecording;
    }

    public PowerOffResPacket getPowerOffResPacket() {
        return powerOff;
    }

    public void setControlSensorOPResPacket(ControlSensorOPResPacket controlSensorOp) {
        this.controlSensorOp = controlSensorOp;
    }

    public void setFormatStorageResPacket(FormatStorageResPacket formatStorage) {
        this.formatStorage = formatStorage;
    }

    public void setGetDeviceInfoResPacket(GetDeviceInfoResPacket deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setGetRecordingInfoResPacket(GetRecordingInfoResPacket recordingInfo) {
        this.recordingInfo = recordingInfo;
    }

    public void setNotiBioSignalStreamPacket(NotiBioSignalStreamPacket notiBioSignalStream) {
        this.notiBioSignalStream = notiBioSignalStream;
    }

    public void setNotiIMUSignalStreamPacket(NotiIMUSignalStreamPacket notiImuSignalStream) {
        this.notiImuSignalStream = notiImuSignalStream;
    }

    public void setNotiFormatProgressPacket(NotiFormatProgressPacket notiFormatProgress) {
        this.notiFormatProgress = notiFormatProgress;
    }

    public void setNotiStatusPacket(NotiStatusPacket notiStatus) {
        this.notiStatus = notiStatus;
    }

    public void setReadSensorRegResPacket(ReadSensorRegResPacket readSensorReg) {
        this.readSensorReg = readSensorReg;
    }

    public void setRegisterKeyPacket(RegisterKeyPacket registerKey) {
        this.registerKey = registerKey;
    }

    public void setStartRecordingResPacket(StartRecordingResPacket startRecording) {
        this.startRecording = startRecording;
    }

    public void setStopRecordingResPacket(StopRecordingResPacket stopRecording) {
        this.stopRecording = stopRecording;
    }

    public void setWriteSensorRegResPacket(WriteSensorRegResPacket writeSensorReg) {
        this.writeSensorReg = writeSensorReg;
    }

    public void setPowerOffResPacket(PowerOffResPacket powerOff) {
        this.powerOff = powerOff;
    }

    public WriteSensorRegResPacket getWriteSensorRegResPacket() {
        return writeSensorReg;
    }

    /**
     * Returns null for null, empty or too-short input, a wrong start word, an out-of-range
     * declared length, or a wrong end word. Otherwise it returns a frame with its header and
     * payload set, but with no typed packet and no time stamp.
     */
    public static MC200MFrame makeFrame(byte[] bytes) {
        if ((bytes == null) || (bytes.length < 1)) {
            return null;
        }
        // Input shorter than Packet.DEFAULT_PACKET_SIZE is rejected before any field at a fixed
        // offset is read.
        if (bytes.length < Packet.DEFAULT_PACKET_SIZE) {
            return null;
        }

        int syncWordStart = 0;
        int syncWordEnd = 0;
        syncWordStart = TypeCoercion.getBytesToInt(bytes, 0, 4);
        if (syncWordStart != Packet.SYNC_WORD_START) {
            return null;
        }

        MC200MFrame result = new MC200MFrame();
        result.setSyncWordStart(syncWordStart);
        result.setId(TypeCoercion.getBytesToInt(bytes, 4, 1));
        // The two-byte fields, seq and payload length, pass through swap16 after being read, while
        // the one-byte fields are used exactly as read.
        result.setSeq(TypeCoercion.swap16(TypeCoercion.getBytesToInt(bytes, 5, 2)));
        result.setFlag(TypeCoercion.getBytesToInt(bytes, 7, 1));
        result.setPtype(TypeCoercion.getBytesToInt(bytes, 8, 1));
        result.setPayloadLength(TypeCoercion.swap16(TypeCoercion.getBytesToInt(bytes, 9, 2)));
        // A declared length below 0, or larger than the input length minus
        // Packet.DEFAULT_PACKET_SIZE, is rejected. This bounds the offsets used by the payload
        // copy and the end-word read that follow.
        if ((result.getPayloadLength() < 0) || (result.getPayloadLength() > bytes.length - Packet.DEFAULT_PACKET_SIZE)) {
            return null;
        }
        // Copies payloadLength bytes starting at offset 11; with a length of 0 the payload is
        // empty and the end word is read at offset 11.
        result.setPayload(TypeCoercion.getBytes(bytes, 11, result.getPayloadLength()));

        // The end word sits right after the payload; for example, a 20-byte payload puts it at
        // offset 31. A length field that does not match the real payload makes this read land on
        // other bytes, and the frame is rejected unless they happen to equal SYNC_WORD_END.
        syncWordEnd = TypeCoercion.getBytesToInt(bytes, 11 + result.getPayloadLength(), 4);

        if (syncWordEnd != Packet.SYNC_WORD_END) {
            return null;
        }
        result.setSyncWordEnd(syncWordEnd);

        return result;
    }

    /**
     * Runs the full parse: the structural checks in makeFrame, then a time stamp, then the payload
     * parser chosen by ptype. It returns null whenever makeFrame rejects the bytes.
     */
    public static MC200MFrame make(byte[] bytes) {
        if ((bytes == null) || (bytes.length < 1)) {
            return null;
        }

        // The clock is read before makeFrame runs, and both systemTime and dateTime come from this
        // single reading, so the two always agree.
        long nativeTimeMill = TypeCoercion.getSystemTime();
        MC200MFrame parsedFrame = makeFrame(bytes);
        if (parsedFrame == null) {
            return null;
        }

        parsedFrame.setSystemTime(nativeTimeMill);
        parsedFrame.setDateTime(TypeCoercion.getDate(nativeTimeMill));

        // parse the payload according to the packet type
        switch (parsedFrame.getPtype()) {
            case PacketType.RegisterKeyRes:
                parsedFrame.setRegisterKeyPacket(RegisterKeyPacket.make(parsedFrame.getPayload()));
                break;
            case PacketType.GetDeviceInfoRes:
                parsedFrame.setGetDeviceInfoResPacket(GetDeviceInfoResPacket.make(parsedFrame.getPayload()));
                break;
            case PacketType.ReadSensorRegRes:
                parsedFrame.setReadSensorRegResPacket(ReadSensorRegResPacket.make(parsedFrame.getPayload()));
                break;
            case PacketType.WriteSensorRegRes:
                parsedFrame.setWriteSensorRegResPacket(WriteSensorRegResPacket.make(parsedFrame.getPayload()));
                break;
            case PacketType.ControlSensorOPRes:
                parsedFrame.setControlSensorOPResPacket(ControlSensorOPResPacket.make(parsedFrame.getPayload()));
                break;
            case PacketType.FormatStorageRes:
                parsedFrame.setFormatStorageResPacket(FormatStorageResPacket.make(parsedFrame.getPayload()));
                break;
            case PacketType.StartRecordingRes:
                parsedFrame.setStartRecordingResPacket(StartRecordingResPacket.make(parsedFrame.getPayload()));
                break;
            case PacketType.StopRecordingRes:
                parsedFrame.setStopRecordingResPacket(StopRecordingResPacket.make(parsedFrame.getPayload()));
                break;
            case PacketType.GetRecordingInfoRes:
                parsedFrame.setGetRecordingInfoResPacket(GetRecordingInfoResPacket.make(parsedFrame.getPayload()));
                break;
            case PacketType.PowerOffRes:
                parsedFrame.setPowerOffResPacket(PowerOffResPacket.make(parsedFrame.getPayload()));
                break;
            case PacketType.NotifyStatus:
                parsedFrame.setNotiStatusPacket(NotiStatusPacket.make(parsedFrame.getPayload()));
                break;
            case PacketType.NotifyFormatProgress:
                parsedFrame.setNotiFormatProgressPacket(NotiFormatProgressPacket.make(parsedFrame.getPayload()));
                break;
            // The bio-signal parser is the only one that also receives the frame's system time
            // along with the payload.
            case PacketType.NotifyBioSignalStream:
                parsedFrame.setNotiBioSignalStreamPacket(NotiBioSignalStreamPacket.make(parsedFrame.getSystemTime(), parsedFrame.getPayload()));
                break;
            case PacketType.NotifyIMUSignalStream:
                parsedFrame.setNotiIMUSignalStreamPacket(NotiIMUSignalStreamPacket.make(parsedFrame.getPayload()));
                break;
        }

        // A ptype with no matching case leaves every typed field null, yet the frame is still
        // returned with its header, payload and time stamp.
        return parsedFrame;
    }


}
