/*
 * Round-trip tests for the MC200M packet layer. Commands from PacketBuilder are parsed back with
 * MC200MFrame.makeFrame, and their payloads are read by the request parsers. Frames cut short or
 * carrying a wrong sync byte must be rejected. ReceiveQueue must rebuild whole frames from 20-byte
 * pieces with junk in between. Hand-built stream records must decode to the sample values that
 * were encoded. The builder is a singleton whose sequence number carries across tests, so sequence
 * checks here are only relative to the first packet built in that test.
 */
package com.zenrenor.protocol.mc200m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;
import com.zenrenor.protocol.mc200m.obj.PacketType;
import com.zenrenor.protocol.mc200m.payload.ControlSensorOPPacket;
import com.zenrenor.protocol.mc200m.payload.StartRecordingPacket;
import com.zenrenor.protocol.mc200m.payload.WriteSensorRegPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PacketFramingTest {
    /**
     * Shared with every test in the class, so its sequence counter does not restart per test.
     */
    private final PacketBuilder builder = PacketBuilder.getInstance();

    /** a 2-byte field as MobiCAREMC200MControl passes it */
    private static byte[] field16(int value) {
        // The value is byte-swapped before the split; the parsers read these fields back as plain
        // numbers, e.g. field16(2) gives a sensor ID of 2 in the second test.
        return TypeCoercion.getIntTo2Bytes(TypeCoercion.swap16(value));
    }

    /**
     * Fails the test unless the frame parses, has the expected type and payload length, and ends
     * with the fixed end sync word; the frame is returned so callers can read its sequence.
     */
    private static MC200MFrame framed(byte[] packet, int ptype, int payloadLength) {
        MC200MFrame frame = MC200MFrame.makeFrame(packet);
        assertNotNull(frame);
        assertEquals(ptype, frame.getPtype());
        assertEquals(payloadLength, frame.getPayloadLength());
        assertEquals(1010580605, frame.getSyncWordEnd());
        return frame;
    }

    @Test
    public void everyCommandIsAFrameWithItsPayloadLengthAndARisingSequence() {
        byte[][] packets = {
                builder.makeGetDeviceInfoPacket(),
                builder.makeControlSensorOPPacket(),
                builder.makeControlSensorOPPacket(field16(0)),
                builder.makeControlSensorOPPacket(field16(1), field16(1)),
                builder.makeRegisterKeyPacket(new byte[32]),
                builder.makeReadSensorRegPacket(field16(1), field16(0x10)),
                builder.makeWriteSensorRegPacket(new byte[] {1}, field16(0x10), new byte[] {9, 8, 7, 6}),
                builder.makeStopRecordingPacket(),
                builder.makeGetRecordingInfoPacket(),
                builder.makePowerOFFPacket(),
        };
        // Each payload record adds 3 bytes (type plus a 2-byte length) to its value, e.g. one
        // 2-byte field gives 5, two give 10, a 32-byte key gives 35, and WriteSensorReg's 1, 2 and
        // 4 byte values give 4 + 5 + 7 = 16.
        int[][] expected = {
                {PacketType.GetDeviceInfo, 0}, {PacketType.ControlSensorOP, 0}, {PacketType.ControlSensorOP, 5},
                {PacketType.ControlSensorOP, 10}, {PacketType.RegisterKey, 35}, {PacketType.ReadSensorReg, 10},
                {PacketType.WriteSensorReg, 16}, {PacketType.StopRecording, 0}, {PacketType.GetRecordingInfo, 0},
                {PacketType.PowerOff, 0},
        };
        int firstSeq = framed(packets[0], expected[0][0], expected[0][1]).getSeq();
        // Each build step must raise the sequence by exactly one, so packet i carries firstSeq +
        // i.
        for (int i = 1; i < packets.length; i++) {
            assertEquals(firstSeq + i, framed(packets[i], expected[i][0], expected[i][1]).getSeq());
        }
    }

    @Test
    public void requestParsersReadTheCommandsRecords() {
        byte[] streaming = builder.makeControlSensorOPPacket(field16(5), field16(1));
        // The first 2-byte field is the streaming value the parser returns.
        assertEquals(5, ControlSensorOPPacket.make(MC200MFrame.makeFrame(streaming).getPayload()).getStreaming());

        String start = "2026-12-16 15:31:00";
        // The duration is swapped with swap32 before being split into 4 bytes, and the UTC time is
        // 8 little-endian bytes; the parser must give back 86400 and the same long.
        byte[] recording = builder.makeStartRecordingPacket(field16(1), "M-0042".getBytes(),
                TypeCoercion.getDateTimeToDoRTC(start),
                ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN).putLong(1804575960L).array(),
                TypeCoercion.getIntTo4Bytes((int) TypeCoercion.swap32(24 * 60L * 60L)), TypeCoercion.getIntTo1Bytes(3));
        StartRecordingPacket p = StartRecordingPacket.make(MC200MFrame.makeFrame(recording).getPayload());
        assertEquals(1, p.getSensorID());
        assertEquals("M-0042", p.getMeasurementCode());
        assertEquals(start, p.getStartTime());
        assertEquals(86400, p.getRecDuration());
        assertEquals(3, p.getWaitTime());
        assertEquals(1804575960L, p.getUtcTime());

        byte[] write = builder.makeWriteSensorRegPacket(field16(2), "AB".getBytes(), "xyz".getBytes());
        // Register address and value come back as strings built from the raw bytes.
        WriteSensorRegPacket w = WriteSensorRegPacket.make(MC200MFrame.makeFrame(write).getPayload());
        assertEquals(2, w.getSensorID());
        assertEquals("AB", w.getRegAddr());
        assertEquals("xyz", w.getRegVal());
    }

    @Test
    public void aCutOrBadlyEndedPacketIsRejected() {
        byte[] packet = builder.makeControlSensorOPPacket(field16(1), field16(1));
        // One byte short, a changed last byte or a changed first byte must each make makeFrame
        // return null.
        assertNull(MC200MFrame.makeFrame(Arrays.copyOf(packet, packet.length - 1)));
        byte[] badEnd = packet.clone();
        badEnd[badEnd.length - 1] = 0x7C;
        assertNull(MC200MFrame.makeFrame(badEnd));
        byte[] badStart = packet.clone();
        badStart[0] = 0x7A;
        assertNull(MC200MFrame.makeFrame(badStart));
    }

    @Test
    public void receiveQueueReassemblesFramesFromPiecesAfterJunk() {
        byte[] first = builder.makeControlSensorOPPacket(field16(1), field16(1));
        byte[] second = builder.makeStartRecordingPacket(field16(1), "CODE".getBytes(), new byte[7], new byte[8],
                new byte[4], new byte[1]);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Four junk bytes ahead of the first frame, which the queue must skip.
        stream.write(new byte[] {0x11, 0x7B, 0x3E, 0x00}, 0, 4);
        stream.write(first, 0, first.length);
        stream.write(second, 0, second.length);
        byte[] all = stream.toByteArray();

        ReceiveQueue queue = new ReceiveQueue();
        // Feeding 20 bytes at a time makes both frames straddle several push calls.
        for (int from = 0; from < all.length; from += 20) {
            queue.push(all, from, Math.min(20, all.length - from));
        }
        assertArrayEquals(first, queue.pop());
        assertArrayEquals(second, queue.pop());
        // Once both frames are taken the queue has nothing whole left and gives null.
        assertNull(queue.pop());
    }

    @Test
    public void aLoneEmptyFrameIsPoppedAndAStartWordSplitAfterNoiseIsKept() {
        // With no payload the frame is 4 + 7 + 4 = 15 bytes; both queue kinds must still pop it
        // whole.
        byte[] empty = frame(PacketType.PowerOff, new byte[0]);
        ReceiveQueue queue = new ReceiveQueue();
        ReportReceiveQueue report = new ReportReceiveQueue();
        queue.push(empty, 0, empty.length);
        report.push(empty, 0, empty.length);
        assertArrayEquals(empty, queue.pop());
        assertArrayEquals(empty, report.pop());

        byte[] packet = builder.makeControlSensorOPPacket(field16(1), field16(1));
        // Sixteen zero bytes of noise, then only the first two bytes of the packet: the queue must
        // keep that partial start instead of dropping it with the noise, so the later rest
        // completes the frame.
        queue.push(new byte[16], 0, 16);
        queue.push(packet, 0, 2);
        assertNull(queue.pop());
        queue.push(packet, 2, packet.length - 2);
        assertArrayEquals(packet, queue.pop());
    }

    /**
     * Builds a frame without the builder. The type is one byte and the payload length two bytes
     * low first, e.g. a 14-byte payload writes 14, 0.
     */
    private static byte[] frame(int ptype, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(PacketBuilder.header, 0, 4);
        out.write(new byte[] {1, 0, 0, 0, (byte) ptype, (byte) payload.length, (byte) (payload.length >> 8)}, 0, 7);
        out.write(payload, 0, payload.length);
        out.write(PacketBuilder.footer, 0, 4);
        return out.toByteArray();
    }

    /** a StreamX record: source id, 250 Hz, channel 1, sequence 70000, count, bits, then the samples */
    private static byte[] streamRecord(int sourceId, int count, int bits, byte[] samples) {
        // The sequence bytes 0x70, 0x11, 1, 0 read little-endian as 0x00011170 = 70000. The sample
        // rate fills two bytes, low first.
        byte[] header = {(byte) sourceId, 0, (byte) 250, 0, 1, 0x70, 0x11, 1, 0, (byte) count, (byte) bits};
        int length = header.length + samples.length;
        // Record layout: type, length low byte, length high byte left zero (so records stay under
        // 256 bytes), then header and samples.
        byte[] record = new byte[3 + length];
        record[0] = (byte) DataType.StreamX;
        record[1] = (byte) length;
        System.arraycopy(header, 0, record, 3, header.length);
        System.arraycopy(samples, 0, record, 3 + header.length, samples.length);
        return record;
    }

    @Test
    public void imuAndBioZStreamsDecodeToTheEncodedValues() {
        // accelerometer: 16-bit little-endian samples 8192 (1 g) and -4096
        byte[] accel = streamRecord(4, 2, 16, new byte[] {0x00, 0x20, 0x00, (byte) 0xF0});
        // 0x2000 reads as 8192, and 0xF000 reads as -4096 once sign-extended.
        MC200MFrame imu = MC200MFrame.make(frame(PacketType.NotifyIMUSignalStream, accel));
        assertArrayEquals(new int[] {8192, -4096}, imu.getAccelIntBuffer());
        assertEquals(70000, imu.getNotiIMUSignalStreamPacket().getSeqNo());
        // The first accelerometer value is 8192 counts and must come out as 9.8.
        assertEquals(9.8, imu.getAccelRawData().get(0).doubleValue(), 1e-9);

        // BioZ: 20-bit samples in the top of 3 little-endian bytes: 1000 and -3
        int a = 1000 << 4, b = -3 << 4;
        // 16000 is written as 0x80, 0x3E, 0x00, and -48 as 0xD0, 0xFF, 0xFF; the expected 1000 and
        // -3 require sign extension of the 24 bits and dropping the low 4.
        byte[] bioZ = streamRecord(2, 2, 24, new byte[] {(byte) a, (byte) (a >> 8), (byte) (a >> 16),
                (byte) b, (byte) (b >> 8), (byte) (b >> 16)});
        MC200MFrame bio = MC200MFrame.make(frame(PacketType.NotifyBioSignalStream, bioZ));
        assertArrayEquals(new int[] {1000, -3}, bio.getBioZIntBuffer());
    }

    @Test
    public void streamsEndingInAPartSampleKeepTheirWholeSamples() {
        // ECG: 16-bit little-endian samples 100 and -2 (kept times four), then one stray byte
        byte[] ecg = streamRecord(1, 2, 16, new byte[] {100, 0, (byte) 0xFE, (byte) 0xFF, 7});
        MC200MFrame ecgFrame = MC200MFrame.make(frame(PacketType.NotifyBioSignalStream, ecg));
        assertArrayEquals(new int[] {400, -8}, ecgFrame.getECGStreamData().getEcgStreamDataADC());

        int a = 1000 << 4;
        // Here one 3-byte sample is followed by a stray byte, and only the whole sample, 1000, may
        // be decoded.
        byte[] bioZ = streamRecord(2, 1, 24, new byte[] {(byte) a, (byte) (a >> 8), (byte) (a >> 16), 7});
        MC200MFrame bio = MC200MFrame.make(frame(PacketType.NotifyBioSignalStream, bioZ));
        assertArrayEquals(new int[] {1000}, bio.getBioZIntBuffer());
    }
}
