package com.zenrenor.bluetooth.le;

public interface MC200MStatusListener {
    /**
     * The TYPE_REQ_ values identify which control request an onDeviceControlError() call refers
     * to.
     */
    int TYPE_REQ_START_STREAMING = 0x01;
    int TYPE_REQ_START_RECORDING = 0x02;
    int TYPE_REQ_STOP_RECORDING = 0x03;
    int TYPE_REQ_GET_RECORDING_INFO = 0x04;
    /**
     * The values passed to onLeadStatus().
     */
    int LEAD_OFF = 0x00;
    int LEAD_ON  = 0x01;

    /*
     * Device Control Error, Reply from MC200M that Control Request Result Value
     */
    void onDeviceControlError(int type, int error);

    /*
     * MC200M Battery Status Callback
     */
    void onBatteryStatus(int batteryPer, int chargingStatus);

    /*
     * MC200M Lead Status Callback
     */
    void onLeadStatus(int leadStatus);

    /*
     * For MC200M Streaming Heart Rate
     */
    void onHRChanged(int heartRate);

}
