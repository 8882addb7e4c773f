/*
 * Simulates an ECG patch over Robolectric's Bluetooth shadows. putInRange registers a named scan
 * result and a connection interceptor. onConnect then installs the GATT service, allows
 * notifications and wraps the library's callback in PostingCallback, so each callback reaches the
 * library by a post to the main looper. After each write callback, the written bytes are parsed as
 * a frame and answered with type-length-value records on the response characteristic. Answers go
 * out in 20-byte notification pieces, and a piece is dropped unless the link is up and the config
 * descriptor enables notifications. Setting the ECG bit in streaming starts streamTick, every 100
 * ms (1000 × 25 / 250), and statusTick, every second, which lowers the battery by 1 mV every 60
 * ticks; both stop when that bit clears or the link drops.
 */
package com.zenrenor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zenrenor.bluetooth.le.BluetoothConfig;
import com.zenrenor.common.LibUtils;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.MC200MFrame;
import com.zenrenor.protocol.mc200m.Packet;
import com.zenrenor.protocol.mc200m.data.ECGStreamData;
import com.zenrenor.protocol.mc200m.obj.DataType;
import com.zenrenor.protocol.mc200m.obj.ErrorCodeList;
import com.zenrenor.protocol.mc200m.obj.PacketType;
import com.zenrenor.protocol.mc200m.obj.SourceID;
import com.zenrenor.protocol.mc200m.payload.ControlSensorOPPacket;
import com.zenrenor.protocol.mc200m.payload.ControlSensorOPResPacket;
import com.zenrenor.protocol.mc200m.payload.StartRecordingPacket;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the ECG patch, which these machines lack. Robolectric's Bluetooth shadows are its
 * radio: it advertises as the patch, offers the patch's GATT service when the library connects,
 * answers each command written to it from the command and its own state, and streams ECG, heart
 * rate, lead events and battery on the report characteristic. Every GATT callback reaches the
 * library later, posted to the main looper, as the platform delivers them.
 */
public class PatchStandIn {
    public static final int SAMPLE_RATE_HZ = 250;
    public static final int SAMPLES_PER_FRAME = 25;
    private static final long STREAM_INTERVAL_MS = 1000L * SAMPLES_PER_FRAME / SAMPLE_RATE_HZ;
    private static final long STATUS_INTERVAL_MS = 1000;
    private static final int STATUS_FRAMES_PER_MV_DRAIN = 60;      // 1 mV a minute
    private static final int NOTIFICATION_MAX_BYTES = 20;          // the LE default (MTU 23)
    private static final int SOURCE_ID_MASK = SourceID.ECG | SourceID.BIOZ | SourceID.ACCEL | SourceID.GYRO;
    private static final int EVENT_LEAD_OFF = 1;
    private static final int EVENT_LEAD_ON = 2;
    private static final double R_WAVE_MV = 1.5;
    private static final int R_WAVE_HALF_WIDTH = 3;                // samples on each side of the peak
    // this stand-in's own service; the library looks only at the characteristics
    private static final UUID SERVICE_UUID = UUID.fromString("9d39aa7e-7db4-4487-b995-e7043f3d53a3");
    private static final byte[] VERSION = {1, 0, 0, 0};

    private final Context context;
    private final String address;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic writeCharacteristic =
            characteristic(BluetoothConfig.MC200M_CHARACTERISTIC_WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final BluetoothGattCharacteristic responseCharacteristic =
            characteristic(BluetoothConfig.MC200M_CHARACTERISTIC_NOTI_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic reportCharacteristic =
            characteristic(BluetoothConfig.MC200M_CHARACTERISTIC_REPORT_NOTI_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);

    // set by the caller
    private String swVersion = "1.0.0";
    private long capacity = 0;
    private long freeSpace = 0;
    private int heartRate = 60;
    private int batteryMv = 2800;
    private boolean leadOn = false;

    // the patch's own state
    private BluetoothGatt gatt = null;
    private BluetoothGattCallback libraryCallback = null;
    private int frameSequence = 0;
    private int working = 0;
    private int streaming = 0;
    private int recording = 0;
    private StartRecordingPacket lastRecording = null;
    private long recordingStartMs = 0;
    private long recordingStopMs = 0;
    private long streamFrameNo = 0;
    private int statusFrameNo = 0;
    private boolean leadEventPending = false;

    public PatchStandIn(Context context, String serialNumber) {
        this.context = context;
        this.address = LibUtils.getMacAddress(serialNumber);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(writeCharacteristic);
        service.addCharacteristic(responseCharacteristic);
        service.addCharacteristic(reportCharacteristic);
    }

    public String getAddress() { return address; }
    public void setSwVersion(String swVersion) { this.swVersion = swVersion; }
    public void setCapacity(long capacity) { this.capacity = capacity; }
    public void setFreeSpace(long freeSpace) { this.freeSpace = freeSpace; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public void setBatteryMv(int batteryMv) { this.batteryMv = batteryMv; }

    public void setLeadOn(boolean leadOn) {
        if (this.leadOn != leadOn) leadEventPending = true;
        this.leadOn = leadOn;
    }

    /** Advertises: a scan result that every later matching scan delivers. */
    public void putInRange() {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(BluetoothConfig.MC200M_DEVICE_NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        byte[] name = BluetoothConfig.MC200M_DEVICE_NAME.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[] {2, 0x01, 0x06}, 0, 3);                          // flags
        adv.write(name.length + 1);
        adv.write(0x09);                                                       // complete local name
        adv.write(name, 0, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -60,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
    }

    /** The mV of ECG sample n since streaming began, as the patch measures it. */
    public double ecgMillivolts(long n) {
        if (!leadOn) return 0;
        double period = SAMPLE_RATE_HZ * 60.0 / heartRate;
        double fromPeak = Math.abs(n % period - period / 2);
        return fromPeak >= R_WAVE_HALF_WIDTH ? 0 : R_WAVE_MV * (1 - fromPeak / R_WAVE_HALF_WIDTH);
    }

    private static BluetoothGattCharacteristic characteristic(String uuid, int property) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), property,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(BluetoothConfig.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    // ------------------------------------------------ link ------------------------------------------------
    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        shadowOf(gatt).addDiscoverableService(writeCharacteristic.getService());
        shadowOf(gatt).allowCharacteristicNotification(responseCharacteristic);
        shadowOf(gatt).allowCharacteristicNotification(reportCharacteristic);
        libraryCallback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new PostingCallback());
        shadowOf(gatt).notifyConnection(address);
    }

    private void dropLink() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(address);
    }

    private boolean isLinked() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Between the shadow, which calls back at once, and the library, which the platform calls later. */
    private class PostingCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) setStreaming(0);
            handler.post(() -> libraryCallback.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> libraryCallback.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> libraryCallback.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] command = shadowOf(g).getLatestWrittenBytes();
            handler.post(() -> libraryCallback.onCharacteristicWrite(g, c, status));
            handler.post(() -> onCommand(command));
        }
    }

    private void sendNotification(BluetoothGattCharacteristic c, byte[] frame) {
        for (int from = 0; from < frame.length; from += NOTIFICATION_MAX_BYTES) {
            byte[] piece = Arrays.copyOfRange(frame, from, Math.min(frame.length, from + NOTIFICATION_MAX_BYTES));
            handler.post(() -> {
                BluetoothGattDescriptor config = c.getDescriptor(BluetoothConfig.CLIENT_CHARACTERISTIC_CONFIG);
                if (!isLinked() || !Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
                c.setValue(piece);
                libraryCallback.onCharacteristicChanged(gatt, c, piece);
            });
        }
    }

    // ------------------------------------------------ commands ------------------------------------------------
    private void onCommand(byte[] command) {
        MC200MFrame request = MC200MFrame.makeFrame(command);
        if (request == null) return;
        byte[] payload = request.getPayload() == null ? new byte[0] : request.getPayload();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        switch (request.getPtype()) {
            case PacketType.GetDeviceInfo:
                record(answer, DataType.Version, VERSION);
                record(answer, DataType.Capacity, le32(capacity));
                record(answer, DataType.FreeSpace, le32(freeSpace));
                record(answer, DataType.SWVer, swVersion.getBytes(StandardCharsets.UTF_8));
                String[] octets = address.split(":");
                byte[] mac = new byte[3];
                for (int i = 0; i < 3; i++) mac[i] = (byte) Integer.parseInt(octets[3 + i], 16);
                record(answer, DataType.BDAddr, mac);
                break;
            case PacketType.ControlSensorOP:
                controlSensorOp(payload, answer);
                break;
            case PacketType.StartRecording:
                record(answer, DataType.ErrCode, new byte[] {(byte) startRecording(StartRecordingPacket.make(payload))});
                break;
            case PacketType.StopRecording:
                int error = recording == 0 ? ErrorCodeList.NO_RECORDING : ErrorCodeList.OK;
                if (recording != 0) {
                    recording = 0;
                    recordingStopMs = SystemClock.uptimeMillis();
                }
                record(answer, DataType.ErrCode, new byte[] {(byte) error});
                break;
            case PacketType.GetRecordingInfo:
                recordingInfo(answer);
                break;
            case PacketType.PowerOff:
                record(answer, DataType.ErrCode, new byte[] {ErrorCodeList.OK});
                setStreaming(0);
                sendNotification(responseCharacteristic, frame(request.getPtype() + 1, answer.toByteArray()));
                handler.post(this::dropLink);
                return;
            default:
                return;
        }
        sendNotification(responseCharacteristic, frame(request.getPtype() + 1, answer.toByteArray()));
    }

    /** Streaming and Working records set those values; any bit outside the sensors is refused. */
    private void controlSensorOp(byte[] payload, ByteArrayOutputStream answer) {
        int newStreaming = streaming;
        int newWorking = working;
        for (int i = 0; i + 3 <= payload.length; ) {
            int length = TypeCoercion.swap16(TypeCoercion.getBytesToInt(payload, i + 1, 2));
            byte[] oneRecord = Arrays.copyOfRange(payload, i, Math.min(payload.length, i + 3 + length));
            if (payload[i] == DataType.Streaming) newStreaming = ControlSensorOPPacket.make(oneRecord).getStreaming();
            if (payload[i] == DataType.Working) newWorking = ControlSensorOPResPacket.make(oneRecord).getWorking();
            i += 3 + length;
        }
        int error = ((newStreaming | newWorking) & ~SOURCE_ID_MASK) != 0 ? ErrorCodeList.INVALID_SOURCE_ID : ErrorCodeList.OK;
        if (error == ErrorCodeList.OK) {
            working = newWorking;
            setStreaming(newStreaming);
        }
        record(answer, DataType.Working, le16(working));
        record(answer, DataType.Streaming, le16(streaming));
        record(answer, DataType.Recording, le16(recording));
        record(answer, DataType.ErrCode, new byte[] {(byte) error});
    }

    private int startRecording(StartRecordingPacket request) {
        if (recording != 0) return ErrorCodeList.RECORDING_IN_PROGRESS;
        if (request.getMeasurementCode() == null || request.getMeasurementCode().isEmpty()) {
            return ErrorCodeList.INVALID_MEASUREMENT_CODE;
        }
        lastRecording = request;
        recording = request.getSensorID();
        recordingStartMs = SystemClock.uptimeMillis();
        return ErrorCodeList.OK;
    }

    private void recordingInfo(ByteArrayOutputStream answer) {
        if (lastRecording == null) {
            record(answer, DataType.SensorID, le16(0));
            return;
        }
        long endMs = recording != 0 ? SystemClock.uptimeMillis() : recordingStopMs;
        record(answer, DataType.SensorID, le16(lastRecording.getSensorID()));
        record(answer, DataType.MeasCode, lastRecording.getMeasurementCode().getBytes(StandardCharsets.UTF_8));
        record(answer, DataType.StartTime, StartRecordingPacket.getConvertDateTime(lastRecording.getStartTime()));
        record(answer, DataType.RecDuration, le32(lastRecording.getRecDuration()));
        record(answer, DataType.RECTime, le32((endMs - recordingStartMs) / 1000));
    }

    // ------------------------------------------------ streaming ------------------------------------------------
    private void setStreaming(int value) {
        boolean wasStreamingEcg = (streaming & SourceID.ECG) != 0;
        streaming = value;
        if (wasStreamingEcg == ((value & SourceID.ECG) != 0)) return;
        handler.removeCallbacks(streamTick);
        handler.removeCallbacks(statusTick);
        if (wasStreamingEcg) return;
        handler.postDelayed(streamTick, STREAM_INTERVAL_MS);
        handler.postDelayed(statusTick, STATUS_INTERVAL_MS);
    }

    private final Runnable streamTick = new Runnable() {
        @Override
        public void run() {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            record(payload, DataType.HR, le16(heartRate));
            if (leadEventPending) {
                record(payload, DataType.Event, new byte[] {(byte) (leadOn ? EVENT_LEAD_ON : EVENT_LEAD_OFF)});
                leadEventPending = false;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(le16(SourceID.ECG), 0, 2);
            stream.write(le16(SAMPLE_RATE_HZ), 0, 2);
            stream.write(1);                                                   // channel
            stream.write(le32(streamFrameNo), 0, 4);
            stream.write(SAMPLES_PER_FRAME);
            stream.write(16);                                                  // bits a sample
            double mvPerCount = ECGStreamData.getmV(4);                        // the decoder's ADC is the sample × 4
            for (int i = 0; i < SAMPLES_PER_FRAME; i++) {
                long count = Math.round(ecgMillivolts(streamFrameNo * SAMPLES_PER_FRAME + i) / mvPerCount);
                stream.write(le16((int) count), 0, 2);
            }
            record(payload, DataType.StreamX, stream.toByteArray());
            streamFrameNo++;
            sendNotification(reportCharacteristic, frame(PacketType.NotifyBioSignalStream, payload.toByteArray()));
            handler.postDelayed(this, STREAM_INTERVAL_MS);
        }
    };

    private final Runnable statusTick = new Runnable() {
        @Override
        public void run() {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            record(payload, DataType.Battery, le16(batteryMv));
            if (++statusFrameNo % STATUS_FRAMES_PER_MV_DRAIN == 0) batteryMv--;
            sendNotification(reportCharacteristic, frame(PacketType.NotifyStatus, payload.toByteArray()));
            handler.postDelayed(this, STATUS_INTERVAL_MS);
        }
    };

    // ------------------------------------------------ frames ------------------------------------------------
    private byte[] frame(int ptype, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(TypeCoercion.getIntTo4Bytes(Packet.SYNC_WORD_START), 0, Packet.SYNC_WORD_LENGTH);
        out.write(Packet.PACKET_ID);
        out.write(le16(frameSequence++), 0, 2);
        out.write(0);                                                          // flag
        out.write(ptype);
        out.write(le16(payload.length), 0, 2);
        out.write(payload, 0, payload.length);
        out.write(TypeCoercion.getIntTo4Bytes(Packet.SYNC_WORD_END), 0, Packet.SYNC_WORD_LENGTH);
        return out.toByteArray();
    }

    private static void record(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type);
        out.write(le16(value.length), 0, 2);
        out.write(value, 0, value.length);
    }

    private static byte[] le16(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8)};
    }

    private static byte[] le32(long value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
