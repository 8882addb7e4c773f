/*
 * Assembles the command frames sent to the device, one method per command, and logs each frame as
 * hex before returning it. Every frame has the same layout: the 4-byte start word, the packet ID,
 * a 2-byte sequence number written low byte first, the encryption flag, the command type, a 2-byte
 * body length, zero or more tag-length-value items, and the 4-byte end word. All builders share
 * the sequence counter and the encryption flag of the one instance returned by getInstance.
 * Because of this, the counter moves forward once per built frame, in call order, and
 * setEncryption affects every frame built after it. Builders that take arrays return null on any
 * null argument, and then the counter does not move.
 */
package com.zenrenor.protocol.mc200m;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;
import com.zenrenor.protocol.mc200m.obj.PacketType;

import java.io.ByteArrayOutputStream;

/**
 * 패킷의 헤더와 데이터, 푸터를 조립하는 클래스
 */
public class PacketBuilder {
    /**
     * The start and end words are turned into four bytes each, once, when the class loads. Every
     * builder writes header first and footer last, so a receiver can find a frame by these fixed
     * bytes.
     */
    public static final byte[] header = TypeCoercion.getIntTo4Bytes(Packet.SYNC_WORD_START);
    public static final byte[] footer = TypeCoercion.getIntTo4Bytes(Packet.SYNC_WORD_END);

    /**
     * Holds the shared builder that getInstance creates on first use. Frames built through other
     * instances would keep their own sequence counters.
     */
    public static PacketBuilder instance;

    /**
     * This value is written into the next frame and then increased by one. Only its low 16 bits
     * reach the wire, so 65536 goes out as 00 00 even though the int keeps growing.
     */
    public int sequence = 0;
    /**
     * This byte is copied unchanged into each frame, right after the sequence. This class only
     * sets the flag; the body bytes it writes are the caller's arrays as given.
     */
    public byte encryptionFlag = 0;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     * This way all callers draw from one sequence counter.
     */
    public static PacketBuilder getInstance() {
        if (instance == null) {
            instance = new PacketBuilder();
        }
        return instance;
    }

    /**
     * Maps true to 1 and false to 0. Frames that were already built keep the flag byte they were
     * given.
     */
    public void setEncryption(boolean use) {
        if (use) {
            encryptionFlag = 1;
        }
        else {
            encryptionFlag = 0;
        }
    }

    /**
     * PING 커맨드 패킷을 만든다.
     * @return ping 커맨드 패킷
     */
    public byte[] makeSendPingPacket() {
        // The ping frame has no body items, so it is 4 + 1 + 2 + 1 + 1 + 2 + 4 = 15 bytes long.
        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            // The sequence is written low byte first: a sequence of 0x0102 becomes the bytes 02
            // 01.
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            // The two trailing zeros are the body-length field, which is zero because no items
            // follow the command type.
            packet.write(new byte[] { encryptionFlag, PacketType.Ping, 0, 0 });
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        // toByteArray makes a copy for the log line. The array returned below is a second,
        // separate copy.
        LibDebug.i("PacketBuilder", "makePingPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        // The counter is increased only after logging, so the log and the returned frame both
        // carry the number used before this increase.
        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 레지스타 키 커맨드 패킷을 만든다.
     * @param key 등록할 키 데이터
     * @return 레지스타 키 커맨드 패킷
     */
    public byte[] makeRegisterKeyPacket(byte[] key) {
        // This returns before anything is written, so a null key uses up no sequence number.
        if (key == null) return null;

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            // Each item adds one tag byte, two length bytes and its data to the body length. A
            // 16-byte key gives 19, and a full frame of 34 bytes.
            int sumLen = key.length + 3;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.RegisterKey });
            // The body length and every item length go through swap16 and then getIntTo2Bytes the
            // same way. If one of them changes, the others must match, or the receiver will
            // misread the frame. A length field is two bytes wide, so a value must fit in 0 to
            // 65535.
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));
            // The tag written here is counted as a single byte in sumLen.
            packet.write(DataType.Key);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(key.length)));
            packet.write(key);
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makeRegisterKeyPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 장치의 상태 정보를 요청하는 커맨드 패킷을 만든다.
     * @return 장치의 상태 정보를 요청하는 커맨드 패킷
     */
    public byte[] makeGetDeviceInfoPacket() {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.GetDeviceInfo, 0, 0 });
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makeGetDeviceInfoPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 센서의 레지스터 값을 읽어오는 커맨드 패킷을 만든다.
     * @param sensorId 센서 ID
     * @param regAddr 레지스터 주소
     * @return 센서의 레지스터 값을 읽어오는 커맨드 패킷
     */
    public byte[] makeReadSensorRegPacket(byte[] sensorId, byte[] regAddr) {
        // Either array being null stops the build before the counter moves.
        if ((sensorId == null) || (regAddr == null)) {
            return null;
        }

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            // There are two items, each with three bytes of overhead. For example, a 1-byte sensor
            // ID and a 2-byte register address give 4 + 5 = 9.
            int sumLen = sensorId.length + 3 + 1 + 2 + regAddr.length;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.ReadSensorReg });
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));

            // The items are written in the order sensor ID, then register address. Each one is a
            // tag, its swapped 2-byte length, and then its data.
            packet.write(DataType.SensorID);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sensorId.length)));
            packet.write(sensorId);

            packet.write(DataType.RegAddr);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(regAddr.length)));
            packet.write(regAddr);
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makeReadSensorRegPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 센서의 레지스터 값을 쓰는 커맨드 패킷을 만든다.
     * @param sensorId 센서 ID
     * @param regAddr 레지스터 주소
     * @param regVal 쓰고자 하는 레지스터 값
     * @return 센서의 레지스터 값을 쓰는 커맨드 패킷
     */
    public byte[] makeWriteSensorRegPacket(byte[] sensorId, byte[] regAddr, byte[] regVal) {
        // All three arrays must be present. A null in any of them returns null and keeps the
        // counter unchanged.
        if ((sensorId == null) || (regAddr == null) || (regVal == null)) {
            return null;
        }

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            // There are three items, each with three bytes of overhead. For example, sensor ID 1
            // byte, address 2 bytes and value 2 bytes give 4 + 5 + 5 = 14.
            int sumLen = sensorId.length + 3 + 1 + 2 + regAddr.length + 1 + 2 + regVal.length;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.WriteSensorReg });
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));

            packet.write(DataType.SensorID);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sensorId.length)));
            packet.write(sensorId);

            packet.write(DataType.RegAddr);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(regAddr.length)));
            packet.write(regAddr);

            // The register value comes last, after the sensor ID and the address it applies to.
            packet.write(DataType.RegVal);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(regVal.length)));
            packet.write(regVal);
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makeWriteSensorRegPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * This overload uses the same command type as the two below, but with an empty body, so the
     * frame is 15 bytes long.
     */
    public byte[] makeControlSensorOPPacket() {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            // The zero length tells the receiver that no items follow this command type.
            packet.write(new byte[] { encryptionFlag, PacketType.ControlSensorOP, 0, 0 });
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makeControlSensorOPPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 스트리밍과 동작 소스 ID로 센서를 제어하는 커맨드 패킷을 만든다.
     * @param streaming 스트리밍 소스 ID
     * @param working 동작 소스 ID
     * @return 센서를 제어하는 커맨드 패킷
     */
    public byte[] makeControlSensorOPPacket(byte[] streaming, byte[] working) {
        // Both source IDs are required. A null in either one returns null without using a sequence
        // number.
        if ((streaming == null) || (working == null)) {
            return null;
        }

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            // There are two items, streaming then working. With 1-byte IDs the body length is 4 +
            // 4 = 8.
            int sumLen = streaming.length + 3 + 1 + 2 + working.length;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.ControlSensorOP });
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));

            // The streaming item is written before the working item, which matches the order
            // counted in sumLen.
            packet.write(DataType.Streaming);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(streaming.length)));
            packet.write(streaming);

            packet.write(DataType.Working);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(working.length)));
            packet.write(working);
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makeControlSensorOPPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 측정 값을 저장하는 모듈을 조작하는 커맨드 패킷을 만든다.
     * @param streaming 스트리밍 소스 ID
     * @return 측정 값을 저장하는 모듈을 조작하는 커맨드 패킷
     */
    public byte[] makeControlSensorOPPacket(byte[] streaming) {
        // This is the one-item form: only the streaming ID is sent, under the same command type as
        // the other overloads.
        if (streaming == null) {
            return null;
        }

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            // The body is one tag byte, two length bytes and the ID. A 1-byte ID gives 4.
            int sumLen = streaming.length + 3;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.ControlSensorOP });
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));

            packet.write(DataType.Streaming);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(streaming.length)));
            packet.write(streaming);
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makeControlSensorOPPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 사용자의 데이터 영역을 모두 삭제하는 커맨드 패킷을 만든다.
     * @return 사용자의 데이터 영역을 모두 삭제하는 커맨드 패킷
     */
    public byte[] makeFormatStoragePacket() {
        // This command carries no items; the command type alone selects the action on the device.
        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.FormatStorage, 0, 0 });
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makeFormatStoragePacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 데이터 저장을 시작하는 커맨드 패킷을 만든다.
     * @param sensorId 기록할 소스 ID
     * @param measurementCode 측정 코드
     * @param startTime 시작 일시
     * @param utcTime 시작 시각 (UTC 초)
     * @param recDuration 기록 시간 (초)
     * @param waitTime 대기 시간
     * @return 데이터 저장을 시작하는 커맨드 패킷
     */
    public byte[] makeStartRecordingPacket(byte[] sensorId, byte[] measurementCode, byte[] startTime, byte[] utcTime, byte[] recDuration, byte[] waitTime) {
        // Every one of the six fields is required. A single null returns null and leaves the
        // counter unchanged.
        if ((sensorId == null) || (measurementCode == null) || (startTime == null) || (utcTime == null) || (recDuration == null) || (waitTime == null)) {
            return null;
        }

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            // There are six items, each with three bytes of overhead, so the body is 18 bytes plus
            // the data lengths. For example, six 4-byte fields give 18 + 24 = 42.
            int sumLen = sensorId.length + 3 + 1 + 2 + measurementCode.length
                    + 1 + 2 + startTime.length + 1 + 2 + utcTime.length
                    + 1 + 2 + recDuration.length + 1 + 2 + waitTime.length;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.StartRecording });
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));

            // The items follow a fixed order: sensor ID, measurement code, start time, UTC time,
            // recording duration and wait time. This matches the terms of sumLen.
            packet.write(DataType.SensorID);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sensorId.length)));
            packet.write(sensorId);

            packet.write(DataType.MeasCode);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(measurementCode.length)));
            packet.write(measurementCode);

            packet.write(DataType.StartTime);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(startTime.length)));
            packet.write(startTime);

            packet.write(DataType.UTCTime);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(utcTime.length)));
            packet.write(utcTime);

            packet.write(DataType.RecDuration);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(recDuration.length)));
            packet.write(recDuration);

            packet.write(DataType.WaitTime);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(waitTime.length)));
            packet.write(waitTime);
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makeStartRecordingPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 데이터 저장을 중단하는 커맨드 패킷을 만든다.
     * @return 데이터 저장을 중단하는 커맨드 패킷
     */
    public byte[] makeStopRecordingPacket() {
        // Recording is stopped with a bare frame: a zero body length and no items.
        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.StopRecording, 0, 0 });
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makeStopRecordingPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 저장된 데이터 정보를 요청하는 커맨드 패킷을 만든다.
     * @return 저장된 데이터 정보를 요청하는 커맨드 패킷
     */
    public byte[] makeGetRecordingInfoPacket() {
        // This asks for stored-data information with a bare frame that carries no parameters.
        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.GetRecordingInfo, 0, 0 });
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makeGetRecordingInfoPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 전원을 끄는 커맨드 패킷을 만든다.
     * @return 전원을 끄는 커맨드 패킷
     */
    public byte[] makePowerOFFPacket() {
        // Power-off uses the same 15-byte bare frame as ping. Only the command type byte differs.
        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.PowerOff, 0, 0 });
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makePowerOFFPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        // The power-off frame uses up a sequence number just like every other builder.
        ++sequence;
        return packet.toByteArray();
    }
}
