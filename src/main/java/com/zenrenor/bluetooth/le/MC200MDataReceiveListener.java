package com.zenrenor.bluetooth.le;

import com.zenrenor.bluetooth.le.object.DeviceInfo;
import com.zenrenor.bluetooth.le.object.ECGStreamData;
import com.zenrenor.bluetooth.le.object.RecordingInfo;

/**
 * Receives parsed MC200M data: live ECG stream samples, device information and recording
 * information.
 */
public interface MC200MDataReceiveListener {
    /**
     * MC200M ECG Raw Data Callback
     */
    void onECGDataReceive(final ECGStreamData ecgStreamData);

    /**
     * MC200M Device Information Callback
     */
    void onDeviceInfo(final DeviceInfo deviceInfo);

    /**
     * MC200M ECG Record Data Callback
     */
    void onRecordingInfo(final RecordingInfo recordingInfo);
}
