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
    public static final byte[] header = TypeCoercion.getIntTo4Bytes(Packet.SYNC_WORD_START);
    public static final byte[] footer = TypeCoercion.getIntTo4Bytes(Packet.SYNC_WORD_END);

    public static PacketBuilder instance;

    public int sequence = 0;
    public byte encryptionFlag = 0;

    public static PacketBuilder getInstance() {
        if (instance == null) {
            instance = new PacketBuilder();
        }
        return instance;
    }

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
        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.Ping, 0, 0 });
            packet.write(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LibDebug.i("PacketBuilder", "===============================================");
        LibDebug.i("PacketBuilder", "makePingPacket[" + TypeCoercion.getBytesToHexString(packet.toByteArray()) + "]");
        LibDebug.i("PacketBuilder", "===============================================");

        ++sequence;
        return packet.toByteArray();
    }

    /**
     * 레지스타 키 커맨드 패킷을 만든다.
     * @param key 등록할 키 데이터
     * @return 레지스타 키 커맨드 패킷
     */
    public byte[] makeRegisterKeyPacket(byte[] key) {
        if (key == null) return null;

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            int sumLen = key.length + 3;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.RegisterKey });
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));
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
     * @param addr 센서의 레지스터 주소
     * @param num 레지스터 개수
     * @return 센서의 레지스터 값을 읽어오는 커맨드 패킷
     */
    public byte[] makeReadSensorRegPacket(byte[] addr, byte[] num) {
        if ((addr == null) || (num == null)) {
            return null;
        }

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            int sumLen = addr.length + 3 + 1 + 2 + num.length;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.ReadSensorReg });
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));

            packet.write(DataType.SensorID);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(addr.length)));
            packet.write(addr);

            packet.write(DataType.RegAddr);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(num.length)));
            packet.write(num);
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
     * @param addr 레지스터 주소
     * @param num 레지스터 개수
     * @param data 쓰고자 하는 레지스터 데이터
     * @return 센서의 레지스터 값을 쓰는 커맨드 패킷
     */
    public byte[] makeWriteSensorRegPacket(byte[] addr, byte[] num, byte[] data) {
        if ((addr == null) || (num == null) || (data == null)) {
            return null;
        }

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            int sumLen = addr.length + 3 + 1 + 2 + num.length + 1 + 2 + data.length;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.WriteSensorReg });
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));

            packet.write(DataType.SensorID);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(addr.length)));
            packet.write(addr);

            packet.write(DataType.RegAddr);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(num.length)));
            packet.write(num);

            packet.write(DataType.RegVal);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(data.length)));
            packet.write(data);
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

    public byte[] makeControlSensorOPPacket() {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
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
     * 측정 값을 저장하는 모듈의 도시 값을 설정하는 패킷을 만든다.
     * @param numyear 년
     * @param nummon 월
     * @return 측정 값을 저장하는 모듈의 도시 값을 설정하는 패킷
     */
    public byte[] makeControlSensorOPPacket(byte[] numyear, byte[] nummon) {
        if ((numyear == null) || (nummon == null)) {
            return null;
        }

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            int sumLen = numyear.length + 3 + 1 + 2 + nummon.length;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.ControlSensorOP });
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));

            packet.write(DataType.Streaming);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(numyear.length)));
            packet.write(numyear);

            packet.write(DataType.Working);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(nummon.length)));
            packet.write(nummon);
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
     * @param stData 전송 할 데이터
     * @return 측정 값을 저장하는 모듈을 조작하는 커맨드 패킷
     */
    public byte[] makeControlSensorOPPacket(byte[] stData) {
        if (stData == null) {
            return null;
        }

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            int sumLen = stData.length + 3;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.ControlSensorOP });
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));

            packet.write(DataType.Streaming);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(stData.length)));
            packet.write(stData);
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
     * @param startdate 시작 일시
     * @param enddate 종료 일시
     * @param hblimitQ Q 값
     * @param hblimitMaxmin Max Min 값
     * @param cfname CF파일 이름
     * @param recmemo 사용자가 모듈에 메모할 내용
     * @return 데이터 저장을 시작하는 커맨드 패킷
     */
    public byte[] makeStartRecordingPacket(byte[] startdate, byte[] enddate, byte[] hblimitQ, byte[] hblimitMaxmin, byte[] cfname, byte[] recmemo) {
        if ((startdate == null) || (enddate == null) || (hblimitQ == null) || (hblimitMaxmin == null) || (cfname == null) || (recmemo == null)) {
            return null;
        }

        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {
            int sumLen = startdate.length + 3 + 1 + 2 + enddate.length
                    + 1 + 2 + hblimitQ.length + 1 + 2 + hblimitMaxmin.length
                    + 1 + 2 + cfname.length + 1 + 2 + recmemo.length;

            packet.write(header);
            packet.write(new byte[] { Packet.PACKET_ID });
            byte[] seq = new byte[2];
            seq[0] = (byte)(sequence & 0xff);
            seq[1] = (byte)((sequence >> 8)	& 0xff);
            packet.write(seq);
            packet.write(new byte[] { encryptionFlag, PacketType.StartRecording });
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(sumLen)));

            packet.write(DataType.SensorID);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(startdate.length)));
            packet.write(startdate);

            packet.write(DataType.MeasCode);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(enddate.length)));
            packet.write(enddate);

            packet.write(DataType.StartTime);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(hblimitQ.length)));
            packet.write(hblimitQ);

            packet.write(DataType.UTCTime);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(hblimitMaxmin.length)));
            packet.write(hblimitMaxmin);

            packet.write(DataType.RecDuration);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(cfname.length)));
            packet.write(cfname);

            packet.write(DataType.WaitTime);
            packet.write(TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(recmemo.length)));
            packet.write(recmemo);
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

        ++sequence;
        return packet.toByteArray();
    }
}
